/*
 * Shows an incoming-call prompt over the lock screen with the caller's contact name or number, and
 * lets the user answer or reject. Both answers go out as local broadcasts on the dialer GUI
 * action, each carrying the number. Answering also opens CallFrameGUIActivity first. The dialer
 * can close the prompt through stopCallReceiver, which onCreate registers and onDestroy
 * unregisters. The back key and leaving the app both count as a rejection unless the call was
 * already accepted.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactNameResolver;
import com.elvalio.itelmobiledialer.util.ThemeImageManager;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public class IncomingCallDialogue extends BaseActivity {

    /**
     * onYes sets this before finishing, so that onUserLeaveHint, which may run as the activity
     * leaves, does not also send a reject for an accepted call.
     */
    private boolean callAccepted = false;
    private String phoneNumber;
    private final BroadcastReceiver stopCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Only the presence of the stop_dialogue key matters. Its value is never read, and
                // other broadcasts on the same action are ignored.
                if (bundle.containsKey("stop_dialogue")) {
                    finish();
                }
            }
        }
    };

    public void onNo(View view) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The value is null if the launching intent had no phonenumber extra.
        intent.putExtra("rejectcall", phoneNumber);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        this.finish();
    }

    public void onYes(View view) {
        // The call screen is started before the accept broadcast is sent. The fromDialogue extra
        // tells it that it was opened from this prompt.
        Intent intent = new Intent(IncomingCallDialogue.this, CallFrameGUIActivity.class);
        intent.putExtra("from_dialer", "incoming");
        intent.putExtra("number", phoneNumber);
        intent.putExtra("fromDialogue", true);
        startActivity(intent);

        Intent acceptIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        acceptIntent.putExtra("acceptcall", phoneNumber);
        LocalBroadcastManager.getInstance(this).sendBroadcast(acceptIntent);
        callAccepted = true;
        IncomingCallDialogue.this.finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_incoming);
        setTitle(R.string.app_name);

        TextView msg = findViewById(R.id.msg);
        phoneNumber = getIntent().getStringExtra("phonenumber");
        // Falls back to the raw number when no contact matches. For example, with no contact for
        // 5550100 the text is the incoming_call_from string, a space, then 5550100.
        String remoteInfo = ContactNameResolver.getContactName(this, phoneNumber);
        if (remoteInfo == null) {
            remoteInfo = phoneNumber;
        }
        msg.setText(getString(R.string.incoming_call_from) + " " + remoteInfo);

        // Setting Icon to Dialog.
        getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, ThemeImageManager.getInstance(this).getDefaultIcon());

        // This must stay paired with the unregister in onDestroy. Otherwise the broadcast manager
        // would keep referencing this activity after it is finished.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopCallReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

        // These flags let the prompt appear over the lock screen, wake the display and keep it on
        // while the call is ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopCallReceiver);
        // When the prompt is destroyed, it re-enables the keyguard through a keyguard lock, after
        // the flags set in onCreate allowed it to be dismissed.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("MyApp");
        keyguardLock.reenableKeyguard();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is handled as a rejection and consumed. Every other key returns false, so
                // this activity leaves it unhandled.
                onNo(null);
            }
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Leaving through Home or another app rejects the call, except after onYes has accepted
        // it.
        if (callAccepted) return;
        onNo(null);
    }


}
