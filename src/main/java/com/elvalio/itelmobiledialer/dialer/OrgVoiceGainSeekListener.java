/*
 * Stores the seek bar's value as orgVoiceGain on the shared SIPProvider instance, then refreshes
 * the bar and its gain label on the call screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

class OrgVoiceGainSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The gain is progress plus one, so with the default minimum of 0, position 0 gives gain 1
        // and position 9 gives gain 10.
        int gain = progress + 1;
        SIPProvider.getInstance().orgVoiceGain = gain;
        CallFrameGUIActivity.refreshGainSeekBar(this.activity, seekBar);
        CallFrameGUIActivity.updateGainLabel(this.activity, seekBar, gain);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    OrgVoiceGainSeekListener(CallFrameGUIActivity activity) {
        this.activity = activity;
    }
}
