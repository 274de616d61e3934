/*
 * Sets the service's SIP registration timer to 60, doing nothing when the service has no provider;
 * TimeoutReset does the same with 0.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class TimeoutSetter implements Runnable {
    public final DialerService.CommandReceiver receiver;

    public TimeoutSetter(DialerService.CommandReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        SIPProvider provider = this.receiver.service.sipProvider;
        if (provider != null) {
            provider.setRegistrationTimer(60);
        }

    }
}
