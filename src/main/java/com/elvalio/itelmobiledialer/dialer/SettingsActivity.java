/*
 * Loads the stored settings into the form in onCreate and writes the whole form back in a single
 * commit on save. Before writing, onSave compares the form with the stored values. A new op_code
 * raises opCodeChanged. A new username or password, when the screen was not started for a result,
 * sends "start_registration" to the dialer service. The operator's websites from
 * SIPProvider.getStunInfo() are shown as tappable links.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialogues.PasswordChangeDialogue;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * Account and call settings, kept in the "MobileDialer" preferences. The three choices are stored
 * as the ids of the checked radio buttons. Started for a result ("started_from" set), saving
 * returns to the caller; as a tab it stays open and a changed account is registered at once.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Set when a save changes "op_code"; RootActivity then offers the restart dialog and clears it.
     */
    public static boolean opCodeChanged = false;

    private SharedPreferences preferences;
    /**
     * Non-null only when the caller passed "started_from"; it decides whether saving returns a
     * result or keeps the screen open.
     */
    private String startedFrom;
    private EditText username, password, pin, pass, opCode;
    private RadioGroup alwaysAsk, autoStart, integrateNative;
    private CheckBox checkUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        startedFrom = getIntent().getStringExtra("started_from");

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        pin = findViewById(R.id.pin);
        pass = findViewById(R.id.pass);
        opCode = findViewById(R.id.opcode);
        alwaysAsk = findViewById(R.id.always_ask);
        autoStart = findViewById(R.id.auto_start);
        integrateNative = findViewById(R.id.integrate_native);
        checkUpdate = findViewById(R.id.check_update);

        username.setText(preferences.getString("username", ""));
        password.setText(preferences.getString("password", ""));
        pin.setText(preferences.getString("PIN", ""));
        pass.setText(preferences.getString("pass", ""));
        opCode.setText(preferences.getString("op_code", ""));
        // The stored values are radio button ids, so when nothing is stored, each group defaults
        // to its "no" button.
        alwaysAsk.check(preferences.getInt("alwaysask", R.id.always_ask_no));
        autoStart.check(preferences.getInt("autostart", R.id.auto_start_no));
        integrateNative.check(preferences.getInt("integratewithdialer", R.id.integrate_native_no));
        // The automatic update check defaults to on.
        checkUpdate.setChecked(preferences.getBoolean("check_update_automatically", true));

        // The operator's websites are listed as links that open in a viewer app.
        SpannableStringBuilder websites = new SpannableStringBuilder();
        // Each URL gets a span over exactly its own text, with the newline outside it, so a tap
        // opens only that line's URL. start is read before appending, so the span begins where the
        // new text does.
        for (String url : SIPProvider.getStunInfo().operatorWebsite) {
            int start = websites.length();
            websites.append(url);
            websites.setSpan(new UrlClickableSpan(this, url), start, websites.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            websites.append("\n");
        }
        TextView websiteView = findViewById(R.id.website);
        websiteView.setText(websites);
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        websiteView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onChangePassword(View view) {
        startActivity(new Intent(this, PasswordChangeDialogue.class));
    }

    public void onSave(View view) {
        String code = opCode.getText().toString();
        // The code is compared before the save overwrites the stored value. An unchanged code
        // leaves the flag as it was rather than clearing it.
        if (!code.equals(preferences.getString("op_code", ""))) {
            opCodeChanged = true;
        }
        // Only username and password count as an account change; PIN, pass and the other settings
        // never trigger registration.
        boolean accountChanged = !username.getText().toString().equals(preferences.getString("username", ""))
                || !password.getText().toString().equals(preferences.getString("password", ""));
        // commit writes synchronously, so the values are stored before the result is returned or
        // registration is requested.
        preferences.edit()
                .putString("username", username.getText().toString())
                .putString("password", password.getText().toString())
                .putString("PIN", pin.getText().toString())
                .putString("pass", pass.getText().toString())
                .putString("op_code", code)
                .putInt("alwaysask", alwaysAsk.getCheckedRadioButtonId())
                .putInt("autostart", autoStart.getCheckedRadioButtonId())
                .putInt("integratewithdialer", integrateNative.getCheckedRadioButtonId())
                .putBoolean("check_update_automatically", checkUpdate.isChecked())
                .commit();

        // Started for a result, the screen returns RESULT_OK and closes. As a tab, it stays open
        // and only reports the save.
        if (startedFrom != null) {
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
            // as the tab, the service registers the new account at once, as after a password change
            if (accountChanged)
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("start_registration", ""));
        }
    }
}
