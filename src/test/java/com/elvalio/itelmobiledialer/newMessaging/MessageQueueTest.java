/*
 * Sends a long text between two accounts registered on one SIP switch on this machine. It checks
 * that the text is split into parts, shown whole on the receiving side and acknowledged part by
 * part. The sender is the dialer service, which reads the default preferences. The receiver is a
 * second SIPProvider whose context reads preference files with an Other suffix, so each side
 * registers its own account, set up by account().
 */
package com.elvalio.itelmobiledialer.newMessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {
    private static final String USER = "8801711000001", OTHER = "8801711000002";
    private final OperatorServer server = new OperatorServer();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper between 20 ms sleeps, up to 1000 rounds or about 20 s, then asserts
     * the condition.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Writes the provisioning address, operator code and credentials into the named preferences
     * file, and adds the same user and password on the switch.
     */
    private void account(String preferences, String user) {
        app.getSharedPreferences(preferences, Context.MODE_PRIVATE).edit().putString("provisioning_url", server.provisioning.url())
                .putString("op_code", "2001").putString("username", user).putString("password", "secret").commit();
        server.sipSwitch.addAccount(user, "secret", "1.00", "USD");
    }

    @Test
    public void longMessageGoesInPartsAndTheOtherPhoneShowsItWhole() throws Exception {
        // Clears the helper singleton so it is built against this test's application.
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        server.start();
        server.provisioning.addOperator("2001", "Hello Call");
        account("MobileDialer", USER);
        account("MobileDialerOther", OTHER);
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        // the other phone: a second provider with its own account
        SIPProvider other = new SIPProvider(new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences(name + "Other", mode);
            }
        });
        await(() -> server.sipSwitch.isRegistered(USER) && server.sipSwitch.isRegistered(OTHER));

        // an empty text sends nothing
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("startims", OTHER).putExtra("compose", ""));
        // 60 copies of a 16-character sentence make 960 characters, which the expected part labels
        // show going out as three parts.
        String text = "A long message. ".repeat(60);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("startims", OTHER).putExtra("compose", text));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        await(() -> {
            // The receiving side posts notification 10002, and it must carry the whole text, not
            // one part.
            Notification shown = shadowOf(notifications).getNotification(10002);
            return shown != null && text.equals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        });
        // parts made within one millisecond still get Call-IDs of their own
        assertNotEquals(MessageQueue.generateCallId(USER), MessageQueue.generateCallId(USER));
        // Each MESSAGE to the other account is reduced to its part header. distinct drops repeats
        // of a part, and a MESSAGE without the header would stay whole and spoil the list.
        assertEquals("[1/3, 2/3, 3/3]", server.sipSwitch.received.stream().filter(request -> request.startsWith("MESSAGE sip:" + OTHER + "@"))
                .map(request -> request.replaceAll("(?s).*X-iTelMultiPartIM: (\\S+).*", "$1")).distinct().sorted().collect(Collectors.toList()).toString());
        // the other phone answers each part, and the sender acknowledges each answer
        await(() -> server.sipSwitch.received.stream().filter(request -> request.startsWith("ACK sip:" + OTHER + "@")).map(request -> request.split("Call-ID: ")[1].split("\r\n")[0]).distinct().count() == 3);
        // Closes the receiver, then the service, before stopping the server they talk to.
        other.close();
        service.destroy();
        server.stop();
    }
}
