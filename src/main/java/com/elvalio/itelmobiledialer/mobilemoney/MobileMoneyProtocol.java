package com.elvalio.itelmobiledialer.mobilemoney;

import android.util.Log;

import com.elvalio.itelmobiledialer.topup.TopUpMessage;
import com.elvalio.itelmobiledialer.topup.TopUpUtil;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reading and login for the mobile-money protocol, which has the top-up framing: [type u16][length u16]
 * then TLVs [tag u16][length u16][value], big-endian.
 */
class MobileMoneyProtocol {
    /** Nonce of the login response (tag 1153); requests prove the password with it. */
    static String loginNonce = "";
    /** Nonce of the amount response (tag 1153); the transaction request proves the password with it. */
    static String userNonce = "";

    static int readShort(byte[] data, int offset) {
        return TopUpMessage.readShort(data, offset);
    }

    static byte[] readBytes(byte[] data, int offset, int length) {
        // Copies length bytes starting at offset. For example, offset 6 and length 3 give bytes 6
        // to 8.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * Login request 1154: tag 769 login id, tag 770 the MD5 hex of loginNonce + id + password. The
     * first one goes with an empty nonce; the server answers with status 6 and a nonce, and the login
     * is sent again with it.
     */
    static void sendLoginRequest(Socket socket, String id, String password) {
        Log.v("LogMobileMoney", "sendLoginRequest");
        TopUpMessage message = new TopUpMessage(1154);
        message.init();
        message.addString(769, id);
        // loginNonce is read when the request is sent, so the second login uses the nonce stored
        // from the status-6 answer.
        message.addString(770, TopUpUtil.hashCredentials(loginNonce + id + password));
        try {
            socket.getOutputStream().write(TopUpMessage.encode(message.toBytes()));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LogMobileMoney", "while writing socket closed!!");
        }
    }

    /** The countries of a login response or country list: tag 775, a u16 id followed by the name. */
    static ArrayList<MobileMoneyCountry> parseCountryList(byte[] message) {
        ArrayList<MobileMoneyCountry> countries = new ArrayList<MobileMoneyCountry>();
        // Bytes 2-3 hold the body length, and the TLVs start after the 4-byte header. For example,
        // a body length of 20 gives end 24.
        int end = 4 + readShort(message, 2);
        int pos = 4;
        // Stops when fewer than 4 bytes are left for a tag header.
        while (pos + 4 <= end) {
            int tag = readShort(message, pos);
            int len = readShort(message, pos + 2);
            pos += 4;
            if (tag == 775) {
                countries.add(new MobileMoneyCountry(readShort(message, pos),
                        new String(readBytes(message, pos + 2, len - 2))));
            }
            // Every tag, matched or not, is skipped by its length.
            pos += len;
        }
        return countries;
    }
}
