package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * Runnable, built around a MoneyTransferActivity.UpdateTask, that shows the update_failed_alert
 * text as a long toast over the task's activity when run.
 */
class UpdateFailedToastRunnable implements Runnable
{
    final MoneyTransferActivity.UpdateTask owner;

    UpdateFailedToastRunnable(MoneyTransferActivity.UpdateTask task)
    {
        owner = task;
    }

    public void run()
    {
        Toast.makeText(owner.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
    }
}
