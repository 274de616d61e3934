/*
 * Dialog button handler that sets the service's network override and restarts the SIP provider.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

import com.elvalio.itelmobiledialer.service.DialerService;

class EnableServiceClickListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    EnableServiceClickListener(RootActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This static flag is set before the restart is requested.
        DialerService.networkOverride = true;
        activity.sendRestartSipProvider();
    }
}
