package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Dialog button listener for MoneyTransferActivity that always dismisses the dialog and then calls
 * finishTransfer on the activity only when it was constructed with finish set to true.
 */
class ConfirmDialogClickListener implements DialogInterface.OnClickListener
{
    final MoneyTransferActivity activity;
    final boolean finishOnConfirm;

    ConfirmDialogClickListener(MoneyTransferActivity moneytransferactivity, boolean finish)
    {
        activity = moneytransferactivity;
        finishOnConfirm = finish;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
        if(finishOnConfirm){
            activity.finishTransfer();
        }
    }
}
