/*
 * Click listener in RetryAmountFragment that opens the password dialog only while the shared
 * MoneyTransferActivity connection reports connected, and otherwise shows the
 * not_connected_to_server message dialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class PasswordDialogOpenListener implements View.OnClickListener
{
    final RetryAmountFragment owner;

    PasswordDialogOpenListener(RetryAmountFragment retryamountfragment)
    {
        owner = retryamountfragment;
    }

    public void onClick(View view)
    {
        if(MoneyTransferActivity.connection.isConnected())
        {
            owner.passwordDialog.show();
            // Reset each time the dialog opens, so the text, error message and error background
            // from an earlier wrong attempt do not carry over.
            owner.passwordInput.setText("");
            owner.passwordErrorText.setText("");
            owner.passwordInput.setBackgroundResource(R.drawable.edit_text_background);
        } else
        {
            RetryAmountFragment.showMessageDialog(owner, owner.getString(R.string.not_connected_to_server), true);
        }
    }
}
