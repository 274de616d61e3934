/*
 * Keeps one shared TCP session to the mobile money server, reads framed replies on a background
 * thread and turns each one into parsed data plus a broadcast Intent. Callers store the host, port
 * and login with setConnectionParams, get the shared object with getInstance, then call
 * openConnection, which starts ReceiverThread; that thread loops readMessage into handleResponse
 * until a read error, an unknown message type or a cleared running flag stops it. Parsed results
 * are put in public fields such as countryList, bankList, topUpAmount, transactionResult and
 * statusList before the matching broadcast goes out, so a receiver can read them once notified.
 * Some login replies make the connection resend the login itself through MobileMoneyProtocol.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

public class MobileMoneyConnection {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static MobileMoneyConnection instance = null;
    /**
     * Static credentials that handleResponse reuses when a login reply asks for the login to be
     * sent again.
     */
    public static String loginId = "", loginPassword = "";
    private static String host = "";
    private static int port;
    /**
     * Replaced on every getInstance call, so it belongs to whichever context asked last; it is
     * dismissed on a login failure, an unknown message type or a read error.
     */
    public static ProgressDialog progressDialog;
    private Socket socket = null;
    /**
     * Also rebound on each getInstance call; every broadcast is sent through its application
     * context.
     */
    private Context context = null;
    public ArrayList<MobileMoneyCountry> countryList = null;
    public BankList bankList = null;

    /**
     * Each result field is replaced as a whole by its matching reply just before that reply's
     * broadcast is sent.
     */
    public TopUpAmountData topUpAmount = null;
    public TransactionStatus transactionResult = null;
    public ArrayList<TransactionStatus> statusList = null;
    /**
     * Loop flag for ReceiverThread: openConnection sets it, while an unknown message type or any
     * exception in the loop clears it.
     */
    private boolean running = true;
    ReceiverThread receiverThread = null;

    private MobileMoneyConnection() {

    }

    /**
     * Returns the shared object, creating it if needed, and on every call rebinds it to the
     * caller's context with a fresh ProgressDialog, even while a session is already open.
     */
    public static MobileMoneyConnection getInstance(Context context) {
        if (instance == null) {
            instance = new MobileMoneyConnection();
        }
        progressDialog = new ProgressDialog(context);
        instance.context = context;
        return instance;
    }

    /**
     * Only stores values in static fields; openConnection reads host and port from them, so they
     * should be set before connecting.
     */
    public static void setConnectionParams(String loginId, String loginPassword, String host, int port) {
        MobileMoneyConnection.loginId = loginId;
        MobileMoneyConnection.loginPassword = loginPassword;
        MobileMoneyConnection.host = host;
        MobileMoneyConnection.port = port;
    }

    /**
     * Any exception is caught and logged, including the one raised when no socket is held, so a
     * second call only logs that the connection was not closed. Closing the socket also makes a
     * read blocked in ReceiverThread throw, which ends that loop.
     */
    public void closeConnection() {
        Log.v("LogMobileMoney", "Clossing Connection " + host + " on " + port + "...");
        try {
            socket.close();
            socket = null;
            Log.v("LogMobileMoney", "Connection Closed");
        } catch (Exception e) {
            Log.v("LogMobileMoney", "Connection not Closed");
            e.printStackTrace();
        }
    }

    /**
     * Opens a fresh socket and starts a new ReceiverThread; on an IOException it only logs, so no
     * reader thread is started and the socket field is not replaced.
     */
    public void openConnection() {

        Log.v("LogMobileMoney", "Connecting to " + host + " on " + port + "...");
        try {
            // Nonces from an earlier session are cleared first, so the next login starts without
            // them.
            MobileMoneyProtocol.loginNonce = "";
            MobileMoneyProtocol.userNonce = "";
            // This is a process-wide switch for HTTP URL connections; the raw socket opened below
            // is not governed by it.
            System.setProperty("http.keepAlive", "false");
            socket = new Socket(host, port);
            // Set before the thread starts because ReceiverThread checks it on its first pass, and
            // an earlier session may have left it false.
            running = true;

            receiverThread = new ReceiverThread();
            receiverThread.start();
            Log.v("LogMobileMoney", "Connected");
        } catch (IOException e) {
            Log.v("LogMobileMoney", "Not Connected");
            e.printStackTrace();
        }

    }

    /**
     * Null before the first successful openConnection and again after closeConnection.
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * True only when the singleton exists and its socket is open and connected with neither stream
     * shut down; these flags reflect local state, so a peer that has hung up is only noticed when
     * a read fails.
     */
    public boolean isConnected() {
        if (instance != null && socket != null && !socket.isClosed() && socket.isConnected()
                && !socket.isInputShutdown() && !socket.isOutputShutdown())
            return true;
        return false;
    }

    /**
     * Reads one frame: a 4-byte header whose value at offset 2, read through
     * MobileMoneyProtocol.readShort, gives the body length, then exactly that many body bytes, and
     * returns header and body in one array. For example, a value of 20 grows the buffer to 24
     * bytes and reads 20 more. It blocks until the frame is complete, and if the stream ends first
     * readFully throws, which stops ReceiverThread.
     */
    public byte[] readMessage() throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] buf = new byte[4];
        in.readFully(buf);
        buf = Arrays.copyOf(buf, 4 + MobileMoneyProtocol.readShort(buf, 2));
        in.readFully(buf, 4, buf.length - 4);
        Log.d("LogMobileMoney", "Returnig : " + new String(buf));
        return buf;
    }

    /**
     * Dispatches one frame on the type read at offset 0 and is called from ReceiverThread. Most
     * cases skip the type, read the header length at offset 2, then walk tag-length-value entries
     * (tag, length, value) from offset 4 while the position is below that length, fill a new
     * result object and broadcast an Intent whose action names the result.
     */
    public void handleResponse(byte[] buf) {
        int pos = 0;
        int messageType = MobileMoneyProtocol.readShort(buf, pos);
        Intent i = new Intent();
        Log.i("LogMobileMoney", "Message Type: " + Integer.toHexString(messageType));
        switch (messageType) {
            case 1155: // dialer login response
                Log.v("LogMobileMoney", "processDialerLoginResponse");
                int length;
                int tagName;
                pos += 2;
                length = MobileMoneyProtocol.readShort(buf, pos);
                pos += 2;
                String response_status = null;
                // Each pass reads a tag and a length, copies the value only for known tags and
                // always skips past it; for example, an entry with tag 1153 and length 8 read at
                // position 4 moves pos to 16.
                while (pos < length) {
                    tagName = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;
                    int len = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;
                    if (tagName == 1153) {
                        MobileMoneyProtocol.loginNonce = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.i("LogMobileMoney", "login response nonce : " + MobileMoneyProtocol.loginNonce);
                    } else if (tagName == 1103) {
                        response_status = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.i("LogMobileMoney", "response status : " + response_status);
                    }
                    pos += len;
                }
                // Status 6: when TransferFragment is not active, the login is sent again and
                // nothing is broadcast; when it is active, the country list is parsed from this
                // same frame and login success is broadcast.
                if ("6".equals(response_status)) {
                    if (!TransferFragment.isActive) {
                        Log.v("LogMobileMoney", "6-if");
                        MobileMoneyProtocol.sendLoginRequest(socket, loginId, loginPassword);
                        return;
                    } else {
                        Log.v("LogMobileMoney", "6-else");
                        countryList = MobileMoneyProtocol.parseCountryList(buf);
                        i.setAction("login_success_action");
                    }
                } else if ("0".equals(response_status)) {
                    // Status 0: both nonces are dropped and the login is resent, with no
                    // broadcast.
                    MobileMoneyProtocol.loginNonce = "";
                    MobileMoneyProtocol.userNonce = "";
                    MobileMoneyProtocol.sendLoginRequest(socket, loginId, loginPassword);
                    Log.v("LogMobileMoney", "0");
                    return;
                } else if ("1".equals(response_status)) {
                    // Status 1 picks the broadcast from the screen flags: with neither set it is
                    // the country list action, with only AmountFragment set it asks for the amount
                    // request again, and with TransferFragment set it is login success with the
                    // parsed countries.
                    if (!TransferFragment.isActive && !AmountFragment.isActive) {
                        countryList = MobileMoneyProtocol.parseCountryList(buf);
                        i.setAction("counrty_list_action");
                        Log.v("LogMobileMoney", "1-if");
                    } else if (!TransferFragment.isActive && AmountFragment.isActive) {
                        i.setAction("retry_amount_request_action");
                        Log.v("LogMobileMoney", "1-else if");
                    } else {
                        countryList = MobileMoneyProtocol.parseCountryList(buf);
                        i.setAction("login_success_action");
                        Log.v("LogMobileMoney", "1-else");
                    }

                } else {
                    // Any other status ends handling with no broadcast, although a 1153 nonce met
                    // in the loop is already stored.
                    return;
                }

                context.getApplicationContext().sendBroadcast(i);
                break;

            case 522: // country list response
                // Appends to the list kept from an earlier login reply rather than replacing it.
                countryList.addAll(MobileMoneyProtocol.parseCountryList(buf));
                i.setAction("counrty_list_action");
                context.getApplicationContext().sendBroadcast(i);
                Log.v("LogMobileMoney", "COUNTRY_LIST_RESPONSE");
                break;
            // Tags 791, 795, 778 and 780 fill a new TopUpAmountData, while tag 1153 stores the
            // user nonce in MobileMoneyProtocol; topUpAmount is replaced only after the whole body
            // has been read.
            case 1159: // top-up amount response
                Log.v("LogMobileMoney", "processTopupAmountResponse");
                TopUpAmountData amountData = new TopUpAmountData();
                pos += 2;
                length = MobileMoneyProtocol.readShort(buf, pos);
                pos += 2;
                while (pos < length) {
                    tagName = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;
                    int len = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;
                    if (tagName == 791) {
                        amountData.balanceStatus = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Balance Status : " + amountData.balanceStatus);

                    } else if (tagName == 795) {
                        amountData.statusMessage = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Status Message : " + amountData.statusMessage);

                    } else if (tagName == 778) {
                        amountData.orgCost = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Org cost : " + amountData.orgCost);

                    } else if (tagName == 780) {
                        amountData.smsCost = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Sms cost : " + amountData.smsCost);
                    } else if (tagName == 1153) {
                        MobileMoneyProtocol.userNonce = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("user_nonce", " Nonce : " + MobileMoneyProtocol.userNonce);
                    }
                    pos += len;
                }
                topUpAmount = amountData;
                i.setAction("amount_action");
                context.getApplicationContext().sendBroadcast(i);
                break;

            case 1157: // bank list response
                Log.v("LogMobileMoney", "processBankTypeListResponse");
                // Banks are built in order: each 1100 entry adds a name plus a new empty sub-type
                // list, and the 611 entries after it go into that latest list, which keeps
                // bankNames and bankSubTypes index-aligned. For example, 1100 A, 611 x, 611 y,
                // 1100 B gives names [A, B] and sub-types [[x, y], []]; a 611 before any 1100 goes
                // into a list that is never stored, and 776 sets one currency for the whole list.
                BankList banks = new BankList();
                ArrayList<String> subTypes = new ArrayList<String>();
                pos += 2;
                length = MobileMoneyProtocol.readShort(buf, pos);
                pos += 2;
                while (pos < length) {
                    tagName = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;
                    int len = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;

                    if (tagName == 1100) {
                        subTypes = new ArrayList<String>();
                        String bank_name = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Operator Name : " + bank_name);
                        banks.bankNames.add(bank_name);
                        banks.bankSubTypes.add(subTypes);
                    } else if (tagName == 611) {
                        String bank_sub_type = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "TopUp Name : " + bank_sub_type);
                        subTypes.add(bank_sub_type);
                    } else if (tagName == 776) {
                        banks.currency = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Currency : " + banks.currency);
                    }
                    pos += len;
                }
                bankList = banks;
                i.setAction("bank_list_action");
                context.getApplicationContext().sendBroadcast(i);
                Log.v("LogMobileMoney", "BANK_LIST_ACTION");
                break;

            case 1161: // transaction response
                Log.v("LogMobileMoney", "processTransactionResponse");
                // A single result, so a repeated tag overwrites the earlier value in this one
                // object.
                TransactionStatus result = new TransactionStatus();
                pos += 2;
                length = MobileMoneyProtocol.readShort(buf, pos);
                pos += 2;
                while (pos < length) {
                    tagName = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;
                    int len = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;

                    if (tagName == 1165) {
                        result.transactionId = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Transaction ID : " + result.transactionId);
                    } else if (tagName == 791) {
                        result.statusId = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Status id : " + result.statusId);
                    } else if (tagName == 795) {
                        result.statusMessage = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Status Message : " + result.statusMessage);
                    }
                    pos += len;
                }
                transactionResult = result;
                i.setAction("money_transfer_action");
                context.getApplicationContext().sendBroadcast(i);
                Log.v("LogMobileMoney", "MONEY_TRANSFER_RESPONSE");
                break;

            case 526: // transaction status response
                Log.v("LogMobileMoney", "processCheckTransactionStatusResponse");

                int len;
                ArrayList<TransactionStatus> statusList = new ArrayList<TransactionStatus>();
                // Tag 1165 starts a new record, 791 sets its status id, and 795 sets its message
                // and appends the record, so a record is listed only once its 795 arrives, and
                // entries before the first 1165 fill this initial object.
                TransactionStatus status = new TransactionStatus();

                pos += 2;
                length = MobileMoneyProtocol.readShort(buf, pos);
                pos += 2;
                while (pos < length) {
                    tagName = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;
                    len = MobileMoneyProtocol.readShort(buf, pos);
                    pos += 2;

                    if (tagName == 1165) {
                        status = new TransactionStatus();
                        status.transactionId = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Top up ID : " + status.transactionId);
                    } else if (tagName == 791) {
                        status.statusId = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Status id : " + status.statusId);
                    } else if (tagName == 795) {
                        status.statusMessage = new String(MobileMoneyProtocol.readBytes(buf, pos, len));
                        Log.v("LogMobileMoney", "Status Message : " + status.statusMessage);
                        statusList.add(status);
                    }
                    pos += len;
                }
                // The explicit field reference is needed because the local list of the same name
                // shadows it.
                this.statusList = statusList;
                i.setAction("check_status_action");
                context.getApplicationContext().sendBroadcast(i);
                Log.v("LogMobileMoney", "CHECK_STATUS_RESPONSE");
                break;

            // Login rejected: the progress dialog is closed and the failure is broadcast, but the
            // socket stays open.
            case 514: // login failed
                progressDialog.dismiss();
                i.setAction("login_failed_action");
                context.getApplicationContext().sendBroadcast(i);
                break;

            // An unknown type stops the reader loop after this frame, closes the socket and
            // dismisses the dialog, with no broadcast.
            default:
                Log.d("LogMobileMoney", Integer.toHexString(messageType));
                running = false;
                closeConnection();
                progressDialog.dismiss();
                break;
        }
    }

    /**
     * Background reader started by each openConnection: it blocks in readMessage and handles each
     * frame on this same thread. Any exception, including one thrown while handling a frame,
     * clears running, closes the socket and dismisses the progress dialog if it is showing.
     */
    private class ReceiverThread extends Thread {
        public void run() {
            // Both conditions are checked again before each read, so clearing running or closing
            // the socket ends the loop at the next pass.
            while (running && isConnected()) {
                try {
                    byte[] bytes;
                    Log.d("LogMobileMoney", "waiting");
                    bytes = instance.readMessage();
                    handleResponse(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                    running = false;
                    closeConnection();
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;
                }
            }
        }
    }
}
