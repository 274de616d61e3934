/*
 * Refreshes DialerService's SIP registration while SIPProvider.active is set, first restarting the
 * provider when the service has none; any exception is printed and dropped.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class ProviderRefreshTask implements Runnable {
    public final DialerService.NetworkReceiver receiver;

    public ProviderRefreshTask(DialerService.NetworkReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        try {
            if (SIPProvider.active) {
                if (receiver.service.sipProvider == null) {
                    receiver.service.restartSipProvider();
                }

                // Read again because the restart may have set the field; a provider that is still
                // null skips the refresh.
                SIPProvider provider = receiver.service.sipProvider;
                if (provider != null) {
                    provider.refreshRegistration();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
