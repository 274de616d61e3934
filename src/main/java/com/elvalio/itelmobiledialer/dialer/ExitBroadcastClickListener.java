/*
 * Dialog button handler that asks the app to exit. It sends a local broadcast with action
 * "splash_intent" carrying an "exit" extra, then finishes the startup activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

class ExitBroadcastClickListener implements DialogInterface.OnClickListener {
    final StartUpActivtiy activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("splash_intent");
        intent.putExtra("exit", "");
        // The broadcast goes out before finish, while the activity is still usable as the Context
        // for LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        activity.finish();
    }

    ExitBroadcastClickListener(StartUpActivtiy activity) {
        this.activity = activity;
    }
}
