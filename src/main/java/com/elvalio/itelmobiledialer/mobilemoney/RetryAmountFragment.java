/*
 * Fills the quote screen from the shared connection's latest quote and wires the transfer button
 * to a password dialog, built once per view. The dialog's confirm listener leads to
 * TransactionTask, which sends request 1160. As a subclass of AmountFragment, its resume and pause
 * set AmountFragment.isActive; the activity checks that flag to refresh this screen in place
 * instead of replacing it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * Shows the server's quote for the transfer; the transfer button asks for the dialer password and
 * then sends the transfer of the quoted amount.
 */
public class RetryAmountFragment extends AmountFragment {
    /**
     * Static, so the activity's receiver can dismiss it when the transfer result arrives.
     */
    static ProgressDialog progressDialog;

    EditText passwordInput;
    TextView passwordErrorText;
    Dialog passwordDialog;
    Handler handler;
    private TextView quoteText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_retry_amount, container, false);
        handler = new Handler();
        quoteText = view.findViewById(R.id.money_quote_text);
        view.findViewById(R.id.money_transfer_button).setOnClickListener(new PasswordDialogOpenListener(this));
        view.findViewById(R.id.money_back_button).setOnClickListener(new BackPressClickListener(this));

        // The password dialog is built with the view but shown only by the transfer button's
        // listener. Its views are looked up on the dialog, not on the fragment's view.
        passwordDialog = new Dialog(getActivity());
        passwordDialog.setContentView(R.layout.dialog_money_password);
        passwordInput = passwordDialog.findViewById(R.id.money_password_input);
        passwordErrorText = passwordDialog.findViewById(R.id.money_password_error);
        passwordDialog.findViewById(R.id.money_password_confirm).setOnClickListener(new PasswordConfirmClickListener(this));
        // Filled at creation, because the quote broadcast that brought this screen in came before
        // the view existed.
        showQuote();
        return view;
    }

    void showQuote() {
        TopUpAmountData quote = MoneyTransferActivity.connection.topUpAmount;
        // Currency is appended only when a bank list was loaded. For example, cost 10 with
        // currency USD shows as the label followed by "10 USD"; with no bank list it shows "10".
        String currency = MoneyTransferActivity.connection.bankList == null ? "" : " " + MoneyTransferActivity.connection.bankList.currency;
        quoteText.setText(quote.statusMessage + "\n"
                + getString(R.string.money_cost_label) + " " + quote.orgCost + currency + "\n"
                + getString(R.string.money_sms_cost_label) + " " + quote.smsCost + currency);
    }

    /** A message whose OK button reconnects (reconnect true) or ends the transfer screen. */
    static void showMessageDialog(RetryAmountFragment fragment, String message, boolean reconnect) {
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new TransferDialogClickListener(fragment, reconnect))
                .show();
    }

    /** Sends the transfer of the quoted amount, proven with the quote's nonce. */
    class TransactionTask extends AsyncTask<Void, Void, Void> {
        final RetryAmountFragment fragment;

        TransactionTask(RetryAmountFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Proven with userNonce from the amount response, not with loginNonce, so the
                // transfer matches the quote made on this connection.
                MoneyTransferActivity.send(MoneyTransferActivity.newRequest(1160, MobileMoneyProtocol.userNonce));
            } catch (Exception e) {
                Log.e("LogMobileMoney", "while writing socket closed!!");
                // The toast is posted to the main thread because doInBackground runs on a worker
                // thread.
                fragment.handler.post(new FragmentConnectionClosedToastRunnable(this));
            }
            return null;
        }
    }
}
