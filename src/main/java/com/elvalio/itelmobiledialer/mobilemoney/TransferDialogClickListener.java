package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Dialog button listener for RetryAmountFragment that dismisses the dialog, then casts the
 * fragment's activity to MoneyTransferActivity and calls reconnect or finishTransfer depending on
 * the flag given at construction.
 */
class TransferDialogClickListener implements DialogInterface.OnClickListener
{
    final RetryAmountFragment owner;
    final boolean reconnectOnConfirm;

    TransferDialogClickListener(RetryAmountFragment retryamountfragment, boolean reconnect)
    {
        owner = retryamountfragment;
        reconnectOnConfirm = reconnect;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        if(reconnectOnConfirm){
            ((MoneyTransferActivity)owner.getActivity()).reconnect();
        } else{
            ((MoneyTransferActivity)owner.getActivity()).finishTransfer();
        }
    }
}
