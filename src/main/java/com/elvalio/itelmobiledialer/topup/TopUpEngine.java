/*
 * Keeps one shared socket connection to a top-up server and turns its replies into data for the
 * rest of the package. connect opens the socket and starts a reader thread that loops readMessage
 * then handleMessage until running is cleared or the socket stops being connected. Each reply is a
 * 2-byte type, a 2-byte length and a body of tag, length and value entries. handleMessage parses
 * the body by type, stores the result in a public field, then sends a broadcast so screens know to
 * read that field. The static credentials and endpoint set by configure serve both for connecting
 * and for the credential hashes that requests carry.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * At most one instance exists, because the constructor is private and only getInstance calls it.
 */
public class TopUpEngine {

    /**
     * Every credential hash in this package is built from nonce + loginId + loginKey, in that
     * order.
     */
    public static String loginId = "";
    public static String loginKey = "";
    /**
     * Shared by all callers. getInstance replaces it with a fresh dialog for the calling context,
     * and the listeners replace it again in onPreExecute. Login failure, unknown types and read
     * errors dismiss whichever one is current.
     */
    public static ProgressDialog progressDialog;

    private static TopUpEngine instance;
    /**
     * Endpoint read by connect and the log lines; set only by configure.
     */
    private static String host = "";
    private static int port;
    /**
     * Latest server nonce, taken from the login challenge or the country list response and used in
     * the engine's own credential hashes.
     */
    public String nonce = null;
    /**
     * Parse results. handleMessage replaces each one whole before sending the matching broadcast,
     * so a receiver finds the new value.
     */
    public ArrayList<TopUpStatus> statusList = null;
    public CountryList countryList = null;
    public OperatorList operatorList = null;
    public TopUpAmount amountResult = null;
    public TopUpStatus topUpStatus = null;

    ReaderThread readerThread = null;
    private Socket socket = null;
    /**
     * Loop flag for the reader thread. connect sets it; closeConnection, unknown message types and
     * read errors clear it.
     */
    private boolean running = true;
    /**
     * Context from the latest getInstance call; its application context sends every broadcast.
     */
    private Context context = null;

    private TopUpEngine() {
    }

    public static TopUpEngine getInstance(Context ctx) {
        if (instance == null) {
            instance = new TopUpEngine();
        }
        // Runs on every call, not just the first, so the dialog and context always belong to the
        // most recent caller. progressDialog is null until getInstance has run once.
        progressDialog = new ProgressDialog(ctx);
        instance.context = ctx;
        return instance;
    }

    /**
     * Must run before connect, which reads host and port, and before any credential hash. It does
     * not affect an already open socket.
     */
    public static void configure(String id, String key, String ip, int portNumber) {
        loginId = id;
        loginKey = key;
        host = ip;
        port = portNumber;
    }

    public void closeConnection() {
        // A null or already closed socket only logs a warning, so repeated calls do nothing. The
        // reader thread's error path relies on this after a close.
        if (socket != null && !socket.isClosed()) {
            Log.i("TopUpEngine", "Clossing Connection " + host + " on " + port + "...");
            try {
                // Clearing running stops the reader loop. Interrupting does not unblock a blocking
                // socket read, but closing the socket makes that read throw, which moves the
                // reader into its catch block.
                running = false;
                readerThread.interrupt();
                socket.close();
                // Nulling the socket makes isConnected false and lets the next connect open a
                // fresh one.
                socket = null;
                Log.v("TopUpEngine", "Connection Closed");
            } catch (Exception e) {
                Log.e("TopUpEngine", "Connection not Closed");
                e.printStackTrace();
            }
        } else {
            Log.w("TopUpEngine", "Connection already closed.. Nothing to do..");
        }
    }

    public void connect() {
        try {
            // Does nothing when already connected, so callers can call connect before every
            // request.
            if (isConnected()) {
                Log.w("TopUpEngine", "Already connected.. Doing nothing..");
            } else {
                Log.i("TopUpEngine", "Connecting to " + host + " on " + port + "...");
                // Blocking name lookup and TCP setup; the shown callers run it inside
                // AsyncTask.doInBackground.
                socket = new Socket(host, port);
                // Must be set before the thread starts, or a false left by an earlier
                // closeConnection would end the new loop at once.
                running = true;
                readerThread = new ReaderThread();
                readerThread.start();
                Log.v("TopUpEngine", "Connected");
            }
        } catch (IOException e) {
            Log.e("TopUpEngine", "Not Connected");
            e.printStackTrace();
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public boolean isConnected() {
        // Socket.isConnected stays true after a close, which is why isClosed and both shutdown
        // flags are checked as well.
        if (instance == null || socket == null || socket.isClosed() || !socket.isConnected() || socket.isInputShutdown() || socket.isOutputShutdown()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * InputStream.read may return fewer bytes than asked, so this loops until exactly len bytes
     * fill buf from off. For example, len 4 arriving as 3 then 1 takes two reads. A return of -1
     * means the stream ended and becomes an EOFException, which ends the reader loop.
     */
    private static void readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int n = 0;
        while (n < len) {
            int r = in.read(buf, off + n, len - n);
            if (r < 0) {
                throw new EOFException("Connection closed while reading message");
            }
            n += r;
        }
    }

    /**
     * Blocks until one whole framed reply has arrived and returns header and body joined, so
     * offsets in handleMessage count from the type field. For example, a length of 10 yields a
     * 14-byte array with the body at offsets 4 to 13.
     */
    public byte[] readMessage() throws IOException {
        InputStream in = socket.getInputStream();
        byte[] type_bytes = new byte[2];
        readFully(in, type_bytes, 0, 2);
        Log.d("TopUpEngine", "ReadData: Type : " + TopUpMessage.readShort(type_bytes, 0));

        byte[] length_bytes = new byte[2];
        readFully(in, length_bytes, 0, 2);


        int total_len = TopUpMessage.readShort(length_bytes, 0);
        // A negative length ends the read with IOException instead of being used as an array size.
        if (total_len < 0) {
            throw new IOException("Invalid message length: " + total_len);
        }
        byte[] buffer = new byte[total_len];
        readFully(in, buffer, 0, total_len);


        byte[] message = new byte[4 + total_len];
        System.arraycopy(type_bytes, 0, message, 0, 2);
        System.arraycopy(length_bytes, 0, message, 2, 2);
        System.arraycopy(buffer, 0, message, 4, buffer.length);
        Log.d("TopUpEngine", "ReadData: Returnig : " + new String(message));
        return message;
    }

    /**
     * Runs on the reader thread and dispatches on the type at offset 0. Each known type walks the
     * body from offset 4, moving start past the 4-byte tag and length, then past the value.
     * Unknown tags are skipped.
     */
    public void handleMessage(final byte[] inp) {
        int type = TopUpMessage.readShort(inp, 0);
        Intent intent = new Intent();
        Log.i("TopUpEngine", "Message Type: " + Integer.toHexString(type));
        switch (type) {
        // Login failure returns after the LOGIN_FAILED broadcast without closing anything, so the
        // reader keeps waiting for more replies.
        case 0x0202: {
                progressDialog.dismiss();
                Log.i("TopUpEngine", "Login Failed");
                intent.setAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
                context.getApplicationContext().sendBroadcast(intent);
                Log.i("TopUpEngine", "Login Failed broadcast Message Sent");
                return;
            }
        // The value under tag 0x0302 becomes the nonce; if the tag repeats, the last one wins.
        case 0x010F: {
                Log.v("TopUpEngine", "processLoginChallengeRequest");
                int start = 4;
                String challengeNonce = "";
                int tag;
                int valueLength;
                int length = TopUpMessage.readShort(inp, 2);

                while (start < length) {
                    tag = TopUpMessage.readShort(inp, start);
                    start += 2;
                    valueLength = TopUpMessage.readShort(inp, start);
                    start += 2;

                    if (tag == 0x0302) {
                        challengeNonce = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Password : " + challengeNonce);
                    }
                    start += valueLength;
                }
                nonce = challengeNonce;
                Log.i("TopUpEngine", "Login challenge password: " + nonce);
                Socket challengeSocket = socket;
                // The type 527 reply carries only the new hash, under tag 770. A failed write is
                // just logged and the connection is left as it is.
                String response = TopUpUtil.hashCredentials(nonce + loginId + loginKey);
                Log.v("TopUpEngine", "sendLoginChallengeResponse ");
                TopUpMessage message = new TopUpMessage(527);
                message.init();
                message.addString(770, response);
                try {
                    challengeSocket.getOutputStream().write(TopUpMessage.encode(message.toBytes()));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TopUpEngine", "while writing socket closed!!");
                }
                break;
            }
            
        // Tag 0x0302 sets the list's nonce. Each 0x0307 entry is a 2-byte id followed by the name
        // in the remaining valueLength - 2 bytes; for example, valueLength 7 gives an id and a
        // 5-byte name. Countries keep arrival order, and OperatorSelectListener indexes them by
        // selected position.
        case 0x020A: {
                Log.v("TopUpEngine", "processTopupCountryListResponse");
                int start = 4;
                int tag;
                int valueLength;
                int length = TopUpMessage.readShort(inp, 2);
                CountryList country_list_data = new CountryList();

                while (start < length) {
                    tag = TopUpMessage.readShort(inp, start);
                    start += 2;
                    valueLength = TopUpMessage.readShort(inp, start);
                    start += 2;

                    if (tag == 0x0302) {
                        country_list_data.nonce = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.i("TopUpEngine", "Password : " + country_list_data.nonce);
                    } else if (tag == 0x0307) {
                        int tempId = TopUpMessage.readShort(inp, start);
                        String tempName = new String(TopUpUtil.subArray(inp, start + 2, valueLength - 2));
                        Log.i("TopUpEngine", "Country id : " + tempId + " <-> Country Name : " + tempName);
                        country_list_data.countries.add(new IdNamePair(tempId, tempName));
                    }
                    start += valueLength;
                }
                countryList = country_list_data;
                // The engine-wide nonce is replaced as well, so the engine's hashes and the
                // listeners' hashes use the same value.
                nonce = country_list_data.nonce;
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            }
        // Each 0x0304 entry starts an operator and a new, empty top-up list, appended together so
        // operators and topUpLists stay index-aligned. Each 0x0313 entry joins the most recent
        // operator's list. For example, A, x, y, B, z gives operators [A, B] and topUpLists [[x,
        // y], [z]]. 0x0313 entries before any operator go into a list that is never stored.
        case 0x020B: {
                Log.v("TopUpEngine", "processTopupOperatorListResponse");
                int start = 4;
                int tag;
                int valueLength;
                int length = TopUpMessage.readShort(inp, 2);
                OperatorList oper_list_data = new OperatorList();
                ArrayList<IdNamePair> top_up_types = new ArrayList<IdNamePair>();

                while (start < length) {
                    tag = TopUpMessage.readShort(inp, start);
                    start += 2;
                    valueLength = TopUpMessage.readShort(inp, start);
                    start += 2;

                    if (tag == 0x0308) {
                        oper_list_data.currency = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Currency : " + oper_list_data.currency);
                    } else if (tag == 0x0304) {
                        top_up_types = new ArrayList<IdNamePair>();
                        int tempId = TopUpMessage.readShort(inp, start);
                        String tempName = new String(TopUpUtil.subArray(inp, start + 2, valueLength - 2));
                        Log.v("TopUpEngine", "Operator Name : " + tempName);
                        oper_list_data.operators.add(new IdNamePair(tempId, tempName));
                        oper_list_data.topUpLists.add(top_up_types);
                    } else if (tag == 0x0313) {
                        int tempId = TopUpMessage.readShort(inp, start);
                        String tempName = new String(TopUpUtil.subArray(inp, start + 2, valueLength - 2));
                        Log.v("TopUpEngine", "TopUp Name : " + tempName);
                        top_up_types.add(new IdNamePair(tempId, tempName));
                    }
                    start += valueLength;
                }
                operatorList = oper_list_data;
 
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            }
        // Fields are filled by tag, and a repeated tag keeps its last value. The result replaces
        // amountResult before the TOP_UP_AMOUNT broadcast.
        case 0x020C: {
                Log.v("TopUpEngine", "processTopupAmountResponse");
                int start = 4;
                int tag;
                int valueLength;
                int length = TopUpMessage.readShort(inp, 2);
                TopUpAmount amount_data = new TopUpAmount();

                while (start < length) {
                    tag = TopUpMessage.readShort(inp, start);
                    start += 2;
                    valueLength = TopUpMessage.readShort(inp, start);
                    start += 2;

                    if (tag == 0x0320) {
                        amount_data.balanceStatus = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Balance Status : " + amount_data.balanceStatus);
                    } else if (tag == 0x031B) {
                        amount_data.statusMessage = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Status Message : " + amount_data.statusMessage);
                    } else if (tag == 0x030A) {
                        amount_data.orgCost = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Org cost : " + amount_data.orgCost);
                    } else if (tag == 0x0306) {
                        amount_data.topUpAmount = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Top up Amount : " + amount_data.topUpAmount);
                    } else if (tag == 0x0324) {
                        amount_data.systemCurrency = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "System Currency : " + amount_data.systemCurrency);
                    }
                    start += valueLength;

                }
                amountResult = amount_data;
  
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            }
        // After the TOP_UP broadcast, if still connected, TopUpUtil.sendDialerTopupRequest is
        // called with the login id and hashed credentials, and the connection is closed.
        // closeConnection clears running and nulls the socket, so the reader loop then exits
        // normally, skipping its error path's dialog dismissal.
        case 0x020D: {
                Log.v("TopUpEngine", "processDialerTopupResponse");
                int start = 4;
                int tag;
                int valueLength;
                int length = TopUpMessage.readShort(inp, 2);
                TopUpStatus status = new TopUpStatus();

                while (start < length) {
                    tag = TopUpMessage.readShort(inp, start);
                    start += 2;
                    valueLength = TopUpMessage.readShort(inp, start);
                    start += 2;

                    if (tag == 0x0310) {
                        status.topUpId = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Top up ID : " + status.topUpId);
                    } else if (tag == 0x0317) {
                        status.statusId = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Status id : " + status.statusId);
                    } else if (tag == 0x031E) {
                        status.statusType = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Status Type : " + status.statusType);
                    } else if (tag == 0x031B) {
                        status.statusMessage = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Status Message : " + status.statusMessage);
                    }
                    start += valueLength;
                }
                topUpStatus = status;

                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP");
                context.getApplicationContext().sendBroadcast(intent);
                if (isConnected()) {
                    TopUpUtil.sendDialerTopupRequest(socket, loginId,
                            TopUpUtil.hashCredentials(nonce + loginId + loginKey));
                }
                closeConnection();

                return;
            }
        // Each 0x0310 starts a new item, 0x0317 and 0x031E fill it, and 0x031B both fills and
        // appends it. So an item is listed only once its 0x031B tag arrives: for example, id 1,
        // message, id 2 gives one item. A 0x031B before any 0x0310 appends the initial item.
        case 0x020E: {
                Log.v("TopUpEngine", "processCheckTopupStatusResponse");
                int start = 4;
                int tag;
                int valueLength;
                int length = TopUpMessage.readShort(inp, 2);
                ArrayList<TopUpStatus> temp_list = new ArrayList<TopUpStatus>();
                TopUpStatus status_list_item = new TopUpStatus();

                while (start < length) {
                    tag = TopUpMessage.readShort(inp, start);
                    start += 2;
                    valueLength = TopUpMessage.readShort(inp, start);
                    start += 2;

                    if (tag == 0x0310) {
                        status_list_item = new TopUpStatus();
                        status_list_item.topUpId = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Top up ID : " + status_list_item.topUpId);
                    } else if (tag == 0x0317) {
                        status_list_item.statusId = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Status id : " + status_list_item.statusId);
                    } else if (tag == 0x031E) {
                        status_list_item.statusType = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Status Type : " + status_list_item.statusType);
                    } else if (tag == 0x031B) {
                        status_list_item.statusMessage = new String(TopUpUtil.subArray(inp, start, valueLength));
                        Log.v("TopUpEngine", "Status Message : " + status_list_item.statusMessage);
                        temp_list.add(status_list_item);
                    }
                    start += valueLength;
                }
                statusList = temp_list;
                intent.setAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");
                context.getApplicationContext().sendBroadcast(intent);
                break;
            }
        // Any other type ends the session the same way a top-up result does, and also dismisses
        // the dialog.
        default:
            Log.w("TopUpEngine", "Unknown Response : " + Integer.toHexString(type));
            running = false;
            if (isConnected()) {
                TopUpUtil.sendDialerTopupRequest(socket, loginId,
                        TopUpUtil.hashCredentials(nonce + loginId + loginKey));
            }
            closeConnection();
            progressDialog.dismiss();
        }
    }

    /**
     * Reads and handles replies one at a time, so a slow handleMessage delays the next read.
     */
    private class ReaderThread extends Thread {
        public ReaderThread() {
        }

        @Override
        public void run() {
            try {
                // Checked before each read, so a closeConnection made inside handleMessage ends
                // the loop at the next check.
                while (running && isConnected()) {
                    Log.d("TopUpEngine", "waiting");
                    // instance is the enclosing engine, since the private constructor is only
                    // called by getInstance.
                    final byte[] buf = instance.readMessage();
                    handleMessage(buf);
                }
            } catch (Exception e) {
                e.printStackTrace();
                running = false;
                if (isConnected()) {
                    TopUpUtil.sendDialerTopupRequest(socket, loginId,
                            TopUpUtil.hashCredentials(nonce + loginId
                                    + loginKey));
                }
                closeConnection();
                progressDialog.dismiss();
            }
        }
    }
}
