/*
 * Runs on each network change for DialerService: it restarts the service's SIP provider, then may
 * start a domain lookup or share logs. These choices go by DialerService's static connectionState
 * rather than the passed value.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.protocol.domain.DomainLookupTask;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.NetworkLogSharingManager;
import com.elvalio.itelmobiledialer.util.AppConfig;

public final class ConnectivityListener implements NetworkMonitor.Listener {
    public final DialerService service;

    public ConnectivityListener(DialerService service) {
        this.service = service;
    }

    @Override
    public final void onNetworkChanged(int connectionState) {
        service.restartSipProvider();
        // shareLogs is called only for states 104 or 107. If it returns false, a lookup thread
        // starts when getSampleValue() % 10 is odd: 23 gives 3 and starts it, while 24 gives 4 and
        // does not.
        if ((DialerService.connectionState == 104 || DialerService.connectionState == 107) && !NetworkLogSharingManager.shareLogs()) {
            int i = AppConfig.getSampleValue() % 10;
            if (i == 1 || i == 3 || i == 5 || i == 7 || i == 9) {
                (new Thread(new DomainLookupTask())).start();
            }
        }

        if (SIPProvider.isLogSharingEnabled() && (DialerService.connectionState == 102 || DialerService.connectionState == 103 || DialerService.connectionState == 105 || DialerService.connectionState == 106)) {
            NetworkLogSharingManager.shareLogs();
        }

    }
}
