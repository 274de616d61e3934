package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the checked state of the hold toggle to the call screen.
 */
class CallFrameHoldToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked holds the call, unchecked resumes it.
        activity.onHoldToggle(isChecked);
    }

    CallFrameHoldToggleListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }
}
