package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

class TransferDialogClickListener implements DialogInterface.OnClickListener
{
    final RetryAmountFragment owner;
    final boolean dismissOnConfirm;

    TransferDialogClickListener(RetryAmountFragment retryamountfragment, boolean flag)
    {
        owner = retryamountfragment;
        dismissOnConfirm = flag;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        if(dismissOnConfirm){
            ((MoneyTransferActivity)owner.getActivity()).reconnect();
        } else{
            ((MoneyTransferActivity)owner.getActivity()).finishTransfer();
        }
    }
}
