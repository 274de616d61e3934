package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * Turns plain message text into styled text: web addresses become links.
 */
public class StyledTextUtils {

    public static Spannable getStyledText(Context context, String text) {
        Spannable styled = new SpannableString(text);
        // Only web URLs become links, as URLSpans; phone numbers and emails stay plain.
        Linkify.addLinks(styled, Linkify.WEB_URLS);
        return styled;
    }
}
