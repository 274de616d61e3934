/*
 * Long-click listener that copies the given text to the system clipboard as plain text labelled
 * "message".
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

class CopyMessageLongClickListener implements View.OnLongClickListener {
    final NotificationActivity.NotificationItemHolder owner;
    final String text;

    CopyMessageLongClickListener(NotificationActivity.NotificationItemHolder owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public boolean onLongClick(View v) {
        // The clipboard service is taken from the holder's activity.
        Activity activity = owner.activity;
        try {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText("message", text));
        } catch (Exception e) {
            // Copy failures are ignored.
        }
        // Returning false leaves the long click unconsumed, so other long-click handling on the
        // view still runs.
        return false;
    }
}
