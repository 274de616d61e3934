/*
 * Runs the sign-up screen against a local OperatorServer whose provisioning service flags operator
 * 2002 for auto_provision and whose SIP switch records sign-up SMS texts, voice calls and
 * registrations. Each test starts the server and points the stored preferences at it. It then
 * creates DialerService, waits until its SIP socket targets the switch, and only then opens
 * SignupActivity. The tests enter a number and finish sign-up with a typed PIN, an SMS Retriever
 * broadcast, a raw SMS broadcast or a voice call, checking that the switch registers the account
 * and the activity finishes. Splash-screen broadcasts are collected to see what the activity asks
 * of that screen.
 */
package com.elvalio.itelmobiledialer.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
    /**
     * Full form under which the switch files the number: typing "1711000009" yields this key in
     * the switch's sms and calls maps and in its registrations.
     */
    private static final String NUMBER = "8801711000009";
    private final OperatorServer server = new OperatorServer();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every splash_intent broadcast lands here; a copy-on-write list lets the receiver add entries
     * while a test streams over them.
     */
    private final List<Intent> splash = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver splashScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            splash.add(intent);
        }
    };
    private ServiceController<DialerService> service;
    private SignupActivity signup;

    /** An operator whose accounts come from sign-up (auto_provision), no account stored: the service runs, sign-up opens. */
    @Before
    public void setUp() throws Exception {
        server.start();
        server.provisioning.addOperator("2002", "Hello Call").setProperty("auto_provision", "true");
        // Written with commit, not apply, so the provisioning URL and op code are stored before
        // DialerService is created below.
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("provisioning_url", server.provisioning.url())
                .putString("op_code", "2002").commit();
        // Registered before the service starts, so no splash broadcast sent during start-up is
        // missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(splashScreen, new IntentFilter("splash_intent"));
        service = Robolectric.buildService(DialerService.class).create();
        // SIPProvider.sipSocket is static; waiting for the switch's port shows that this test's
        // service set it, not an earlier one, before sign-up talks to the switch.
        await(() -> SIPProvider.sipSocket != null && SIPProvider.sipSocket.getPort() == server.sipSwitch.port());
        signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Reverse of setUp order: the service stops before the server it talks to.
        service.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(splashScreen);
        server.stop();
    }

    /**
     * Drains the main looper before each check so posted UI work runs, sleeping 20 ms between
     * checks: 400 rounds give about eight seconds before the test fails with "timed out".
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    private void click(int id) {
        signup.findViewById(id).performClick();
        // Idling runs whatever the click posted, so assertions made after a click see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the number, agrees to the SMS and waits for the switch's acknowledgement, which opens PIN entry. */
    private void signUpWith(String number) throws InterruptedException {
        ((EditText) signup.findViewById(R.id.numberfield)).setText(number);
        click(R.id.signup);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> signup.findViewById(R.id.passfield).getVisibility() == View.VISIBLE);
    }

    @Test
    public void numberGetsPinBySmsWrongPinReturnsRightPinCreatesAccountThatRegisters() throws Exception {
        ((EditText) signup.findViewById(R.id.numberfield)).setText("");
        click(R.id.signup);
        // An empty field only raises a toast, with no dialog.
        assertEquals(app.getString(R.string.empty_number_alert), ShadowToast.getTextOfLatestToast());
        ((EditText) signup.findViewById(R.id.numberfield)).setText("17");
        click(R.id.signup);
        // A too-short number raises a dialog instead, and its negative button dismisses it.
        assertEquals(app.getString(R.string.entered_number_not_valid), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Neither rejected entry produced any message at the switch.
        assertTrue(server.sipSwitch.received.isEmpty());

        signUpWith("1711000009");
        assertTrue(splash.stream().noneMatch(intent -> intent.hasExtra("showCredentialDialog")));
        // The text the switch sent for NUMBER, read from its record since no device receives it.
        String sms = server.sipSwitch.signup.sms.get(NUMBER);
        // Advances the looper clock 30 s so tasks the sign-up posted with delays run before the
        // PIN is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ((EditText) signup.findViewById(R.id.passfield)).setText("0" + sms.replaceAll("\\D", ""));
        // The text typed above is a 0 followed by every digit in the message (digits 4821 become
        // 04821), so it cannot match those digits and must be refused.
        click(R.id.signup2);
        // The flag drops once the refusal of the wrong PIN has been handled; two more seconds then
        // let the toast post.
        await(() -> !signup.activationInProgress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        // After a refusal the PIN field stays open for another try.
        assertEquals(View.VISIBLE, signup.findViewById(R.id.passfield).getVisibility());

        // The same text delivered the way SMS Retriever broadcasts it activates the account
        // without typing.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        // Both ends must agree: the switch lists NUMBER as registered and the app's SIPProvider
        // flag is set.
        await(() -> server.sipSwitch.isRegistered(NUMBER) && SIPProvider.registered);
        assertTrue(signup.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // activation's repeated checks run out
        assertEquals(app.getString(R.string.signup_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWithAnEmptyNumberWhenThePhoneKeepsTheSimNumber() {
        // With the permission granted and one active SIM, the activity has a line number to ask
        // for; the telephony shadow then refuses the read.
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false); // line number refused
        SignupActivity opened = Robolectric.buildActivity(SignupActivity.class).setup().get();
        // The refusal leaves the field empty rather than failing the launch.
        assertEquals("", ((EditText) opened.findViewById(R.id.numberfield)).getText().toString());
    }

    @Test
    public void pinArrivingDuringTheSmsWaitEndsTheWait() throws Exception {
        signUpWith("1711000009");
        // Fifteen seconds into the SMS wait, so the sixteen below reach past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Closed when the block ends; the next setUp waits until the static sipSocket points at
        // its own switch again.
        try (DatagramSocket slowSwitch = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            SIPProvider.sipSocket = (InetSocketAddress) slowSwitch.getLocalSocketAddress(); // the PIN checks go unanswered
            app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS)
                    .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.sipSwitch.signup.sms.get(NUMBER)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // past the end of the SMS wait
            // Activation is still running with its dialog up, so the arriving SMS ended the wait
            // before the wait's timeout could act.
            assertTrue(signup.activationInProgress);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void smsFromTheSignupSenderActivates() throws Exception {
        signUpWith("1711000009");
        String sender = app.getString(R.string.signup_sms_token), sms = server.sipSwitch.signup.sms.get(NUMBER);
        // a GSM SMS-DELIVER from an alphanumeric sender, both texts 7-bit packed
        byte[] from = packed(sender), body = packed(sms);
        // No SMSC (length 0), first octet 4, sender length in semi-octets (two per packed byte,
        // hence ×2) and the type-of-address byte, the packed sender, then protocol id 0, coding
        // scheme 0 for the default 7-bit alphabet, seven timestamp bytes and the body length in
        // characters; 14 counts the four leading and ten trailing bytes.
        ByteBuffer pdu = ByteBuffer.allocate(14 + from.length + body.length).put(new byte[]{0, 4, (byte) (from.length * 2), (byte) 0xd0}).put(from)
                .put(new byte[]{0, 0, 0x62, 0x21, 0x31, 0, 0, 0, 0, (byte) sms.length()}).put(body);
        shadowOf((Application) app).grantPermissions(Manifest.permission.BROADCAST_SMS); // the system sends it
        // Raw PDUs go in the "pdus" extra as an Object array, one entry per message part.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.array()}));
        await(() -> server.sipSwitch.isRegistered(NUMBER) && SIPProvider.registered);
        assertTrue(signup.isFinishing());
    }

    /**
     * Packs characters end to end, low bit first, character i starting at bit 7i; the size
     * (7n+7)/8 rounds 7n bits up to whole bytes, e.g. 8 characters give 63/8 = 7 bytes.
     */
    private static byte[] packed(String text) {
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < text.length(); i++, bit += 7) {
            // The compound |= keeps only the low 8 bits, so bits shifted past this byte are
            // dropped here and written by the next line.
            out[bit / 8] |= text.charAt(i) << bit % 8;
            // A character starting at bit offset 2 to 7 overruns its byte; offsets 0 and 1 fit,
            // since 1 + 7 = 8. E.g. the second character starts at bit 7: its lowest bit becomes
            // bit 7 of byte 0 and its other six bits, shifted right by 1, open byte 1.
            if (bit % 8 > 1) out[bit / 8 + 1] |= text.charAt(i) >> 8 - bit % 8;
        }
        return out;
    }

    @Test
    public void pinComesByVoiceCallAndBackOffersExit() throws Exception {
        signUpWith("1711000009");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Asking for the PIN by call instead of SMS; the confirmed request shows up as a call to
        // NUMBER at the switch.
        click(R.id.nosms);
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        await(() -> server.sipSwitch.signup.calls.containsKey(NUMBER));

        // Back goes straight to onKeyDown, which opens the exit confirmation instead of closing.
        signup.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(app.getString(R.string.exit_confirmation), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // Confirming exit sends the splash screen an "exit" extra and finishes sign-up.
        assertTrue(splash.stream().anyMatch(intent -> intent.hasExtra("exit")));
        assertTrue(signup.isFinishing());
    }
}
