package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the checked state of the primary toggle to the call screen.
 */
class CallFramePrimaryToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.onPrimaryToggle(isChecked);
    }

    CallFramePrimaryToggleListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }
}
