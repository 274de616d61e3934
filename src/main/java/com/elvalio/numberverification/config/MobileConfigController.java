/*
 * Posts a MobileConfig as JSON to a fixed path under InfoSupplier's base URL, with InfoSupplier's
 * API key as a header. It blocks the calling thread until the server replies or the call fails. An
 * unset base URL makes the address start with null, which fails and reports false.
 */
package com.elvalio.numberverification.config;

import android.util.Log;

import com.elvalio.numberverification.constants.InfoSupplier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MobileConfigController {

    /**
     * Told true only for an HTTP 200 reply; other status codes and any exception report false.
     */
    public interface MobileConfigCallback {
        void onResult(boolean success);
    }

    /**
     * Reports the outcome through both the callback and the return value.
     */
    public static boolean sendConfig(MobileConfig config, MobileConfigCallback callback) {
        try {
            URL url = new URL(InfoSupplier.getBaseUrl()+"/test/v1/dialer/config");
            // An http base URL yields a connection that is not an HttpsURLConnection, so this cast
            // throws and the catch reports false.
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("REVE-API-KEY",InfoSupplier.getApiKey());
            con.setDoOutput(true);
            JSONObject jsonObject = new JSONObject();

            // For a null number, as in SMS_VERIFICATION_FAILURE, JSONObject.put drops the key
            // instead of writing null.
            jsonObject.put("number", config.getNumber());
            jsonObject.put("config", config.config);
            jsonObject.put("verifiedby", config.getVerifiedBy());
            Log.d("CONFIG_SEND", jsonObject.toString());

            OutputStream os = con.getOutputStream();
            byte[] input = jsonObject.toString().getBytes("utf-8");
            os.write(input, 0, input.length);

            // getResponseCode completes the request and reads the status; only exactly 200
            // succeeds, so 201 or 204 fail.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream()))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    Log.d("CONFIG_SEND", response.toString());
                }
                callback.onResult(true);
                return true;
            } else {
                Log.d("CONFIG_SEND", "Unsuccessfull response || responseCode " + con.getResponseCode());
                callback.onResult(false);
            }

            return false;
        } catch (Exception e) {
            callback.onResult(false);
            e.printStackTrace();
        }

        return false;
    }
}
