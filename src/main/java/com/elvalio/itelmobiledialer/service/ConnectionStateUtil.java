package com.elvalio.itelmobiledialer.service;

/**
 * Maps DialerService.connectionState to the index that names a network's STUN info file.
 */
public final class ConnectionStateUtil {

    private ConnectionStateUtil() {
    }

    /**
     * The known network states 100 to 107 give 1 to 8; any other state gives 0, which means the
     * file name has no suffix.
     */
    public static int toIndex(int connectionState) {
        // State 100 gives 1 and 107 gives 8; 99, 108 or a negative state give 0.
        if (connectionState >= 100 && connectionState <= 107)
            return connectionState - 99;
        return 0;
    }
}
