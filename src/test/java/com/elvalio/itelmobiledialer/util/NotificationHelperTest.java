/*
 * Puts DialerService in the foreground through NotificationHelper and checks the notification's
 * id, title and channel, and that its content intent starts RootActivity.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void serviceRunsInForegroundAndItsNotificationBringsTheAppToFront() throws Exception {
        // The helper is a static singleton; clearing it makes getInstance build one from this
        // test's service, not one left by an earlier test in the same process.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        ServiceController<DialerService> controller = Robolectric.buildService(DialerService.class).create();
        DialerService service = controller.get();
        NotificationHelper.getInstance(service).startForegroundNotification(service);

        ShadowService shadow = shadowOf(service);
        assertEquals(10001, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("Mobile Dialer", notification.extras.getString(Notification.EXTRA_TITLE));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Name and importance come from the channel the notification names, so that channel must
        // exist once the notification is up.
        assertEquals("Notification", manager.getNotificationChannel(notification.getChannelId()).getName());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager.getNotificationChannel(notification.getChannelId()).getImportance());

        // Sending the PendingIntent records the started activity on the application's shadow,
        // which is read next.
        notification.contentIntent.send();
        Intent started = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
        controller.destroy();
    }
}
