/*
 * Asks whether an outgoing call should go through this app or through the phone's own dialer.
 * Answering yes brings RootActivity to the front and broadcasts the digits-only number as
 * startcall on the dialpad action. Answering no, or pressing back, clears
 * DialerService.dialerActive and hands the number to the system with ACTION_CALL. Both handlers
 * use the number that onCreate reads from the phonenumber extra, so the extra must be present.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ThemeImageManager;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class OutgoingCallDialogue extends BaseActivity {
    private String phoneNumber;

    public void onNo(View view) {
        // This static flag is already false by the time the system call intent is started below.
        DialerService.dialerActive = false;

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        StringBuilder sb = new StringBuilder();
        sb.append("tel:");

        String encodedNumber = null;
        try {
            // Characters such as '+', '#' or spaces are percent-encoded for the tel: URI. A null
            // phoneNumber throws here. If encoding fails, "null" is appended.
            encodedNumber = URLEncoder.encode(phoneNumber, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sb.append(encodedNumber);

        // Worked example: for "+1 555" the encoder gives %2B1+555, and the replace turns that into
        // %2B1%20555, so the URI becomes tel:%2B1%20555.
        callIntent.setData(Uri.parse(sb.toString()));
        startActivity(callIntent);
        this.finish();
    }

    public void onYes(View view) {

        Intent intent = new Intent(OutgoingCallDialogue.this, RootActivity.class);
        // SINGLE_TOP reuses a RootActivity that is already on top instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        Intent startCallIntent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
        // \\D removes every non-digit, so +1 (555) 010-2030 is sent as 15550102030 and the leading
        // plus is lost.
        startCallIntent.putExtra("startcall", phoneNumber.replaceAll("\\D", ""));
        LocalBroadcastManager.getInstance(this).sendBroadcast(startCallIntent);

        OutgoingCallDialogue.this.finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_outgoing);
        setTitle(R.string.app_name);

        TextView msg = findViewById(R.id.msg);

        Intent intent = getIntent();
        phoneNumber = intent.getStringExtra("phonenumber");
        msg.setText(String.format("%s%s", getString(R.string.do_you_want_to_call_using), getString(R.string.app_name)));


        // Setting Icon to Dialog.
        getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, ThemeImageManager.getInstance(this).getDefaultIcon());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is treated as a no, so the call still goes out through the system dialer
                // instead of being dropped. Other keys return false.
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
        // Unlike the incoming prompt, leaving the app here does not answer the prompt; only a
        // button or the back key does.
        super.onUserLeaveHint();
    }


}
