/*
 * Runnable tied to the main dialer screen whose run method does nothing, so posting it only
 * schedules an empty step.
 */
package com.elvalio.itelmobiledialer.dialer;

public final class DelayedStartupTask implements Runnable {

    public final ITelMobileDialerGUI activity;

    @Override
    public final void run() {
        // Intentionally does nothing.
    }

    public DelayedStartupTask(ITelMobileDialerGUI activity) {
        this.activity = activity;
    }
}
