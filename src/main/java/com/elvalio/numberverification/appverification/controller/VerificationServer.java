/*
 * Sends blocking HTTPS requests to the verification server. checkCode posts a typed code for one
 * channel, and isVerified asks for the number's status; both go through open, which adds the API
 * key header. Every failure, whether from the network, the JSON or the status code, ends as false.
 */
package com.elvalio.numberverification.appverification.controller;

import android.util.Log;

import com.elvalio.numberverification.constants.InfoSupplier;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Blocking HTTPS calls to the number-verification server named by InfoSupplier's base URL.
 */
class VerificationServer {

    /** Sends the typed code for a channel; true only when the server accepts it. */
    static boolean checkCode(String channel, String number, String otp) {
        try {
            HttpsURLConnection con = open("/test/v1/verify/" + channel);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setDoOutput(true);
            JSONObject body = new JSONObject();
            body.put("number", number);
            body.put("otp", otp);
            try (OutputStream os = con.getOutputStream()) {
                os.write(body.toString().getBytes("utf-8"));
            }
            // Only status 200 counts as accepted, and the response body is not read.
            return con.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.d("VERIFY_APP", "code check failed", e);
            return false;
        }
    }

    /** Asks whether the server has verified the number by any channel. */
    static boolean isVerified(String number) {
        try {
            // Encoding stops characters such as '+' or spaces from changing the query string.
            HttpsURLConnection con = open("/test/v1/verify/status?number=" + URLEncoder.encode(number, "utf-8"));
            return con.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Log.d("VERIFY_APP", "status check failed", e);
            return false;
        }
    }

    private static HttpsURLConnection open(String path) throws Exception {
        // The cast assumes the base URL is https; any other URL throws here, and the caller
        // returns false.
        HttpsURLConnection con = (HttpsURLConnection) new URL(InfoSupplier.getBaseUrl() + path).openConnection();
        con.setRequestProperty(InfoSupplier.getApiKeyHeader(), InfoSupplier.getApiKey());
        return con;
    }
}
