/*
 * Sends analytics to Firebase Analytics through one shared instance. The first getInstance call
 * builds it from the application context and sets four user properties once. updateNetworkType,
 * setUserId and setOpcodeProperty change properties later. logEvent copies the caller's key-value
 * pairs into a Bundle, then adds the current network label, the fixed app version, the SIP
 * provider version and an opcode, so those four keys overwrite any caller pair with the same key.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public class AnalyticsTracker {

    private Context context = null;
    private static AnalyticsTracker instance;
    private FirebaseAnalytics firebaseAnalytics;
    private SharedPreferences preferences;

    private AnalyticsTracker(Context context) {
        this.context = context.getApplicationContext();
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        this.preferences = this.context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking creates the instance once. The user properties are set inside the
     * lock only on that first creation, so a later network change needs updateNetworkType.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsTracker.class) {
                if (instance == null) {
                    instance = new AnalyticsTracker(context);
                    instance.firebaseAnalytics.setUserProperty("network_type", getNetworkType());
                    instance.firebaseAnalytics.setUserProperty("app_version", "4.2.3");
                    instance.firebaseAnalytics.setUserProperty("stun_version", SIPProvider.getVersion());
                    instance.firebaseAnalytics.setUserProperty("release_type", "RELEASE");
                }
            }
        }
        return instance;
    }

    /**
     * Maps DialerService.connectionState to a readable label. Codes 100 to 107 each have their own
     * label, and any other code, for example 0 or 108, gives "Other Network".
     */
    private static String getNetworkType() {
        String networkType;
        switch (DialerService.connectionState) {
            case 100:
                networkType = "Etisalat WiFi";
                break;
            case 101:
                networkType = "Etisalat Mobile Data";
                break;
            case 102:
                networkType = "Etisalat Social Pack";
                break;
            case 103:
                networkType = "Etisalat Free Data";
                break;
            case 104:
                networkType = "DU Mobile Data";
                break;
            case 105:
                networkType = "DU Social Pack";
                break;
            case 106:
                networkType = "DU Free Data";
                break;
            case 107:
                networkType = "DU Wifi";
                break;
            default:
                networkType = "Other Network";
                break;
        }

        return networkType;
    }

    public void setUserId(String uid) {
        firebaseAnalytics.setUserId(uid);
    }

    public void updateNetworkType() {
        firebaseAnalytics.setUserProperty("network_type", getNetworkType());
    }

    public void setOpcodeProperty(String opcode) {
        firebaseAnalytics.setUserProperty("opcode", opcode);
    }

    public void logEvent(String eventName, EventParam... eventParams) {
        Bundle bundle = new Bundle();
        for (EventParam eventParam: eventParams) {
            bundle.putString(eventParam.key, eventParam.value);
        }
        bundle.putString("network_type", getNetworkType());
        bundle.putString("app_version", "4.2.3");
        bundle.putString("stun_version", SIPProvider.getVersion());

        // The opcode is the stored "op_code" preference with "S" in front for the SILVER dialer or
        // "P" for PLUS. For example, a stored "12" becomes "S12" on SILVER and stays "12" on any
        // dialer other than SILVER or PLUS.
        String opcode = "";
        if (DialerService.dialer == DialerService.Dialer.SILVER)
            opcode = "S" + preferences.getString("op_code", "");
        else if (DialerService.dialer == DialerService.Dialer.PLUS)
            opcode = "P" + preferences.getString("op_code", "");
        else
            opcode = preferences.getString("op_code", "");
        bundle.putString("opcode", opcode);

        firebaseAnalytics.logEvent(eventName, bundle);
    }

}
