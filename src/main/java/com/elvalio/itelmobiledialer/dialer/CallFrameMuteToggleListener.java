/*
 * Forwards each change of the mute toggle's checked state to the call screen by calling
 * CallFrameGUIActivity's static onMuteToggle with the owning activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

class CallFrameMuteToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CallFrameGUIActivity.onMuteToggle(activity, isChecked);
    }

    CallFrameMuteToggleListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }
}
