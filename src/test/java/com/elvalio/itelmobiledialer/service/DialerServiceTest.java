/*
 * Tests DialerService in Robolectric against an OperatorServer whose provisioning and SIP switch
 * are seeded in setUp, with credentials and the provisioning url saved in the MobileDialer
 * preferences. The service reports to the screens through local broadcasts. One receiver collects
 * those on the splash and dialpad actions into told; last reads the newest value of an extra,
 * await polls the main looper until an extra reaches a value, and ask sends the service a request.
 * The tests cover asking for an operator code, registering with good and bad credentials, starting
 * at boot, rate lookup, and registering again on a network change while phone book numbers are
 * subscribed and unsubscribed.
 */
package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialer.SplashScreen;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookProvider;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import data.local.db.store.CallLogDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {
    private static final String USER = "8801711000001";
    /**
     * Prefix of the extras that carry status updates; tests append a field name to it.
     */
    private static final String MESSAGE = "com.elvalio.itelmobiledialer.message.";
    private final OperatorServer server = new OperatorServer();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the service reads; tests edit it both before and while the service
     * runs.
     */
    private final SharedPreferences preferences = app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    /** What the service told the splash screens and the dialpad. */
    private final List<Intent> told = new CopyOnWriteArrayList<>();
    /**
     * A single receiver for both actions, registered twice; the one unregisterReceiver in tearDown
     * removes both registrations.
     */
    private final BroadcastReceiver screens = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            told.add(intent);
        }
    };
    /**
     * Stays null until a test builds the service, so tearDown destroys only what was created.
     */
    private ServiceController<DialerService> service;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The website property is read back after provisioning.
        server.provisioning.addOperator("2001", "Hello Call").setProperty("website", "www.hello.example");
        // The balance of 12.50 USD shows once registered; the rate of 0.05 covers numbers starting
        // with 880.
        server.sipSwitch.addAccount(USER, "secret", "12.50", "USD");
        server.sipSwitch.addRate("880", "0.05");
        preferences.edit().putString("provisioning_url", server.provisioning.url()).putString("op_code", "2001")
                .putString("username", USER).putString("password", "secret").commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(screens, new IntentFilter("splash_intent"));
        LocalBroadcastManager.getInstance(app).registerReceiver(screens, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(screens);
        server.stop();
    }

    private String last(String key) {
        // Scans every collected intent and keeps the last one that has key, so the newest value
        // wins; returns null if none had it.
        String value = null;
        for (Intent intent : told)
            if (intent.hasExtra(key)) value = String.valueOf(intent.getExtras().get(key));
        return value;
    }

    /**
     * Up to 400 rounds of 20 ms. A null value waits for the key to appear with any value;
     * otherwise the value must match exactly.
     */
    private void await(String key, String value) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (value == null ? last(key) != null : value.equals(last(key))) return;
            Thread.sleep(20);
        }
        // The message shows the last value seen, so a failure tells what the service said instead.
        fail(key + " is " + last(key) + ", not " + value);
    }

    private void ask(String key, String value) {
        // Sends one key=value extra on the action the service takes requests on.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
    }

    private long received(String start) {
        // Counts the switch's received requests by their start, such as a method alone or a method
        // and uri prefix.
        return server.sipSwitch.received.stream().filter(request -> request.startsWith(start)).count();
    }

    @Test
    public void noCodeAsksForOneThatIsSavedAndGivesTheOperator() throws Exception {
        // An empty op_code leaves the service without an operator, so it asks for one.
        preferences.edit().putString("op_code", "").commit();
        ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
        service = Robolectric.buildService(DialerService.class).create();
        // A get_operator extra with an empty value is the request that brings up the code dialog.
        await("get_operator", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), "mView")).setText("2001");
        // Confirms the typed code 2001 with the positive button, after which provisioning runs for
        // it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("operator_name", "Hello Call");
        // The splash screen finishes once the operator name has arrived.
        assertTrue(splash.get().isFinishing());
        // Provisioning saves the code, writes a file for that operator, and sets the website,
        // verification url and SIP socket port from the server.
        assertEquals("2001", preferences.getString("op_code", ""));
        assertTrue(app.getFileStreamPath("STUN_INFO_2001").exists());
        assertEquals("[www.hello.example]", SIPProvider.getStunInfo().operatorWebsite.toString());
        assertEquals(server.verificationUrl(), SIPProvider.getInstance().verificationServerInfo.serverUrl);
        assertEquals(server.sipSwitch.port(), SIPProvider.sipSocket.getPort());
        splash.destroy();
    }

    @Test
    public void storedAccountRegistersWrongPasswordFailsEmptyAccountAsks() throws Exception {
        // Gives the update check a newer version, which the check_for_update message awaited below
        // depends on.
        server.sipSwitch.latestVersion = 1;
        service = Robolectric.buildService(DialerService.class).create();
        await(MESSAGE + "update_registration_image", "true");
        await("check_for_update", "");
        // By the time registration is reported, the status, balance and operator name messages
        // have arrived too.
        assertEquals("Registered", last(MESSAGE + "update_display_status"));
        assertEquals("Balance: 12.50 USD", last(MESSAGE + "update_balance"));
        assertEquals("Hello Call", last(MESSAGE + "update_operator_name"));
        assertTrue(server.sipSwitch.isRegistered(USER));

        // With a wrong password, a restart request makes the service register again and report the
        // failure.
        preferences.edit().putString("password", "wrong").commit();
        ask("restart_sip_provider", "");
        await(MESSAGE + "update_display_status", "Wrong password");
        assertEquals("false", last(MESSAGE + "update_registration_image"));
        assertFalse(SIPProvider.registered);

        // An empty username makes the service ask for credentials instead of registering.
        preferences.edit().putString("username", "").commit();
        ask("restart_sip_provider", "");
        await("showCredentialDialog", "");
    }

    @Test
    public void phoneStartStartsTheServiceOnlyWhenChosen() {
        // No first, then yes; the started-service queue is read each round, so the yes round sees
        // only its own start.
        for (int choice : new int[]{R.id.auto_start_no, R.id.auto_start_yes}) {
            preferences.edit().putInt("autostart", choice).commit();
            // The boot broadcast goes through the app's receiver, which reads autostart.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            // Null when nothing was started, which is what the no round expects.
            Intent started = shadowOf((Application) app).getNextStartedService();
            assertEquals(choice == R.id.auto_start_yes ? DialerService.class.getName() : null,
                    started == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void typedNumberGetsItsRateAndAnUnknownPrefixClears() throws Exception {
        service = Robolectric.buildService(DialerService.class).create();
        await(MESSAGE + "update_registration_image", "true");
        // A number starting with 880 gets 0.05 from setUp; a prefix the switch lacks answers
        // "undefined".
        service.get().queryRate("8801712345678");
        await("rate_duration", "0.05");
        service.get().queryRate("99912345");
        await("rate_duration", "undefined");
    }

    @Test
    public void networkChangeReRegistersAndThePhoneBookIsSubscribed() throws Exception {
        // A second switch account gives Bob's number an account, while Zed's number has none.
        server.sipSwitch.addAccount("8801711000002", "other", "0.00", "USD");
        // Installed before the contacts are added, so both numbers exist when the service starts.
        PhoneBookProvider.install();
        PhoneBookProvider.add(app, "Bob", 0, "+880 1711-000002");
        PhoneBookProvider.add(app, "Zed", 0, "+880 1799-999999");
        service = Robolectric.buildService(DialerService.class).create();
        await(MESSAGE + "update_registration_image", "true");
        // once registered, the numbers already in the phone book are subscribed; the switch's NOTIFY puts the one
        // with an account into the app's contacts
        CallLogDatabase database = CallLogDatabase.getInstance(app);
        // Up to 200 rounds of 20 ms, until two SUBSCRIBEs have arrived and the NOTIFY has filled
        // the sync numbers.
        for (int i = 0; i < 200 && (received("SUBSCRIBE") < 2 || database.getSyncNumbers().isEmpty()); i++)
            Thread.sleep(20);
        // Each number is subscribed once, in digits with the plus, spaces and dashes removed.
        assertEquals(1, received("SUBSCRIBE sip:8801711000002@"));
        assertEquals(1, received("SUBSCRIBE sip:8801799999999@"));
        assertEquals("[8801711000002]", database.getSyncNumbers().toString());
        // Zed stays subscribed even though his number has no account.
        assertTrue(service.get().subscriptionStore.isSubscribed("8801799999999"));

        // Counts the REGISTERs so far, so that one sent after the connectivity broadcast can be
        // told apart.
        long registrations = received("REGISTER");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Deleting Zed's number row notifies the contacts uri, and the loop below waits for his
        // subscription to go.
        app.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "data1 = ?", new String[]{"+880 1799-999999"});
        // Idles and sleeps for up to 200 rounds, until a new REGISTER has arrived and Zed is no
        // longer subscribed.
        for (int i = 0; i < 200 && (received("REGISTER") <= registrations || service.get().subscriptionStore.isSubscribed("8801799999999")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(received("REGISTER") > registrations);
        assertFalse(service.get().subscriptionStore.isSubscribed("8801799999999"));
        // Bob is still in the phone book and keeps his subscription.
        assertTrue(service.get().subscriptionStore.isSubscribed("8801711000002"));
    }
}
