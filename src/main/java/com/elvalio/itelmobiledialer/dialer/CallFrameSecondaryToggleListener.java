package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the checked state of the secondary toggle to the call screen.
 */
class CallFrameSecondaryToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.onSecondaryToggle(isChecked);
    }

    CallFrameSecondaryToggleListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }
}
