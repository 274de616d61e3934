package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the speaker toggle's state to the call screen's static handler.
 */
class CallFrameSpeakerToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameSpeakerToggleListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The handler is static, so the activity is passed as its first argument.
        CallFrameGUIActivity.onSpeakerToggle(activity, isChecked);
    }
}
