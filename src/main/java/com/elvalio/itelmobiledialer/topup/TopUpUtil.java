package com.elvalio.itelmobiledialer.topup;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.net.Socket;
import java.util.Arrays;

public class TopUpUtil {

    public static byte[] subArray(byte[] data, int offset, int length) {
        // Reading past the end pads with zeros. A negative length throws.
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    /** The MD5 of the text as lower-case hex; the text is nonce + login id + login key. */
    public static String hashCredentials(String credentials) {
        // Nonce "abc", id "12" and key "k" hash the text "abc12k".
        return SIPProvider.md5(credentials);
    }

    /**
     * Asks the server to carry out the top-up it last quoted (0x020C) to this user; the server
     * answers with 0x020D. False if the request could not be written.
     */
    public static boolean sendDialerTopupRequest(Socket socket, String id, String hash) {
        Log.v("TopUpEngine", "sendDialerTopupRequest ");
        TopUpMessage message = new TopUpMessage(269);
        message.init();
        message.addString(769, id);
        message.addString(770, hash);
        try {
            // encode runs on the finished bytes, so the length covers both TLVs.
            socket.getOutputStream().write(TopUpMessage.encode(message.toBytes()));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TopUpEngine", "while writing socket closed!!");
            return false;
        }
    }
}
