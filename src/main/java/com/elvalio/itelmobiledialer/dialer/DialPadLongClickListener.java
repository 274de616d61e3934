/*
 * Handles a long press on a dial-pad key the same way as a tap, except that a long press on the 0
 * key appends '+' instead of the digit.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class DialPadLongClickListener implements View.OnLongClickListener {
    final ITelMobileDialerGUI activity;

    @Override
    public boolean onLongClick(View key) {
        TextView numberTextView = key.findViewById(R.id.textNumber);
        String numberStr = numberTextView.getText().toString();
        // Only the appended text changes. The tone below is still picked from the key's own label,
        // so a long press on 0 still plays tone 0.
        if (numberStr.equals("0")) {
            numberStr = "+";
        }

        activity.appendDigit(numberStr);

        activity.numberView.requestFocus();
        ITelMobileDialerGUI.clearSelection(activity);
        if (numberTextView.getText().charAt(0) >= '0' && numberTextView.getText().charAt(0) <= '9') {
            char ch = numberTextView.getText().charAt(0);
            activity.tonePlayer.playTone(ch - '0');
        } else if (numberTextView.getText().charAt(0) == '*') {
            activity.tonePlayer.playTone(10);
        } else if (numberTextView.getText().charAt(0) == '#') {
            activity.tonePlayer.playTone(11);
        }
        // Returning true consumes the long press, so the view does not also perform a click for
        // it.
        return true;
    }

    DialPadLongClickListener(ITelMobileDialerGUI activity) {
        this.activity = activity;
    }
}
