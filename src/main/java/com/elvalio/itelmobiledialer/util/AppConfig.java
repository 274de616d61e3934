package com.elvalio.itelmobiledialer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * App-wide settings and helpers. initialize keeps the application context, which the static
 * helpers here and in ResourceUtil and AppCleanup use; every screen calls it (under one of its
 * names) in onCreate.
 */
public class AppConfig {
    /**
     * Always the application context, so the static does not keep a screen alive. Null until the
     * first initialize.
     */
    @SuppressLint("StaticFieldLeak")
    static Context appContext;
    private static final Random random = new Random();
    /** The update dialog is offered once per run of the app; the start's check (request 0) begins a run. */
    private static boolean updateOffered;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * init, initActivity and applyConfig only store the context, the same as initialize.
     */
    public static void init(Activity activity) {
        initialize(activity);
    }

    public static void initActivity(Activity activity) {
        initialize(activity);
    }

    public static void applyConfig(Activity activity) {
        initialize(activity);
    }

    /**
     * The update check runs only when an update server is set, in preference "update_url".
     */
    public static boolean isAutoUpdateEnabled() {
        // An unset or empty update_url turns the check off. StunInfoLoader removes the key when
        // the operator settings have none.
        return !TextUtils.isEmpty(getUpdateUrl());
    }

    private static String getUpdateUrl() {
        return appContext.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("update_url", "");
    }

    /**
     * Asks the update server, in the background, about this app's version code: GET
     * update_url?version=N answers with the download link of a newer version, or with nothing.
     * A link is offered in DialogActivity's dialog; no link or a failed request shows nothing.
     */
    public static void checkForUpdate(final Activity activity, final int request) {
        // Request 0 starts a new run, so the dialog may be offered again; other requests keep the
        // flag.
        if (request == 0) updateOffered = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String link;
                try {
                    int version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // An error status makes getInputStream throw, which ends the check without
                    // showing anything.
                    HttpURLConnection connection = (HttpURLConnection) new URL(getUpdateUrl() + "?version=" + version).openConnection();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    // Only the first line counts, with its surrounding spaces trimmed; an empty
                    // body means no update.
                    String line = reader.readLine();
                    reader.close();
                    link = line == null ? "" : line.trim();
                } catch (Exception e) {
                    return;
                }
                // The flag is tested and set on the UI thread, so among checks finishing together
                // only the first shows the dialog.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (link.length() > 0 && !updateOffered) {
                            updateOffered = true;
                            showUpdateDialog(activity, link);
                        }
                    }
                });
            }
        }).start();
    }

    private static void showUpdateDialog(final Activity activity, final String link) {
        activity.startActivity(new Intent(activity, DialogActivity.class)
                .putExtra("KEY_DIALOG_TYPE", DialogActivity.DialogType.UPDATE)
                .putExtra("KEY_DIALOG_TITLE", activity.getString(R.string.update_available_title))
                .putExtra("KEY_DIALOG_MESSAGE", activity.getString(R.string.update_available_message))
                .putExtra("KEY_DIALOG_LINK", link));
    }

    /**
     * The number in international form without "+", for the SIM's country: "01712345678" on a
     * Bangladeshi SIM gives "8801712345678".
     */
    public static String formatNumber(String number) {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM gives lower case such as "bd", and the library wants "BD". With no SIM country
        // the dial code is 0, and only numbers with a leading "+" parse.
        String simCountryIso = telephonyManager.getSimCountryIso().toUpperCase();
        return formatNumber(number, PhoneNumberUtil.getInstance().getCountryCodeForRegion(simCountryIso));
    }

    /**
     * The number in international form without "+", read as a number of the country with that
     * dialling code; a number that does not parse comes back unchanged.
     */
    public static String formatNumber(String number, int dialCode) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            // A number with a leading "+" keeps its own country whatever dialCode says.
            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(number, phoneNumberUtil.getRegionCodeForCountryCode(dialCode));
            // Country code, then the national number without the trunk 0: 880 + 1712345678.
            return phoneNumber.getCountryCode() + phoneNumberUtil.getNationalSignificantNumber(phoneNumber);
        } catch (NumberParseException e) {
            return number;
        }
    }

    /**
     * The device's IMEI; where Android keeps it from apps, the device's Android ID stands in.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Reading the IMEI needs a phone permission, and from Android 10 a privilege ordinary
            // apps lack. On such devices the SecurityException path is taken.
            return telephonyManager.getImei();
        } catch (SecurityException e) {
            // From Android 8 the Android ID differs per app signing key.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static int randomInt() {
        return random.nextInt();
    }

    /**
     * A random sample value, to let a share of the devices do something.
     */
    public static int getSampleValue() {
        return randomInt();
    }
}
