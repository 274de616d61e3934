package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Click listener that makes a button in RetryAmountFragment act like the back key by calling the
 * hosting activity's onBackPressed.
 */
class BackPressClickListener implements View.OnClickListener
{
    final RetryAmountFragment owner;

    BackPressClickListener(RetryAmountFragment retryamountfragment)
    {
        owner = retryamountfragment;
    }

    public void onClick(View view)
    {
        owner.getActivity().onBackPressed();
    }
}
