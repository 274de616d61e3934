/*
 * Runs the mobile top-up screen over one TopUpEngine connection. onCreate registers topUpReceiver
 * and then connects on a worker thread. Each broadcast the receiver gets ends the shared wait
 * dialog, then fills the country or operator spinner, shows a quote or a result, or reports a
 * failed login. onOperatorSelected fills the type spinner for a chosen operator. Confirming a
 * quote sends the top-up request on another worker thread, signed with a hash of the engine's
 * nonce, login id and login key.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.ArrayList;

/**
 * Tops up another number: country, operator and top-up type come from the server; the amount the
 * user enters is quoted by the server and carried out once the user confirms the quote.
 */
public class MobileTopUpActivity extends Activity {
    TopUpEngine topUpEngine;
    /**
     * Made in onCreate on the main thread, so work that worker threads post to it runs where
     * toasts and views may be touched.
     */
    Handler handler;
    Spinner countrySpinner;
    Spinner operatorSpinner;
    Spinner topUpSpinner;
    EditText amountEditText;
    int selectedOperatorIndex;

    /**
     * Dismisses the shared wait dialog first for any action, then reads the engine field that
     * matches the action.
     */
    private final BroadcastReceiver topUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TopUpEngine.progressDialog.dismiss();
            String action = intent.getAction();
            if ("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST".equals(action)) {
                // Names keep list order, so a spinner position equals the index in
                // countryList.countries.
                countrySpinner.setAdapter(namesAdapter(topUpEngine.countryList.countries));
            } else if ("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST".equals(action)) {
                operatorSpinner.setAdapter(namesAdapter(topUpEngine.operatorList.operators));
            } else if ("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT".equals(action)) {
                showQuote(topUpEngine.amountResult);
            } else if ("com.elvalio.itelmobiledialer.topup.TOP_UP".equals(action)) {
                // Shows the outcome of a confirmed top-up; OK with a null listener just closes the
                // dialog.
                new AlertDialog.Builder(MobileTopUpActivity.this)
                        .setMessage(topUpEngine.topUpStatus.statusMessage)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            } else if ("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED".equals(action)) {
                Toast.makeText(MobileTopUpActivity.this, R.string.top_up_login_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_top_up);
        countrySpinner = findViewById(R.id.top_up_country_spinner);
        operatorSpinner = findViewById(R.id.top_up_operator_spinner);
        topUpSpinner = findViewById(R.id.top_up_type_spinner);
        amountEditText = findViewById(R.id.top_up_amount);
        handler = new Handler();
        topUpEngine = TopUpEngine.getInstance(this);

        countrySpinner.setOnItemSelectedListener(new OperatorSelectListener(this));
        operatorSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
        findViewById(R.id.top_up_button).setOnClickListener(new TopUpClickListener(this));

        // The receiver is registered before the connect thread starts, so a broadcast sent right
        // after connecting is not missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST");
        filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST");
        filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT");
        filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP");
        filter.addAction("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED");
        // From Android 13 a runtime receiver must say whether other apps may reach it; not
        // exported limits it to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(topUpReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(topUpReceiver, filter);
        }

        // The server sends the login challenge once connected, and the country list after it.
        TopUpEngine.progressDialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        // The user may back out of the wait; the connection attempt keeps running regardless.
        TopUpEngine.progressDialog.setCancelable(true);
        // When isConnected is still false after connect returns, the wait ends with a
        // not-connected toast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                topUpEngine.connect();
                if (!topUpEngine.isConnected()) {
                    showNotConnected();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(topUpReceiver);
        topUpEngine.closeConnection();
        super.onDestroy();
    }

    /**
     * True only for a positive amount with both an operator and a top-up type selected; only a bad
     * amount marks the field with an error.
     */
    boolean isInputValid() {
        double amount;
        try {
            amount = Double.parseDouble(amountEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Text that does not parse, such as "" or "12a", counts as zero and is rejected below.
            amount = 0;
        }
        // Written as !(amount > 0) so zero, negatives and NaN (from typing "NaN") all fail; "-5"
        // parses to -5.0, which is not above 0.
        if (!(amount > 0)) {
            amountEditText.setError(getString(R.string.enter_amount));
            return false;
        }
        return operatorSpinner.getSelectedItem() != null && topUpSpinner.getSelectedItem() != null;
    }

    /** Fills the top-up type spinner with the types of the named operator. */
    static void onOperatorSelected(MobileTopUpActivity activity, String operatorName) {
        OperatorList list = activity.topUpEngine.operatorList;
        ArrayList<IdNamePair> topUps = new ArrayList<IdNamePair>();
        // operators and topUpLists are parallel, so the first operator with this name gives the
        // index of its types; with no match the type spinner is emptied.
        for (int i = 0; i < list.operators.size(); i++) {
            if (list.operators.get(i).getName().equals(operatorName)) {
                topUps = list.topUpLists.get(i);
                break;
            }
        }
        activity.topUpSpinner.setAdapter(activity.namesAdapter(topUps));
    }

    /** Ends the wait and tells the user that the server cannot be reached; called off the main thread. */
    private void showNotConnected() {
        TopUpEngine.progressDialog.dismiss();
        // This runs on a worker thread, so the toast is posted to the main-thread handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MobileTopUpActivity.this, R.string.not_connected_to_server, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Keeps the pairs' order, so a spinner position is the index of its pair; ids are dropped.
     */
    private ArrayAdapter<String> namesAdapter(ArrayList<IdNamePair> pairs) {
        ArrayList<String> names = new ArrayList<String>();
        for (IdNamePair pair : pairs) {
            names.add(pair.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    private void showQuote(TopUpAmount amount) {
        // Example: status "OK", amount 50, cost 0.6 and currency USD give the status line, then
        // the amount label with 50, then the cost label with 0.6 USD.
        String message = amount.statusMessage + "\n"
                + getString(R.string.top_up_amount_label) + " " + amount.topUpAmount + "\n"
                + getString(R.string.top_up_cost_label) + " " + amount.orgCost + " " + amount.systemCurrency;
        // Cancel just closes; the top-up button shows the wait dialog, which the receiver ends on
        // the result broadcast.
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.top_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TopUpEngine.progressDialog = ProgressDialog.show(MobileTopUpActivity.this, "", getString(R.string.please_wait));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The hash covers nonce, login id and login key in that order; a
                                // failed write ends the wait with the not-connected toast.
                                if (!TopUpUtil.sendDialerTopupRequest(topUpEngine.getSocket(), TopUpEngine.loginId,
                                        TopUpUtil.hashCredentials(topUpEngine.nonce + TopUpEngine.loginId + TopUpEngine.loginKey))) {
                                    showNotConnected();
                                }
                            }
                        }).start();
                    }
                })
                .show();
    }
}
