/*
 * Builds and posts the app's status-bar notifications: the foreground-service notice, new
 * messages, missed calls, and incoming and running calls. One shared instance holds the
 * NotificationManager, a default avatar and a channel id equal to the package name, and it creates
 * that channel on Android O and later. Each show method looks up the contact's name and photo
 * through ContactNameResolver, writes the icon, title, text and large icon into shared fields,
 * then builds from those fields in the same call. Fixed ids tie each kind to one slot: 10001
 * foreground, 10002 message, 10003 missed call, 40006 incoming and 40007 running. Posting again
 * replaces a slot, and the cancel methods clear 40006, 10003 and 40007.
 */
package com.elvalio.itelmobiledialer.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public class NotificationHelper {
    private Context context;
    /**
     * The icon, title, text and large icon fields are scratch state. updateNotificationData or
     * startForegroundNotification overwrite them just before each build, so every notification
     * reads what the latest show call wrote.
     */
    private int iconResId;
    private String contentTitle;
    private Spannable contentText;
    private Bitmap largeIcon = null;

    @SuppressLint("StaticFieldLeak")
    private static NotificationHelper instance;
    private NotificationManager notificationManager;
    private Bitmap defaultIcon;
    private String channelId;

    /**
     * Decodes the default avatar once. Before Android O no channel is created, and
     * NotificationCompat.Builder ignores the channel id it is given.
     */
    private NotificationHelper(Context context) {
        this.context = context;
        defaultIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.person);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelName = context.getPackageName();
        channelId = channelName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_DEFAULT is the channel's importance at creation, and it applies to every
            // notification posted on this channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelName, "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            // VISIBILITY_PRIVATE shows only a redacted form of the notification on a secure lock
            // screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Fills the scratch fields that the builders read. The content goes through StyledTextUtils
     * here, so callers pass plain text.
     */
    private void updateNotificationData(int resId, String title, String content, Bitmap largeIcon) {
        this.iconResId = resId;
        this.contentTitle = title;
        this.largeIcon = largeIcon;
        this.contentText = StyledTextUtils.getStyledText(context, content);
    }


    public void cancelIncomingCallNotification() {
        notificationManager.cancel(40006);
    }

    public void cancelMissedCallNotification() {
        notificationManager.cancel(10003);
    }

    public void cancelRunningCallNotification() {
        notificationManager.cancel(40007);
    }

    /**
     * Builds the tap-to-open notification for a message (callType 0) or a missed call (any other
     * value). Both open RootActivity with CLEAR_TOP and SINGLE_TOP, so an existing RootActivity is
     * reused. The two cases differ in the extra they carry: "hi" or "missed".
     */
    private Notification buildCallNotification(int callType) {

        Intent intent = new Intent(context, RootActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (callType == 0) {
            intent.putExtra("hi", "im");
        } else {
            intent.putExtra("missed", "missed");
        }

        // The request code is the notification's id (10002 or 10003), so a message and a missed
        // call keep their own PendingIntent and extra, apart from the running service's (0).
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 10002 + callType, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // The two branches differ only in setLargeIcon, which is skipped when no avatar was
        // stored.
        if (largeIcon == null) {
            builder.setContentIntent(pendingIntent);

            builder.setSmallIcon(iconResId);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
        } else {
            builder.setLargeIcon(largeIcon);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(iconResId);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);

        }
        builder.setTicker(contentTitle + " : " + contentText);
        builder.setColor(context.getResources().getColor(R.color.appGreen));
        builder.setLights(Color.GREEN, 500, 500);

        Notification notification = builder.build();


        // Sound and vibration come from the system defaults. FLAG_AUTO_CANCEL removes the
        // notification when it is tapped, and FLAG_SHOW_LIGHTS turns on the green 500 ms on / 500
        // ms off light set above. On Android O and later the channel's settings govern sound,
        // vibration and lights instead.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;


        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.flags |= Notification.FLAG_SHOW_LIGHTS;


        return notification;
    }

    /**
     * The photo falls back to the default avatar before processAvatar, and its result falls back
     * to the default again if it is null. The message is styled, flattened with toString, and then
     * styled again in updateNotificationData. Every message uses id 10002, so a new one replaces
     * the last.
     */
    public void showMessageNotification(String sipUri, String message) {
        String name = ContactNameResolver.getContactName(context, sipUri);
        Bitmap icon = ContactNameResolver.getContactPhoto(context, sipUri);
        icon = ContactNameResolver.processAvatar(icon == null ? defaultIcon : icon);
        updateNotificationData(R.drawable.favicon, name == null ? sipUri : name,
                StyledTextUtils.getStyledText(context, message).toString(), icon == null ? defaultIcon : icon);
        notificationManager.notify(10002,
                buildCallNotification(0));
    }

    /**
     * Here the title is the fixed missed_call string and the text is the contact name, or the raw
     * SIP uri when no name is found. Because id 10003 is reused, only the latest missed call is
     * shown.
     */
    public void showMissedCallNotification(String sipUri) {
        String name = ContactNameResolver.getContactName(context, sipUri);
        Bitmap icon = ContactNameResolver.getContactPhoto(context, sipUri);
        icon = ContactNameResolver.processAvatar(icon == null ? defaultIcon : icon);
        updateNotificationData(R.drawable.favicon, context.getString(R.string.missed_call),
                name == null ? sipUri : name,
                icon == null ? defaultIcon : icon);
        notificationManager.notify(10003,
                buildCallNotification(1));
    }

    /**
     * The fields are set directly here instead of through updateNotificationData. Request code 0
     * keeps this PendingIntent apart from the message and missed-call ones. FLAG_ONGOING_EVENT
     * keeps the notice from being swiped away, and startForeground posts it under id 10001 while
     * holding the service in the foreground.
     */
    public void startForegroundNotification(Service service) {
        String title = context.getString(R.string.app_name);
        iconResId = R.drawable.favicon;
        contentTitle = title;
        largeIcon = null;
        contentText = StyledTextUtils.getStyledText(context, "Application Running");

        Intent notificationIntent = new Intent(context, RootActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconResId);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.setColor(context.getResources().getColor(R.color.appGreen));
        builder.setLights(Color.GREEN, 500, 500);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        service.startForeground(10001, notification);

    }

    /**
     * Both actions open CallFrameGUIActivity with the extra "app.intent.incoming_call" set to
     * "dismiss" or "accept". Intents that differ only in their extras match as the same
     * PendingIntent, so the separate request codes 1005 and 1004 are what keep the two actions
     * apart. FLAG_UPDATE_CURRENT refreshes the extra when a matching PendingIntent already exists.
     */
    public void showIncomingCallNotification(String number) {

        String contactName = ContactNameResolver.getContactName(context, number);
        Bitmap avatar = ContactNameResolver.getContactPhoto(context, number);
        // Unlike the message path, processAvatar's result gets no second default fallback. The
        // null check before setLargeIcon covers a null avatar.
        avatar = ContactNameResolver.processAvatar(
                avatar == null ? defaultIcon : avatar);
        updateNotificationData(R.drawable.favicon, contactName == null ? number : contactName,
                context.getString(R.string.incoming_call), avatar);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Intent dismissIntent = new Intent(context, CallFrameGUIActivity.class);
        Intent acceptIntent = new Intent(context, CallFrameGUIActivity.class);
        dismissIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        dismissIntent.putExtra("app.intent.incoming_call", "dismiss");

        PendingIntent pendingIntent_dismiss = PendingIntent.getActivity(
                context, 1005,
                dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        acceptIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        acceptIntent.putExtra("app.intent.incoming_call", "accept");

        PendingIntent pendingIntent_accept = PendingIntent.getActivity(
                context, 1004,
                acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setSmallIcon(iconResId);

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.addAction(R.drawable.ic_end_call,
                context.getString(R.string.button_cancel),
                pendingIntent_dismiss);
        builder.addAction(R.drawable.ic_call,
                context.getString(R.string.accept_button),
                pendingIntent_accept);
        // Tapping the body of the notification does the same as the accept action.
        builder.setContentIntent(pendingIntent_accept);
        // Ongoing keeps the notification from being swiped away until
        // cancelIncomingCallNotification clears id 40006. onlyAlertOnce stops a repost under that
        // id from alerting again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setColor(context.getResources().getColor(R.color.appGreen));

        Log.d("dev_log", "buildIncomingCallNotification()");
        // PRIORITY_LOW applies only before Android O; from O on, the channel's IMPORTANCE_DEFAULT
        // decides. CATEGORY_CALL exists from Lollipop, hence the version check.
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_CALL);
        }

        // BigTextStyle shows the full title and text when the notification is expanded.
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(contentTitle);
        bigText.bigText(contentText);

        builder.setStyle(bigText);

        Notification notification = builder.build();

        Log.d("dev_log", "buildIncomingCallNotification()");


        notificationManager.notify(40006, notification);
    }

    /**
     * Uses the incoming-call layout but with only the end-call action. Its PendingIntents use
     * request codes 1006 and 1007 with the extra "app.intent.running_call", and tapping the body
     * sends "accept". It is posted as id 40007 and cleared by cancelRunningCallNotification.
     */
    public void showRunningCallNotification(String number) {
        String contactName = ContactNameResolver.getContactName(context, number);
        Bitmap avatar = ContactNameResolver.getContactPhoto(context, number);
        avatar = ContactNameResolver.processAvatar(
                avatar == null ? defaultIcon : avatar);
        updateNotificationData(R.drawable.favicon, contactName == null ? number : contactName,
                context.getString(R.string.ongoing_call), avatar);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Intent acceptIntent = new Intent(context, CallFrameGUIActivity.class);
        Intent dismissIntent = new Intent(context, CallFrameGUIActivity.class);
        acceptIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        acceptIntent.putExtra("app.intent.running_call", "accept");

        PendingIntent pendingIntent_accept = PendingIntent.getActivity(
                context, 1006,
                acceptIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        dismissIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        dismissIntent.putExtra("app.intent.running_call", "dismiss");

        PendingIntent pendingIntent_dismiss = PendingIntent.getActivity(
                context, 1007,
                dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        builder.setSmallIcon(iconResId);

        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        builder.addAction(R.drawable.ic_end_call,
                context.getString(R.string.button_cancel),
                pendingIntent_dismiss);
        builder.setOngoing(true);
        builder.setContentIntent(pendingIntent_accept);
        builder.setOnlyAlertOnce(true);
        builder.setColor(context.getResources().getColor(R.color.appGreen));
        // The pattern holds only a zero start delay and no vibrate segment, so the device does not
        // vibrate.
        builder.setVibrate(new long[]{0});

        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_CALL);
        }

        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.setBigContentTitle(contentTitle);
        bigText.bigText(contentText);

        builder.setStyle(bigText);

        Notification notification = builder.build();
        // DEFAULT_LIGHTS takes the system light setting, because builder.setLights is not called
        // for this notification.
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notificationManager.notify(40007, notification);
        Log.d("dev_log", "CustomNotification showRunningCallNotification() end");
    }
}
