package com.elvalio.itelmobiledialer.service;

/**
 * What DialerService tells when the network changes: the connection state
 * (DialerService.connectionState).
 */
public final class NetworkMonitor {

    public interface Listener {
        void onNetworkChanged(int connectionState);
    }

    private NetworkMonitor() {
    }

    /** The network's id, the suffix of its STUN info file; 0 means none. */
    public static int getNetworkId(int connectionState) {
        // State 103 gives id 4; a state outside 100 to 107 gives 0.
        return ConnectionStateUtil.toIndex(connectionState);
    }
}
