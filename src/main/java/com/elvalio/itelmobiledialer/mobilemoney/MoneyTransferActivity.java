/*
 * Drives the transfer screens from broadcasts. Each request goes out on a background AsyncTask
 * that writes one framed message to the shared connection's socket. Each answer comes back as a
 * broadcast action, which moneyReceiver turns into a fragment change or a dialog. onCreate reads
 * the stored credentials and the SIP socket's address, registers the receiver and starts
 * ConnectionTask, which opens the socket if needed and logs in. The connection, the
 * transactionInProgress flag and the progress dialog are static, so every instance and the
 * fragments share them.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.TopUpMessage;
import com.elvalio.itelmobiledialer.topup.TopUpUtil;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.net.Socket;

/**
 * Sends money to an account at a bank of another country over MobileMoneyConnection, on the SIP
 * server's address with the dialer's account. TransferFragment takes the order, RetryAmountFragment
 * shows the server's quote and carries the transfer out after the user's password.
 *
 * Requests (framed like TopUpMessage; 769 = login id, 770 = MD5 hex of nonce + id + password):
 * 1154 login (MobileMoneyProtocol), 1156 bank list (799 country id), 1158 amount (799 country id,
 * 1100 bank, 611 account type, 1101 recipient account, 774 amount), 1160 transfer of the quoted
 * amount (770 made with the amount response's nonce), 270 status of the user's transfers.
 */
public class MoneyTransferActivity extends FragmentActivity {
    /**
     * Set from getInstance in each onCreate. The fragments read the country list, bank list, quote
     * and results through it, and the tasks write through its socket.
     */
    static MobileMoneyConnection connection;
    /**
     * While true the back button does nothing. The money_transfer_action broadcast clears it.
     */
    static boolean transactionInProgress = false;

    /**
     * Created on the main thread in onCreate, so background tasks can post dialogs and toasts
     * through it.
     */
    Handler handler;
    private TransferFragment transferFragment;
    private RetryAmountFragment retryAmountFragment;
    /** The last amount request, sent again when a new login asks for it. */
    private String[] amountRequest;

    private final BroadcastReceiver moneyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed first for every action, because each broadcast answers a request that put
            // up this dialog.
            MobileMoneyConnection.progressDialog.dismiss();
            String action = intent.getAction();
            if ("counrty_list_action".equals(action)) {
                // If the order screen is already showing, only its country spinner is refilled.
                // Otherwise the fragment is put in with no back-stack entry, so it is the bottom
                // screen, and its onCreateView fills the spinner.
                if (TransferFragment.isActive) {
                    transferFragment.showCountries();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.money_fragment_container, transferFragment).commit();
                }
            } else if ("retry_amount_request_action".equals(action)) {
                // Sends the saved order again, field for field. A SendTask is used, so the
                // progress dialog shows again until the new quote arrives.
                new SendTask(MoneyTransferActivity.this).execute(amountRequest);
            } else if ("bank_list_action".equals(action)) {
                transferFragment.showBanks();
            } else if ("amount_action".equals(action)) {
                // AmountFragment.isActive is static and RetryAmountFragment is a subclass, so the
                // flag is true while the quote screen is resumed; then only its text is refreshed.
                // Otherwise the quote screen replaces the order screen with a back-stack entry, so
                // back returns to the order.
                if (AmountFragment.isActive) {
                    retryAmountFragment.showQuote();
                } else {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.money_fragment_container, retryAmountFragment)
                            .addToBackStack(null).commit();
                }
            } else if ("money_transfer_action".equals(action)) {
                // The fragment's static dialog may never have been created, so it is checked
                // before dismissing.
                if (RetryAmountFragment.progressDialog != null) {
                    RetryAmountFragment.progressDialog.dismiss();
                }
                // Cleared before the result dialog appears, so back works again.
                transactionInProgress = false;
                showAlertDialog(MoneyTransferActivity.this, connection.transactionResult.statusMessage);
            } else if ("check_status_action".equals(action)) {
                StringBuilder statuses = new StringBuilder();
                // One line per transfer in the form id: message. An empty list gives an empty
                // message.
                for (TransactionStatus status : connection.statusList) {
                    statuses.append(status.transactionId).append(": ").append(status.statusMessage).append('\n');
                }
                new AlertDialog.Builder(MoneyTransferActivity.this)
                        .setMessage(statuses.toString())
                        .setPositiveButton(R.string.ok, new ConfirmDialogClickListener(MoneyTransferActivity.this, false))
                        .show();
            } else if ("login_failed_action".equals(action)) {
                showAlertDialog(MoneyTransferActivity.this, getString(R.string.money_login_failed));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any fragment is placed into money_fragment_container.
        setContentView(R.layout.activity_money_transfer);
        handler = new Handler();
        transferFragment = new TransferFragment();
        retryAmountFragment = new RetryAmountFragment();
        connection = MobileMoneyConnection.getInstance(this);
        SharedPreferences prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        // If the SIP socket or its address is missing, the exception is only printed and setup
        // goes on, so ConnectionTask still runs.
        try {
            MobileMoneyConnection.setConnectionParams(prefs.getString("username", ""), prefs.getString("password", ""),
                    SIPProvider.sipSocket.getAddress().getHostAddress(), SIPProvider.sipSocket.getPort());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // login_success_action is registered as well. onReceive has no branch for it, so it only
        // dismisses the progress dialog.
        IntentFilter filter = new IntentFilter();
        filter.addAction("counrty_list_action");
        filter.addAction("login_success_action");
        filter.addAction("retry_amount_request_action");
        filter.addAction("bank_list_action");
        filter.addAction("amount_action");
        filter.addAction("money_transfer_action");
        filter.addAction("check_status_action");
        filter.addAction("login_failed_action");
        // The export flag exists from Android 13. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(moneyReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(moneyReceiver, filter);
        }
        // Connects and logs in at once. The country list arrives later as a broadcast.
        new ConnectionTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate. The socket is not closed here; only finishTransfer
        // closes it.
        unregisterReceiver(moneyReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a transfer waits for its result, so this activity is still alive
        // when money_transfer_action arrives.
        if (!transactionInProgress) {
            super.onBackPressed();
        }
    }

    /** A message whose OK button ends the transfer screen. */
    static void showAlertDialog(Context context, String message) {
        // Not cancelable, so OK is the only way out. The context is cast to MoneyTransferActivity,
        // so callers must pass this activity.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new ConfirmDialogClickListener((MoneyTransferActivity) context, true))
                .show();
    }

    void finishTransfer() {
        // Closes the shared socket before finishing, so the static connection does not stay open
        // after the screen ends.
        connection.closeConnection();
        finish();
    }

    void reconnect() {
        // Runs ConnectionTask again. It reuses a live socket and only logs in anew.
        new ConnectionTask(this).execute();
    }

    /** Asks for a quote: country id, bank, account type, recipient account, amount. */
    void requestAmount(String... request) {
        // Saved so that retry_amount_request_action can send the same five values again.
        amountRequest = request;
        new SendTask(this).execute(request);
    }

    void requestBankList(int countryId) {
        // The country id is boxed to Integer for the task's varargs.
        new RequestTask(this).execute(countryId);
    }

    void requestStatus() {
        new UpdateTask(this).execute();
    }

    /**
     * Called from background threads. Write errors reach the calling task as exceptions, and the
     * task reports them.
     */
    static void send(TopUpMessage message) throws Exception {
        Socket socket = connection.getSocket();
        socket.getOutputStream().write(TopUpMessage.encode(message.toBytes()));
    }

    static TopUpMessage newRequest(int type) {
        // Every request except the transfer is proven with the login nonce.
        return newRequest(type, MobileMoneyProtocol.loginNonce);
    }

    /** A request proven with the nonce: 769 login id, 770 the hash of nonce + id + password. */
    static TopUpMessage newRequest(int type, String nonce) {
        // The proof is recomputed for each request from the nonce passed in. A message built
        // before a new login therefore carries the old nonce's hash.
        TopUpMessage message = new TopUpMessage(type);
        message.init();
        message.addString(769, MobileMoneyConnection.loginId);
        message.addString(770, TopUpUtil.hashCredentials(nonce
                + MobileMoneyConnection.loginId + MobileMoneyConnection.loginPassword));
        return message;
    }

    /** Opens the connection and logs in. */
    static class ConnectionTask extends AsyncTask<Void, Void, Void> {
        final MoneyTransferActivity activity;

        ConnectionTask(MoneyTransferActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the dialog can be shown here.
            MobileMoneyConnection.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new socket is opened only when none is connected.
            if (!connection.isConnected()) {
                connection.openConnection();
            }
            // Checked again because openConnection may have failed.
            if (connection.isConnected()) {
                MobileMoneyProtocol.sendLoginRequest(connection.getSocket(), MobileMoneyConnection.loginId,
                        MobileMoneyConnection.loginPassword);
            } else {
                // No login is sent. The closed-connection dialog is posted to the main thread
                // through handler.
                MobileMoneyConnection.progressDialog.dismiss();
                activity.handler.post(new ConnectionClosedDialogRunnable(this));
            }
            return null;
        }
    }

    /** Asks for the banks of a country. */
    static class RequestTask extends AsyncTask<Integer, Void, Void> {
        final MoneyTransferActivity activity;

        RequestTask(MoneyTransferActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Integer... countryId) {
            try {
                // No progress dialog is shown for the bank list. The bank_list_action broadcast
                // answers it.
                TopUpMessage message = newRequest(1156);
                message.addInt(799, countryId[0]);
                send(message);
            } catch (Exception e) {
                Log.e("LogMobileMoney", "while writing socket closed!!");
                activity.handler.post(new ActivityConnectionClosedToastRunnable(this));
            }
            return null;
        }
    }

    /** Asks for the quote of a transfer. */
    static class SendTask extends AsyncTask<String, Void, Void> {
        final MoneyTransferActivity activity;

        SendTask(MoneyTransferActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            MobileMoneyConnection.progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
        }

        @Override
        protected Void doInBackground(String... request) {
            try {
                TopUpMessage message = newRequest(1158);
                // request must hold exactly the order country id, bank, account type, recipient
                // account, amount. A non-numeric id makes parseInt throw, which lands in the same
                // catch as a failed write.
                message.addInt(799, Integer.parseInt(request[0]));
                message.addString(1100, request[1]);
                message.addString(611, request[2]);
                message.addString(1101, request[3]);
                message.addString(774, request[4]);
                send(message);
            } catch (Exception e) {
                Log.e("LogMobileMoney", "while writing socket closed!!");
                // Dismissed here because no broadcast will come for a request that was never
                // written.
                MobileMoneyConnection.progressDialog.dismiss();
                activity.handler.post(new MoneyTransferConnectionClosedToastRunnable(this));
            }
            return null;
        }
    }

    /** Asks for the status of the user's transfers. */
    static class UpdateTask extends AsyncTask<Void, Void, Void> {
        final MoneyTransferActivity activity;

        UpdateTask(MoneyTransferActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Status request 270 carries only the login proof, no other tags.
                send(newRequest(270));
            } catch (Exception e) {
                Log.e("LogMobileMoney", "while writing socket closed!!");
                activity.handler.post(new UpdateFailedToastRunnable(this));
            }
            return null;
        }
    }
}
