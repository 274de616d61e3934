/*
 * Lets the user replace the password stored under the password key of the MobileDialer
 * preferences. onChangePassword checks the two fields found in onCreate against the stored value.
 * On success it writes the new password and broadcasts start_registration on the dialer GUI
 * action. On failure it shows a toast and clears both fields. Cancel only closes the activity.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ThemeImageManager;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public class PasswordChangeDialogue extends BaseActivity {
    private EditText oldPassword;
    private EditText newPassword;

    public void onChangePassword(View view) {
        String newpwd = newPassword.getText().toString();

        SharedPreferences settings = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);

        // Leaving either the old or the new field empty is enough on its own to reject the change.
        boolean isPasswordEmpty = oldPassword.getText().length() == 0 ||
                newPassword.getText().length() == 0;

        // Example: with abc stored, an old field of abc and a new field of xyz saves xyz. An old
        // field of abd instead shows the toast and clears both fields.
        boolean isPasswordMatched = settings.getString("password", newPassword.getText().toString()).
                equals(oldPassword.getText().toString());


        if (isPasswordEmpty || !isPasswordMatched) {
            Toast.makeText(this, R.string.invalid_password_alert, Toast.LENGTH_SHORT).show();
            oldPassword.setText("");
            newPassword.setText("");
        } else {
            SharedPreferences.Editor prefEditor = settings.edit();
            prefEditor.putString("password", newpwd);
            // commit writes synchronously, so the new password is already stored when the
            // registration broadcast below is sent.
            prefEditor.commit();
            synchronized (this) {
                Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
                // The receiver gets only the start_registration key; the new password itself is
                // not put in the intent.
                intent.putExtra("start_registration", "");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
            PasswordChangeDialogue.this.finish();
        }
    }

    public void onCancel(View view) {
        PasswordChangeDialogue.this.finish();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.dialogue_password_change);
        setTitle(R.string.change_password_title);

        // Setting Icon to Dialog.
        getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, ThemeImageManager.getInstance(this).getDefaultIcon());

        oldPassword = findViewById(R.id.old_password);
        newPassword = findViewById(R.id.new_password);
    }
}
