package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * The call screen: the number and contact photo, end call, speaker and mute, and the two voice
 * gains (originating and terminating), each shown by its own toggle. Call commands go to the
 * service on "com.elvalio.itelmobiledialer.dialerguiintent".
 */
public class CallFrameGUIActivity extends BaseActivity {

    /**
     * True while a call screen exists; RootActivity brings it back to the front when set.
     */
    public static boolean callFrameActive = false;

    String phoneNumber;
    ImageView contactImage;
    private TextView numberView;
    private SeekBar orgGainSeekBar, terGainSeekBar;
    private TextView orgGainLabel, terGainLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_frame);
        callFrameActive = true;

        numberView = (TextView) findViewById(R.id.call_number);
        contactImage = (ImageView) findViewById(R.id.contact_image);
        orgGainSeekBar = (SeekBar) findViewById(R.id.org_gain);
        terGainSeekBar = (SeekBar) findViewById(R.id.ter_gain);
        orgGainLabel = (TextView) findViewById(R.id.org_gain_label);
        terGainLabel = (TextView) findViewById(R.id.ter_gain_label);

        ((CompoundButton) findViewById(R.id.speaker)).setOnCheckedChangeListener(new CallFrameCheckListener(this));
        ((CompoundButton) findViewById(R.id.mute)).setOnCheckedChangeListener(new CallFrameMuteToggleListener(this));
        ((CompoundButton) findViewById(R.id.org_gain_toggle)).setOnCheckedChangeListener(new CallFramePrimaryToggleListener(this));
        ((CompoundButton) findViewById(R.id.ter_gain_toggle)).setOnCheckedChangeListener(new CallFrameSecondaryToggleListener(this));
        orgGainSeekBar.setOnSeekBarChangeListener(new OrgVoiceGainSeekListener(this));
        terGainSeekBar.setOnSeekBarChangeListener(new TerVoiceGainSeekListener(this));
        updateGainLabel(this, orgGainSeekBar, orgGainSeekBar.getProgress() + 1);
        updateGainLabel(this, terGainSeekBar, terGainSeekBar.getProgress() + 1);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Reads the number, and the "accept"/"dismiss" choice of the call notifications.
     */
    private void handleIntent(Intent intent) {
        if (intent.getStringExtra("number") != null) {
            phoneNumber = intent.getStringExtra("number");
            numberView.setText(phoneNumber);
            contactImage.post(new LoadContactImageTask(this));
        }
        if ("accept".equals(intent.getStringExtra("app.intent.incoming_call"))) {
            sendToDialer("acceptcall", phoneNumber);
        } else if ("dismiss".equals(intent.getStringExtra("app.intent.incoming_call"))
                || "dismiss".equals(intent.getStringExtra("app.intent.running_call"))) {
            onEndCall(null);
        }
    }

    private void sendToDialer(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void onEndCall(View view) {
        sendToDialer("rejectcall", phoneNumber);
        finish();
    }

    /**
     * Speakerphone on or off.
     */
    static void handleCheckedChanged(CallFrameGUIActivity activity, boolean isChecked) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(isChecked);
    }

    static void onMuteToggle(CallFrameGUIActivity activity, boolean isChecked) {
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(isChecked);
    }

    /**
     * Shows or hides the originating gain bar.
     */
    void onPrimaryToggle(boolean isChecked) {
        orgGainSeekBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        orgGainLabel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows or hides the terminating gain bar.
     */
    void onSecondaryToggle(boolean isChecked) {
        terGainSeekBar.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        terGainLabel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    static void refreshGainSeekBar(CallFrameGUIActivity activity, SeekBar seekBar) {
        seekBar.refreshDrawableState();
    }

    static void updateGainLabel(CallFrameGUIActivity activity, SeekBar seekBar, int gain) {
        TextView label = seekBar == activity.orgGainSeekBar ? activity.orgGainLabel : activity.terGainLabel;
        label.setText(activity.getString(R.string.gain_label, gain));
    }

    @Override
    protected void onDestroy() {
        callFrameActive = false;
        super.onDestroy();
    }
}
