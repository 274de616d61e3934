package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dial pad's number field. Typed keys replace the selection or go in at the cursor; delete
 * removes the selection or the character before the cursor.
 */
public class NumberView extends EditText {

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void insertText(String text) {
        // The selection can run backwards, or be -1 when there is none; min, max and the clamp
        // give an ordered range of at least 0.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, text);
        // The caret lands just after the inserted text: "12" with the caret at the end plus "3"
        // leaves it after "123".
        setSelection(start + text.length());
    }

    public void deleteChar() {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (start != end) {
            text.delete(start, end);
        } else if (start > 0) {
            text.delete(start - 1, start);
        }
    }
}
