package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
    final MoneyTransferActivity activity;
    final boolean dismissOnConfirm;

    ConfirmDialogClickListener(MoneyTransferActivity moneytransferactivity, boolean flag)
    {
        activity = moneytransferactivity;
        dismissOnConfirm = flag;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        if(dismissOnConfirm){
            activity.finishTransfer();
        }
    }
}
