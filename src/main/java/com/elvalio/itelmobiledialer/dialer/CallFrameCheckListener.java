package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

class CallFrameCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallFrameGUIActivity activity;

    CallFrameCheckListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // All check handling lives in the activity's static method.
        CallFrameGUIActivity.handleCheckedChanged(activity, isChecked);
    }
}
