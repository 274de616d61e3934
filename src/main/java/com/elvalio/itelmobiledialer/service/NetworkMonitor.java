package com.elvalio.itelmobiledialer.service;

/**
 * What DialerService tells when the network changes. The result passed on is the connection state
 * (DialerService.connectionState).
 */
public final class NetworkMonitor {

    public interface Listener {
        void onNetworkChanged(int result);
    }

    private NetworkMonitor() {
    }

    /** The network's id, the suffix of its STUN info file; 0 means none. */
    public static int getNetworkId(int result) {
        return ConnectionStateUtil.toIndex(result);
    }
}
