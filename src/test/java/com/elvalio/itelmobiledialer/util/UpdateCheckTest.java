/*
 * Robolectric tests of the app's update check and of the link it opens, run against a local
 * OperatorServer that supplies provisioning, a SIP account and the theme server holding the latest
 * version number. Each check is a local "splash_intent" broadcast with a "check_for_update" extra,
 * and a RootActivity must be open to start the dialog screen. setUp stores the operator code and
 * credentials, binds a created DialerService and waits until the operator's settings turn
 * automatic updates on. Every created service or activity pushes a teardown action onto one shared
 * stack, and tearDown runs that stack.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own server, started in
     * setUp and stopped last in tearDown.
     */
    private final OperatorServer server = new OperatorServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used as a stack: push adds at the head and forEach walks from the head, so activities opened
     * later are destroyed before the service made in setUp.
     */
    private final Deque<Runnable> created = new ArrayDeque<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.provisioning.addOperator("12", "Hello Call");
        server.sipSwitch.addAccount("8801711000001", "secret", "1.00", "USD");
        // Nulls the static field by reflection, so a tracker kept there by an earlier test in this
        // JVM is not reused.
        ReflectionHelpers.setStaticField(AnalyticsTracker.class, "instance", null);
        // commit() writes synchronously, so the service created next already sees the operator
        // code, provisioning URL and account.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                .putString("op_code", "12").putString("provisioning_url", server.provisioning.url())
                .putString("username", "8801711000001").putString("password", "secret").commit();
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        created.push(service::destroy);
        // Makes any bindService call for DialerService get this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class), service.get().onBind(null));
        // the update server comes with the operator's settings
        for (int i = 0; i < 100 && !AppConfig.isAutoUpdateEnabled(); i++)
            idle(20);
        // Each idle(20) makes two passes of 20 ms, so setup gives up after about 4 s of waiting
        // and fails here rather than inside a test.
        assertTrue(AppConfig.isAutoUpdateEnabled());
    }

    @After
    public void tearDown() {
        // Entries already popped by a test are gone from the deque and do not run twice.
        created.forEach(Runnable::run);
        server.stop();
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialogWhoseLinkOpens() throws Exception {
        RootActivity root = open(new Intent(app, RootActivity.class));
        Intent check = new Intent("splash_intent").putExtra("check_for_update", "");
        LocalBroadcastManager.getInstance(app).sendBroadcast(check);
        idle(1500);
        // Before latestVersion is raised, a check starts no screen within about 1.5 s.
        assertNull(shadowOf((android.app.Activity) root).getNextStartedActivity());

        // A latest version of 5 makes the next check find a newer one, and the link is the theme
        // URL plus "/download/dialer-5.apk".
        server.theme.latestVersion = 5;
        LocalBroadcastManager.getInstance(app).sendBroadcast(check);
        Intent link = openLink(awaitStarted(root), "A new version of the app is available. Do you want to get it now?");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.theme.url() + "/download/dialer-5.apk", link.getDataString());
        // once per run: a registering provider's hint shows it no more, a later start's check again
        LocalBroadcastManager.getInstance(app).sendBroadcast(check);
        idle(1500);
        assertNull(shadowOf((android.app.Activity) root).getNextStartedActivity());
        // Pops the most recent entry, the root activity opened above, and destroys it, so the next
        // open acts as a later start.
        created.pop().run();
        root = open(new Intent(app, RootActivity.class));
        LocalBroadcastManager.getInstance(app).sendBroadcast(check);
        assertEquals(DialogActivity.class.getName(), awaitStarted(root).getComponent().getClassName());
        idle(1500);
        assertNull(shadowOf((android.app.Activity) root).getNextStartedActivity());
    }

    @Test
    public void untickedAutomaticCheckShowsNoUpdateDialog() throws Exception {
        server.theme.latestVersion = 5;
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putBoolean("check_update_automatically", false).commit();
        RootActivity root = open(new Intent(app, RootActivity.class));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("splash_intent").putExtra("check_for_update", ""));
        idle(1500);
        assertNull(shadowOf((android.app.Activity) root).getNextStartedActivity());
    }

    /**
     * Polls up to 100 times at about 40 ms each and returns null when nothing started within that
     * time.
     */
    private static Intent awaitStarted(RootActivity root) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            idle(20);
            started = shadowOf((android.app.Activity) root).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void openingTheUpdateLinkIsLoggedWithTheAppsProperties() throws Exception {
        // A tap on a pushed message with a link opens the app with it.
        Intent push = new Intent(app, RootActivity.class)
                .putExtra("title", "Update").putExtra("body", "Version 5 is out").putExtra("link", "https://operator.example/dialer.apk");
        // setup() runs the whole create-to-resume sequence, during which the activity starts the
        // dialog for the link in the push extras.
        RootActivity root = open(push);
        assertEquals("https://operator.example/dialer.apk", openLink(shadowOf((android.app.Activity) root).getNextStartedActivity(), "Version 5 is out").getDataString());

        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app).getEvents();
        // Takes the last event only, so events logged while the activity was set up do not affect
        // the checks.
        FirebaseAnalytics.Event event = events.get(events.size() - 1);
        assertEquals("update_link_push_clicked", event.name);
        Bundle params = event.params;
        assertEquals("Other Network", params.getString("network_type"));
        assertEquals("4.2.3", params.getString("app_version"));
        // The expected opcode is "S" followed by the op_code "12" stored in setUp.
        assertEquals("S12", params.getString("opcode"));
        assertEquals("RELEASE", FirebaseAnalytics.getInstance(app).getUserProperties().get("release_type"));
    }

    private RootActivity open(Intent intent) {
        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, intent).setup();
        // The teardown lambda steps the activity back through pause and stop before destroy.
        created.push(() -> root.pause().stop().destroy());
        return root.get();
    }

    /** Shows the dialog as Android starts it, checks its message and presses its Open button. */
    private static Intent openLink(Intent dialogIntent, String message) throws InterruptedException {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
        // The latest alert dialog is the one DialogActivity showed during its setup.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) still makes one pass, which runs the positive button's posted work before the
        // started intent is read.
        idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Makes millis / 20 + 1 passes, 76 for 1500. Each pass runs what is posted to the main looper
     * and then sleeps 20 ms of real time, so work on other threads, such as calls to the server,
     * can finish.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited <= millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
