/*
 * Handles a tap on a dial-pad key. It reads the key's label, appends it to the number being
 * dialed, returns focus to the number field, clears its selection and plays the matching key tone.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class DialPadClickListener implements View.OnClickListener {
    final ITelMobileDialerGUI activity;

    @Override
    public void onClick(View key) {
        TextView numberTextView = key.findViewById(R.id.textNumber);
        activity.appendDigit(numberTextView.getText().toString());
        activity.numberView.requestFocus();
        ITelMobileDialerGUI.clearSelection(activity);
        // The tone index comes from the label's first character. A digit subtracts '0', so '7'
        // gives 7, '*' gives 10 and '#' gives 11. Any other first character plays no tone.
        if (numberTextView.getText().charAt(0) >= '0' && numberTextView.getText().charAt(0) <= '9') {
            char ch = numberTextView.getText().charAt(0);
            activity.tonePlayer.playTone(ch - '0');
        } else if (numberTextView.getText().charAt(0) == '*') {
            activity.tonePlayer.playTone(10);
        } else if (numberTextView.getText().charAt(0) == '#') {
            activity.tonePlayer.playTone(11);
        }
    }

    DialPadClickListener(ITelMobileDialerGUI activity) {
        this.activity = activity;
    }
}
