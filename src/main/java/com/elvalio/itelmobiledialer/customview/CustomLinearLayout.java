package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The letter side index beside the contact list: a vertical strip with one label per starting
 * letter, each taking an equal share of the height.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * One entry per label in cursor order: [0] the upper-case first letter of column ("#" when it
     * is not a letter), [1] the row where that label starts. A label repeats only when rows with
     * other labels lie between.
     */
    public ArrayList<Object[]> buildIndexList(Cursor cursor, String column) {
        ArrayList<Object[]> indexList = new ArrayList<Object[]>();
        int columnIndex = cursor.getColumnIndex(column);
        String previous = null;
        // An empty cursor gives an empty list. Afterwards the cursor sits past its last row.
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(columnIndex);
                String label = "#";
                if (name != null && name.length() > 0 && Character.isLetter(name.charAt(0))) {
                    // The default locale decides the case, so in Turkish "i" becomes "İ". A name
                    // starting with a digit or "+" gets "#".
                    label = name.substring(0, 1).toUpperCase(Locale.getDefault());
                }
                // Example: Ann, Bob, Bea, 12 gives [A,0], [B,1], [#,3].
                if (!label.equals(previous)) {
                    indexList.add(new Object[]{label, cursor.getPosition()});
                    previous = label;
                }
            } while (cursor.moveToNext());
        }
        return indexList;
    }

    public void showIndexList(ArrayList<Object[]> indexList) {
        removeAllViews();
        for (Object[] item : indexList) {
            TextView text = new TextView(getContext());
            text.setText((String) item[0]);
            text.setGravity(Gravity.CENTER);
            // Height 0 with weight 1 gives each label an equal share, whatever the count.
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }
}
