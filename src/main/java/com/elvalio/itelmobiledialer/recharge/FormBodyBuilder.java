/*
 * Writes each pair as key=value, with & before every pair but the first, in the HashMap's
 * iteration order, which is not fixed.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** Builds an application/x-www-form-urlencoded body from the parameters, UTF-8 encoded. */
class FormBodyBuilder {

    static String build(HashMap<String, String> params, String tag) {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // For example {a: "1 2"} gives "a=1+2", since URLEncoder turns a space into +.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // On failure the pairs built so far are returned, and an empty map gives an empty
            // string.
            Log.e(tag, "Form body not encoded", e);
        }
        return body.toString();
    }
}
