package com.elvalio.itelmobiledialer.util;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Shares the network the app is on with the operator's analytics, when the operator asks for it.
 */
public class NetworkLogSharingManager {

    /**
     * Refreshes the network-type property and logs a "network_log" event (which carries the
     * network type, versions and opcode). Returns whether it was shared; false when the operator's
     * settings turn log sharing off.
     */
    public static boolean shareLogs() {
        // Checked first, so nothing is refreshed or logged while sharing is off.
        if (!SIPProvider.isLogSharingEnabled()) {
            return false;
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(DialerService.appContext);
        // Refreshed before logging, so the event carries the current network type.
        analyticsTracker.updateNetworkType();
        analyticsTracker.logEvent("network_log");
        return true;
    }
}
