/*
 * Runnable, built around a MoneyTransferActivity.ConnectionTask, that shows the
 * connection_closed_alert text in an alert dialog on the task's activity through
 * MoneyTransferActivity.showAlertDialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class ConnectionClosedDialogRunnable implements Runnable
{
    final MoneyTransferActivity.ConnectionTask owner;

    ConnectionClosedDialogRunnable(MoneyTransferActivity.ConnectionTask task)
    {
        owner = task;
    }

    public void run()
    {
        MoneyTransferActivity.showAlertDialog(owner.activity, owner.activity.getString(R.string.connection_closed_alert));
    }
}
