/*
 * Runnable that shows a short toast with the connection_closed_alert text over the activity held
 * by the given MoneyTransferActivity.RequestTask, whenever it is run.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class ActivityConnectionClosedToastRunnable implements Runnable
{
    final MoneyTransferActivity.RequestTask owner;

    ActivityConnectionClosedToastRunnable(MoneyTransferActivity.RequestTask task)
    {
        owner = task;
    }

    public void run()
    {
        Toast.makeText(owner.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
