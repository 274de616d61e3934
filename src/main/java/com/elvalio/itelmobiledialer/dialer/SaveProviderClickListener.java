/*
 * Saves the typed operator code and broadcasts a request to restart the SIP provider.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

class SaveProviderClickListener implements DialogInterface.OnClickListener {
    final SplashScreen screen;
    final EditText input;

    SaveProviderClickListener(SplashScreen screen, EditText input) {
        this.screen = screen;
        this.input = input;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = input.getText().toString();
        // commit() writes synchronously, hence the lint suppression, so the new op_code is stored
        // before the broadcast goes out.
        screen.preferences.edit().putString("op_code", text).commit();

        // The broadcast is sent while holding the SplashScreen's monitor.
        synchronized (screen) {
            Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
            // Only the key is sent; its value is an empty string.
            intent.putExtra("restart_sip_provider",
                    "");
            // LocalBroadcastManager delivers within this app's process only.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(screen).sendBroadcast(intent);
        }
    }
}
