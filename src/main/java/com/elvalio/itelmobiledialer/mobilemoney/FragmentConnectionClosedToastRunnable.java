/*
 * Runnable, built around a RetryAmountFragment.TransactionTask, that shows a short
 * connection_closed_alert toast over the activity hosting the task's fragment, looked up only when
 * run executes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

class FragmentConnectionClosedToastRunnable implements Runnable
{
    final RetryAmountFragment.TransactionTask owner;

    FragmentConnectionClosedToastRunnable(RetryAmountFragment.TransactionTask task)
    {
        owner = task;
    }

    public void run()
    {
        Toast.makeText(owner.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
    }
}
