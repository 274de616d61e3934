package com.elvalio.itelmobiledialer.service;

import android.os.Bundle;

/**
 * Sends a subscription for the number in the "send_subscription" extra through the service's SIP
 * provider.
 */
public final class SubscriptionSender implements Runnable {
    public final DialerService.CommandReceiver receiver;
    public final Bundle extras;

    public SubscriptionSender(DialerService.CommandReceiver receiver, Bundle extras) {
        this.receiver = receiver;
        this.extras = extras;
    }

    @Override
    public final void run() {
        Bundle extras = this.extras;
        DialerService.CommandReceiver receiver = this.receiver;
        // Assumes the provider is non-null; unlike the timer tasks there is no null check.
        receiver.service.sipProvider.sendSubscription(extras.getString("send_subscription"), 0, 12345);
    }
}
