package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

/**
 * Passes the checked state of the Bluetooth toggle to the call screen.
 */
class CallFrameBluetoothToggleListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked turns Bluetooth SCO on, unchecked turns it off.
        activity.onBluetoothToggle(isChecked);
    }

    CallFrameBluetoothToggleListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }
}
