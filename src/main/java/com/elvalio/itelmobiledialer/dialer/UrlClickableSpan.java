/*
 * Clickable text span that opens its URL in a viewing activity and is drawn without an underline.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class UrlClickableSpan extends ClickableSpan {
    final SettingsActivity activity;
    final String url;

    UrlClickableSpan(SettingsActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View widget) {
        // Failures, such as an unparseable URL or no app to handle it, are caught and printed
        // rather than thrown.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super so the link styling stays but the underline is removed.
        ds.setUnderlineText(false);
    }
}
