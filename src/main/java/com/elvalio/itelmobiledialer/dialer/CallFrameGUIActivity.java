/*
 * Runs the in-call screen for the current call. onCreate hands the toggles and gain bars to small
 * listener classes that call back into this activity's handlers, and it seeds the bars from
 * SIPProvider's stored gains. It then registers for state broadcasts and applies the starting
 * intent. Both broadcast states and the current SIPProvider.callState go through showState, which
 * closes the screen once the state is READY. Commands go out as local broadcasts through
 * sendToDialer, and callFrameActive is raised in onCreate and lowered in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.media.MediaDataPlayer;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * The call screen: the contact's name, number and photo, the call state, end call, speaker, mute,
 * hold and Bluetooth, and the two voice gains (originating: what is played, terminating: what is
 * sent). Call commands go to the service on "com.elvalio.itelmobiledialer.dialerguiintent"; the
 * call state comes on "com.elvalio.dialer.broadcastfromdialer".
 */
public class CallFrameGUIActivity extends BaseActivity {

    /**
     * True while a call screen exists; RootActivity brings it back to the front when set.
     */
    public static boolean callFrameActive = false;

    /**
     * The number this screen acts on: accept and reject commands send it, and each handleIntent
     * call replaces it.
     */
    String phoneNumber;
    ImageView contactImage;
    private TextView numberView, nameView, stateView;
    private SeekBar orgGainSeekBar, terGainSeekBar;
    private TextView orgGainLabel, terGainLabel;
    /**
     * Lives only as long as the screen: it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showState(intent.getStringExtra("call_state"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_frame);
        // Raised first, so it is set even if showState further down closes the screen at once;
        // onDestroy lowers it.
        callFrameActive = true;

        numberView = findViewById(R.id.call_number);
        nameView = findViewById(R.id.call_name);
        stateView = findViewById(R.id.call_state);
        contactImage = findViewById(R.id.contact_image);
        orgGainSeekBar = findViewById(R.id.org_gain);
        terGainSeekBar = findViewById(R.id.ter_gain);
        orgGainLabel = findViewById(R.id.org_gain_label);
        terGainLabel = findViewById(R.id.ter_gain_label);

        ((CompoundButton) findViewById(R.id.speaker)).setOnCheckedChangeListener(new CallFrameSpeakerToggleListener(this));
        ((CompoundButton) findViewById(R.id.mute)).setOnCheckedChangeListener(new CallFrameMuteToggleListener(this));
        ((CompoundButton) findViewById(R.id.hold)).setOnCheckedChangeListener(new CallFrameHoldToggleListener(this));
        ((CompoundButton) findViewById(R.id.bluetooth)).setOnCheckedChangeListener(new CallFrameBluetoothToggleListener(this));
        orgGainSeekBar.setOnSeekBarChangeListener(new OrgVoiceGainSeekListener(this));
        terGainSeekBar.setOnSeekBarChangeListener(new TerVoiceGainSeekListener(this));
        // The bars start at zero while gains start at 1, so progress is gain minus one. A stored
        // gain of 3 shows as progress 2, and the label adds the one back to read 3. The listeners
        // are already attached, so a changed progress here reaches them too.
        orgGainSeekBar.setProgress(SIPProvider.getInstance().orgVoiceGain - 1);
        terGainSeekBar.setProgress(SIPProvider.getInstance().terVoiceGain - 1);
        updateGainLabel(this, orgGainSeekBar, orgGainSeekBar.getProgress() + 1);
        updateGainLabel(this, terGainSeekBar, terGainSeekBar.getProgress() + 1);

        // Only local broadcasts with this action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        handleIntent(getIntent());
        // Shows the state the call already has, because a broadcast sent before registration is
        // not delivered again. If that state is already READY, the screen closes straight away.
        showState(SIPProvider.callState.name());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent to the open screen, such as a notification's accept, is handled exactly
        // like the first one.
        handleIntent(intent);
    }

    /**
     * Shows the number (the call's own when the intent has none), and acts on the "accept" or
     * "dismiss" of the call notifications.
     */
    private void handleIntent(Intent intent) {
        // An intent without a "number" extra falls back to the number of the call in progress.
        phoneNumber = intent.hasExtra("number") ? intent.getStringExtra("number") : SIPProvider.callNumber;
        numberView.setText(phoneNumber);
        String name = ContactNameResolver.getContactName(this, phoneNumber);
        nameView.setText(name == null ? "" : name);
        // Posting runs the photo load later on the UI thread, after this method has returned,
        // rather than inside it.
        contactImage.post(new LoadContactImageTask(this));
        // Accept sends "acceptcall" with the number. A dismiss from either the incoming-call or
        // the running-call extra ends the call the same way the end button does.
        if ("accept".equals(intent.getStringExtra("app.intent.incoming_call"))) {
            sendToDialer("acceptcall", phoneNumber);
        } else if ("dismiss".equals(intent.getStringExtra("app.intent.incoming_call"))
                || "dismiss".equals(intent.getStringExtra("app.intent.running_call"))) {
            onEndCall(null);
        }
    }

    private void showState(String state) {
        stateView.setText(state);
        // READY closes the screen; every other state is only shown as text.
        if (CallState.READY.name().equals(state))
            finish();
    }

    private void sendToDialer(String key, String value) {
        // Each command is a single extra: the key names the command and the value carries the
        // number, for example "rejectcall" mapped to the call's number.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * This is the end button's click handler, and handleIntent also calls it with a null view,
     * which is never read. The reject goes out before the screen finishes.
     */
    public void onEndCall(View view) {
        sendToDialer("rejectcall", phoneNumber);
        finish();
    }

    /**
     * Speakerphone on or off.
     */
    static void onSpeakerToggle(CallFrameGUIActivity activity, boolean isChecked) {
        // Each toggle switches the speaker on or off on the player obtained for the SIPProvider
        // instance.
        MediaDataPlayer player = MediaDataPlayer.getInstance(SIPProvider.getInstance());
        if (isChecked)
            player.enableSpeaker();
        else
            player.disableSpeaker();
    }

    /**
     * A muted microphone: the call sends nothing.
     */
    static void onMuteToggle(CallFrameGUIActivity activity, boolean isChecked) {
        ((AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setMicrophoneMute(isChecked);
    }

    /**
     * Holds the call: nothing is played or sent.
     */
    void onHoldToggle(boolean isChecked) {
        // Only the shared SIPProvider.playbackPaused flag changes here, set straight from the
        // toggle's state.
        SIPProvider.playbackPaused = isChecked;
    }

    /**
     * Plays and records through a Bluetooth headset.
     */
    void onBluetoothToggle(boolean isChecked) {
        // Works like the speaker toggle, but switches Bluetooth SCO on the same player.
        MediaDataPlayer player = MediaDataPlayer.getInstance(SIPProvider.getInstance());
        if (isChecked)
            player.enableBluetoothSco();
        else
            player.disableBluetoothSco();
    }

    static void refreshGainSeekBar(CallFrameGUIActivity activity, SeekBar seekBar) {
        // Only redraws the bar; its progress is left unchanged.
        seekBar.refreshDrawableState();
    }

    static void updateGainLabel(CallFrameGUIActivity activity, SeekBar seekBar, int gain) {
        // Any bar other than the originating one is treated as the terminating one. The label
        // shows the gain through the gain_label string, for example gain 4 for progress 3.
        TextView label = seekBar == activity.orgGainSeekBar ? activity.orgGainLabel : activity.terGainLabel;
        label.setText(activity.getString(R.string.gain_label, gain));
    }

    @Override
    protected void onDestroy() {
        // Undoes both things onCreate set up: the flag and the receiver registration.
        callFrameActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }
}
