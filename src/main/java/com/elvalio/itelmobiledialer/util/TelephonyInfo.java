package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import sim.SimInfoKt;
import sim.model.SimSubscription;

/**
 * The device's SIM numbers, read through sim.getSimInfos.
 */
public class TelephonyInfo {
    private static TelephonyInfo instance;
    private final Context context;

    private TelephonyInfo(Context context) {
        this.context = context;
    }

    public static synchronized TelephonyInfo getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton holds no activity alive. Later calls
            // ignore their context argument.
            instance = new TelephonyInfo(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The known numbers of the active SIMs, by slot order; null when no SIM tells its number.
     */
    public ArrayList<String> getSimNumbers() {
        ArrayList<String> numbers = new ArrayList<String>();
        for (SimSubscription simSubscription : SimInfoKt.getSimInfos(context)) {
            if (!TextUtils.isEmpty(simSubscription.getPhone())) {
                numbers.add(simSubscription.getPhone());
            }
        }
        // Returns null rather than an empty list, so callers must check for null.
        return numbers.isEmpty() ? null : numbers;
    }
}
