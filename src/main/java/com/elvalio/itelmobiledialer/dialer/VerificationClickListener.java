/*
 * On click, fills the number-verification library's static InfoSupplier settings from
 * SIPProvider's verification data and from preferences, then opens NumberVerificationActivity
 * through the dialer screen's launcher. It maps each offered method to a channel name and builds a
 * device and SIM description when verification is needed. It then sets the prefix, client id,
 * icon, timeouts and channels. If InfoSupplier reports the setup incomplete, a toast appears
 * instead; the dialog is dismissed in both cases.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;
import com.elvalio.numberverification.authentication.NumberVerificationActivity;
import com.elvalio.numberverification.constants.InfoSupplier;

import java.util.ArrayList;

import sim.SimInfoKt;
import sim.model.SimSubscription;

public final class VerificationClickListener implements DialogInterface.OnClickListener {

    public final ITelMobileDialerGUI activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ArrayList<String> methods = new ArrayList<String>();
        SIPProvider provider = SIPProvider.getInstance();
        // Method codes are compared ignoring case. w, t and v add WHATSAPP, TELEGRAM and VIBER and
        // call the matching InfoSupplier link builder with the method's number or bot; f and h
        // both add SMS; any other code is skipped. Repeated codes add repeated names, so two "w"
        // entries give WHATSAPP twice.
        for (StunInfo.NumberVerificationMethods method : provider.verificationMethods) {

            String methodName = method.methodName;
            if (methodName.equalsIgnoreCase("w")) {
                methods.add("WHATSAPP");
                InfoSupplier.buildWhatsappLink(method.numberOrBot, "START");
            } else if (methodName.equalsIgnoreCase("t")) {
                methods.add("TELEGRAM");
                InfoSupplier.buildTelegramLink(method.numberOrBot, "test");
            } else if (methodName.equalsIgnoreCase("v")) {
                methods.add("VIBER");
                InfoSupplier.buildViberLink(method.numberOrBot, "START");
            } else if (methodName.equalsIgnoreCase("f") || methodName.equalsIgnoreCase("h")) {
                methods.add("SMS");
            }
        }
        // The server URL and API key come from SIPProvider's verificationServerInfo, read at click
        // time.
        InfoSupplier.setBaseUrl(SIPProvider.getInstance().verificationServerInfo.serverUrl);
        InfoSupplier.setApiKey(SIPProvider.getInstance().verificationServerInfo.apiKey);

        String tags;
        // When verification is not needed, the suffix is empty. Otherwise it is comma-separated:
        // for one SIM it reads ANDROID,<sdk>,<model>-<brand>,<manufacturer>,<carrier>,<mcc>,<mnc>.
        if (!SIPProvider.getInstance().isNumberVerificationNeeded()) {
            tags = "";
        } else {
            ArrayList<SimSubscription> simInfos = SimInfoKt.getSimInfos(activity);
            StringBuilder builder = new StringBuilder("ANDROID");
            builder.append(",").append(Build.VERSION.SDK_INT)
                    .append(",").append(Build.MODEL)
                    .append("-").append(Build.BRAND)
                    .append(",").append(Build.MANUFACTURER)
                    .append(",");
            // With no SIM entries the flag stays false, and the comma after the manufacturer is
            // kept, so the text ends in ",<manufacturer>,".
            boolean hasSimInfo = false;
            for (SimSubscription simInfo : simInfos) {
                builder.append(simInfo.getCarrierName()).append(",")
                        .append(simInfo.getMcc()).append(",")
                        .append(simInfo.getMnc()).append(",");
                hasSimInfo = true;
            }
            // Drop the separator after the last SIM entry
            if (hasSimInfo) {
                builder.deleteCharAt(builder.length() - 1);
            }
            tags = builder.toString();
        }

        InfoSupplier.setSuffix(tags);


        // A missing "op_code" or "username" preference becomes an empty string here.
        InfoSupplier.setPrefix(activity.preferences.getString("op_code", ""));
        InfoSupplier.setClientId(activity.preferences.getString("username", ""));
        InfoSupplier.setIcon(R.drawable.icon);
        InfoSupplier.setTimeout(90);
        InfoSupplier.setChannels(methods);
        InfoSupplier.setSessionTimeout(300);

        Intent intent = new Intent(activity, NumberVerificationActivity.class);

        // The readiness check runs after every setting above has been applied, so it judges this
        // click's configuration; the launcher is given a null options argument.
        if (InfoSupplier.isReadyWithoutCall()) {
            activity.verificationLauncher.launch(intent, null);
        } else {
            Toast.makeText(activity, "Configuration Incomplete", Toast.LENGTH_LONG).show();
        }

        dialogInterface.dismiss();
    }

    public VerificationClickListener(ITelMobileDialerGUI activity) {
        this.activity = activity;
    }
}
