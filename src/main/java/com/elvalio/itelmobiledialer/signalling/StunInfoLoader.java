package com.elvalio.itelmobiledialer.signalling;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.util.ThemeImageManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Loads the operator's settings (SIPProvider.getStunInfo()) for the operator code in preferences
 * "MobileDialer"/"op_code", kept in the private file STUN_INFO_<op>[_<networkId>]. A missing file
 * is fetched from the provisioning server in preference "provisioning_url" (GET ?op=code), which
 * answers the settings as properties. The addresses of the operator's update and recharge servers
 * go to preferences "update_url" and "recharge_url", where AppConfig and RechargeActivity read them.
 */
public class StunInfoLoader {
    private final Context context;

    public StunInfoLoader(Context context) {
        this.context = context;
    }

    /**
     * Returns 200 when the settings are loaded, the server's status when it refuses the code (404
     * for a code it does not know), or -1 when it cannot be reached.
     */
    public int load(int networkId) {
        SharedPreferences preferences = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        String operatorCode = preferences.getString("op_code", "");
        // Network 0 uses the bare name. Operator code "abc" on network 2 gives STUN_INFO_abc_2.
        String fileName = "STUN_INFO_" + operatorCode + (networkId == 0 ? "" : "_" + networkId);
        Properties settings = new Properties();
        try {
            // The file works as a cache. Once it exists it is read without asking the server, so
            // new settings are fetched only after the file is gone.
            if (!context.getFileStreamPath(fileName).exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(preferences.getString("provisioning_url", "")
                        + "?op=" + URLEncoder.encode(operatorCode, "UTF-8")).openConnection();
                // A refused code writes no file, so the next load asks the server again.
                if (connection.getResponseCode() != 200)
                    return connection.getResponseCode();
                // The answer is stored before it is parsed, so later loads read it from the file.
                try (InputStream in = connection.getInputStream(); OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    out.write(in.readAllBytes());
                }
            }
            try (InputStream in = context.openFileInput(fileName)) {
                settings.load(in);
            }
        } catch (IOException e) {
            // A failed request and an unreadable file both return -1 and leave the current
            // settings untouched, because reset has not run yet.
            return -1;
        }
        StunInfo info = SIPProvider.getStunInfo();
        // Reset first so keys missing from this answer fall back to the defaults instead of
        // keeping the previous operator's values. It also clears the lists that the loops below
        // add to.
        info.reset();
        // Without operator_name, the operator code serves as the name.
        info.operatorName = settings.getProperty("operator_name", operatorCode);
        info.VOIP = flag(settings, "voip", true);
        info.AUTO_PROVISION = flag(settings, "auto_provision", false);
        info.CALLTHROUGH = flag(settings, "callthrough", false);
        // The value must be a decimal integer, because Integer.parseInt throws on anything else.
        info.DID_AUTHENTICATION_TYPE = Integer.parseInt(settings.getProperty("did_authentication_type", "0"));
        info.enableCustomization = flag(settings, "enable_customization", false);
        info.imageDownloadURL = settings.getProperty("image_url");
        info.imageChecksum = Long.parseLong(settings.getProperty("image_checksum", "0"));
        info.splashDuration = Long.parseLong(settings.getProperty("splash_duration", "0"));
        info.version = settings.getProperty("version", "");
        info.logSharingEnabled = flag(settings, "log_sharing", false);
        info.numberVerificationNeeded = flag(settings, "verification_needed", false);
        info.verificationServerInfo.serverUrl = settings.getProperty("verification_server_url");
        info.verificationServerInfo.apiKey = settings.getProperty("verification_api_key");
        // Comma-separated. Empty pieces, as from "a,,b" or an absent key, are skipped.
        for (String website : settings.getProperty("website", "").split(",")) {
            if (!website.isEmpty())
                info.operatorWebsite.add(website);
        }
        // "w:bot,f:number": a method letter and its number or bot
        for (String entry : settings.getProperty("verification_methods", "").split(",")) {
            // Entries without ':' or starting with it are dropped. Only the first ':' splits, so
            // "w:a:b" gives method "w" and value "a:b".
            if (entry.indexOf(':') > 0) {
                StunInfo.NumberVerificationMethods method = new StunInfo.NumberVerificationMethods();
                method.methodName = entry.substring(0, entry.indexOf(':'));
                method.numberOrBot = entry.substring(entry.indexOf(':') + 1);
                info.verificationMethods.add(method);
            }
        }
        // The port defaults to 5060. InetSocketAddress tries to resolve a host name here, on the
        // calling thread.
        SIPProvider.sipSocket = new InetSocketAddress(settings.getProperty("sip_host", ""),
                Integer.parseInt(settings.getProperty("sip_port", "5060")));
        // An absent key puts null, which SharedPreferences.Editor treats as removing the key. The
        // previous operator's servers therefore do not linger.
        preferences.edit().putString("update_url", settings.getProperty("update_url"))
                .putString("recharge_url", settings.getProperty("recharge_url")).apply();
        // Runs after every field is set, so the theme images see the complete new settings.
        ThemeImageManager.getInstance(context).updateFromStunInfo(info);
        return 200;
    }

    /**
     * Only "true" in any case counts as true. A present "1" or "yes" is false, whatever the
     * default.
     */
    private static boolean flag(Properties settings, String key, boolean value) {
        return Boolean.parseBoolean(settings.getProperty(key, String.valueOf(value)));
    }
}
