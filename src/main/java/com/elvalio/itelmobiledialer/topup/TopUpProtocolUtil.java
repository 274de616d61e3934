package com.elvalio.itelmobiledialer.topup;

/**
 * Reads the numbers of the binary protocol that the top-up and mobile-money servers share.
 */
public class TopUpProtocolUtil {

    public static int readShort(byte[] data, int offset) {
        return TopUpMessage.readShort(data, offset);
    }
}
