/*
 * Sends a subscription through the service's SIP provider for the string under the
 * "send_subscription" extra, with fixed arguments 0 and 12345; a missing extra passes null on.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Bundle;

public final class SubscriptionSender implements Runnable {
    public final DialerService.CommandReceiver receiver;
    public final Bundle extras;

    public SubscriptionSender(DialerService.CommandReceiver receiver, Bundle extras) {
        this.receiver = receiver;
        this.extras = extras;
    }

    @Override
    public final void run() {
        // Skipped while the service has no provider, as the timer tasks do.
        if (receiver.service.sipProvider != null)
            receiver.service.sipProvider.sendSubscription(extras.getString("send_subscription"), 0, 12345);
    }
}
