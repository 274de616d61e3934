package com.elvalio.itelmobiledialer.util;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Cleans up when the app's screens go away: the notifications the app has posted are removed.
 */
public class AppCleanup {

    /**
     * Needs AppConfig.initialize to have run. cancelAll removes every notification this app
     * posted, not just one screen's.
     */
    public static void clean() {
        NotificationManager notificationManager = (NotificationManager) AppConfig.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
