/*
 * Handles the confirm button of RetryAmountFragment's password dialog before a transaction is
 * sent. While the shared connection is up, the typed text is compared with the password stored in
 * the MobileDialer preferences; a match closes the dialog, shows a progress dialog, sets
 * MoneyTransferActivity.transactionInProgress, arms a one-minute timeout and starts a
 * TransactionTask. A mismatch keeps the dialog open with an error, and a dropped connection closes
 * it with a not_connected_to_server message.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class PasswordConfirmClickListener implements View.OnClickListener
{
    final RetryAmountFragment owner;

    PasswordConfirmClickListener(RetryAmountFragment retryamountfragment)
    {
        owner = retryamountfragment;
    }

    public void onClick(View view)
    {
        if(MoneyTransferActivity.connection.isConnected())
        {
            String enteredPassword = owner.passwordInput.getText().toString();
            String savedPassword = owner.getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("password", "");
            if(enteredPassword.equals(savedPassword))
            {
                owner.passwordDialog.dismiss();
                String processingMessage = owner.getString(R.string.your_transaction_is_processing);
                RetryAmountFragment.progressDialog = ProgressDialog.show(owner.getActivity(), "", "", true);
                RetryAmountFragment.progressDialog.setMessage(processingMessage);
                // The flag is raised before the task starts, and the timeout below clears it again
                // if no reply has closed the progress dialog.
                MoneyTransferActivity.transactionInProgress = true;
                // give up waiting for the server after one minute
                owner.handler.postDelayed(new Runnable() {
                    public void run()
                    {
                        ProgressDialog dialog = RetryAmountFragment.progressDialog;
                        // The timeout acts only if the progress dialog is still showing, so it
                        // does nothing once that dialog has been dismissed; otherwise it tells the
                        // user to check the status later, clears the in-progress flag and closes
                        // the shared connection.
                        if(dialog != null && dialog.isShowing())
                        {
                            RetryAmountFragment.progressDialog.dismiss();
                            RetryAmountFragment.showMessageDialog(owner, owner.getString(R.string.your_transaction_is_processing_check_status_later), false);
                            MoneyTransferActivity.transactionInProgress = false;
                            MobileMoneyConnection.getInstance(owner.getActivity()).closeConnection();
                        }
                    }

            }, 60000L);
                (owner.new TransactionTask(owner)).execute(new Void[0]);
            } else
            {
                // The dialog stays open, so the user can retype; PasswordDialogOpenListener resets
                // this error state the next time the dialog is opened.
                owner.passwordErrorText.setText(R.string.password_is_not_correct);
                owner.passwordInput.setBackgroundResource(R.drawable.edit_text_background_error);
            }
        } else
        {
            owner.passwordDialog.dismiss();
            RetryAmountFragment.showMessageDialog(owner, owner.getString(R.string.not_connected_to_server), true);
        }
    }
}
