/*
 * Robolectric tests of the phone number verification screens and providers, run against a local
 * OperatorServer whose verification URL and API key are handed to InfoSupplier. They cover the
 * number entry screen, the SMS code screen, the channel choice screen and the code screen for
 * messaging apps, and they also test FirebaseSignupProvider and the device config upload. Codes
 * come from what the stubbed Huawei and Firebase providers or the server's bot record as sent.
 * InfoSupplier's URL, key and channel list are static, so setUp resets them before every test.
 */
package com.elvalio.numberverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elvalio.itelmobiledialer.provider.FirebaseSignupProvider;
import com.elvalio.itelmobiledialer.provider.OtpListener;
import com.elvalio.itelmobiledialer.provider.SignupListener;
import com.elvalio.itelmobiledialer.provider.SignupResult;
import com.elvalio.itelmobiledialer.provider.UserIDToken;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;
import com.elvalio.numberverification.authentication.AuthenticationAppActivity;
import com.elvalio.numberverification.authentication.AuthenticationSMSActivity;
import com.elvalio.numberverification.authentication.ChoiceActivity;
import com.elvalio.numberverification.authentication.NumberVerificationActivity;
import com.elvalio.numberverification.config.MobileConfig;
import com.elvalio.numberverification.config.MobileConfigController;
import com.elvalio.numberverification.constants.InfoSupplier;
import com.google.firebase.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class NumberVerificationTest {
    private final OperatorServer server = new OperatorServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.trustInThisJvm();
        InfoSupplier.setBaseUrl(server.verificationUrl());
        InfoSupplier.setApiKey(server.apiKey);
        // One test narrows this list to TELEGRAM, and resetting it here keeps that change from
        // reaching the tests after it.
        InfoSupplier.setChannels(new ArrayList<>(Arrays.asList("SMS", "WHATSAPP", "TELEGRAM")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * idleFor moves the looper's clock forward and runs what comes due without real waiting, so
     * even ten minutes cost nothing.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Box i gets character i of code, so code needs at least as many characters as there are boxes
     * (six here), or substring throws.
     */
    private static void type(Activity activity, int[] boxes, String code) {
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) activity.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    private static final int[] SMS_BOXES = {R.id.otp_0, R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5};
    private static final int[] APP_BOXES =
            {R.id.otp_app_0, R.id.otp_app_1, R.id.otp_app_2, R.id.otp_app_3, R.id.otp_app_4, R.id.otp_app_5};

    /** Types a number on the entry screen, presses Verify and returns the screen that was started. */
    private Intent verify(NumberVerificationActivity entry, String digits) {
        ((EditText) entry.findViewById(R.id.phone_number_edittext)).setText(digits);
        entry.findViewById(R.id.verify_button).performClick();
        idle(10);
        // Throws NullPointerException when nothing was started, so a test that expects no screen
        // reads the queue itself.
        return shadowOf(entry).getNextStartedActivityForResult().intent;
    }

    private static Intent smsIntent() {
        // Extras for screens started directly in a test, without going through the entry screen.
        return new Intent().putExtra("PHONE_NUMBER", "+8801712345678").putExtra("COUNTRY_CODE", "880");
    }

    @Test
    public void smsCodeThatWasSentVerifiesTheNumber() {
        NumberVerificationActivity entry = Robolectric.setupActivity(NumberVerificationActivity.class);
        ((com.hbb20.CountryCodePicker) entry.findViewById(R.id.country_code_pick)).setCountryForNameCode("BD");
        // The space in the typed number is dropped, since the entry screen later returns
        // "+8801712345678".
        Intent started = verify(entry, "1712 345678");
        assertEquals(AuthenticationSMSActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("880", started.getStringExtra("COUNTRY_CODE"));

        AuthenticationSMSActivity sms = Robolectric.buildActivity(AuthenticationSMSActivity.class, started).setup().get();
        idle(100);
        // The stub keeps the sent code under the country code and the national number separately,
        // without a plus.
        String code = AGConnectAuth.sentCode("880", "1712345678");
        assertNotNull("no Play services here, so Huawei's provider sends the code", code);
        type(sms, SMS_BOXES, code);
        // Gives the screen 600 ms of looper time to check the typed code.
        idle(600);
        assertTrue(sms.isFinishing());
        assertEquals(1, shadowOf(sms).getResultCode());

        // Hands result code 1 back to the entry screen as if the SMS screen had returned it, and
        // the entry screen then finishes with the full number.
        shadowOf(entry).receiveResult(started, 1, null);
        assertTrue(entry.isFinishing());
        assertEquals(1, shadowOf(entry).getResultCode());
        assertEquals("+8801712345678", shadowOf(entry).getResultIntent().getStringExtra("PHONE_NUMBER"));
    }

    @Test
    public void wrongSmsCodeShowsTheErrorAndCancelReturnsThree() {
        AuthenticationSMSActivity sms = Robolectric.buildActivity(AuthenticationSMSActivity.class, smsIntent()).setup().get();
        idle(100);
        assertEquals(View.GONE, sms.findViewById(R.id.resend_button_replacement).getVisibility()); // until the countdown ends
        String code = AGConnectAuth.sentCode("880", "1712345678");
        // Picks "000000" unless that is the real code, then "111111", so the typed code always
        // differs from the sent one.
        type(sms, SMS_BOXES, code.equals("000000") ? "111111" : "000000");
        idle(600);
        assertFalse(sms.isFinishing());
        assertEquals(sms.getString(R.string.error_otp), ((TextView) sms.findViewById(R.id.direction_text)).getText().toString());

        sms.findViewById(R.id.cancel_button).performClick();
        assertTrue(sms.isFinishing());
        // Cancel finishes the screen with result code 3, while a verified code gives 1.
        assertEquals(3, shadowOf(sms).getResultCode());
    }

    @Test
    public void invalidNumberOffersContinueAnyway() {
        NumberVerificationActivity entry = Robolectric.setupActivity(NumberVerificationActivity.class);
        ((com.hbb20.CountryCodePicker) entry.findViewById(R.id.country_code_pick)).setCountryForNameCode("BD");
        ((EditText) entry.findViewById(R.id.phone_number_edittext)).setText("123");
        entry.findViewById(R.id.verify_button).performClick();
        // "123" fails the number check for BD, so no screen starts and a dialog is shown instead.
        assertEquals(null, shadowOf(entry).getNextStartedActivityForResult());

        Dialog dialog = ShadowDialog.getLatestDialog();
        Button goOn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(entry.getString(R.string.continue_anyway), goOn.getText().toString());
        goOn.performClick();
        idle(10);
        // Continuing anyway passes the digits unchanged after "+880".
        assertEquals("+880123", shadowOf(entry).getNextStartedActivityForResult().intent.getStringExtra("PHONE_NUMBER"));
    }

    @Test
    public void firebaseProviderAcceptsOnlyTheCodeItSent() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FirebaseSignupProvider provider = new FirebaseSignupProvider(activity);
        // Holds the last callback's outcome, so each assertion sees only the most recent event.
        AtomicReference<String> outcome = new AtomicReference<>("none");
        provider.sendOtp("880", "1712345678", new OtpListener<Object>() {
            public void onSuccess(SignupResult.Success<?> result) { }
            public void onError(SignupResult.Error result) { outcome.set("send failed"); }
            public void onCodeSent() { outcome.set("sent"); }
        });
        idle(10);
        assertEquals("sent", outcome.get());
        SignupListener listener = new SignupListener() {
            public void onSuccess(SignupResult.Success<UserIDToken> result) { outcome.set(result.getData().getPhone()); }
            public void onError(SignupResult.Error result) { outcome.set("rejected"); }
        };
        // The Firebase stub keys the code by the full number with its plus, while verifyOtp takes
        // the country code and national number apart.
        String code = PhoneAuthProvider.sentCode("+8801712345678");
        provider.verifyOtp("880", "1712345678", code.equals("000000") ? "111111" : "000000", listener);
        idle(10);
        assertEquals("rejected", outcome.get());
        provider.verifyOtp("880", "1712345678", code, listener);
        idle(10);
        // A successful verification reports the number in its plus-prefixed form.
        assertEquals("+8801712345678", outcome.get());
    }

    @Test
    public void choiceShowsOnlyTheChannelsInfoSupplierNames() {
        // Overrides the channel list from setUp before the screen is built, since the screen reads
        // it during setup.
        InfoSupplier.setChannels(new ArrayList<>(Arrays.asList("TELEGRAM")));
        ChoiceActivity choice = Robolectric.buildActivity(ChoiceActivity.class, smsIntent()).setup().get();
        assertEquals(View.VISIBLE, choice.findViewById(R.id.telegram).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.whatsapp).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.viber).getVisibility());
        assertEquals(View.GONE, choice.findViewById(R.id.sms).getVisibility());
    }

    /**
     * Up to 100 rounds, each 50 ms of real sleep for the server's thread followed by 250 ms of
     * looper time, so it gives up after about 5 s of real time and 25 s of looper time without
     * failing itself.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(250);
        }
    }

    @Test
    public void codeFromTheMessagingAppIsCheckedByTheServer() throws Exception {
        Intent intent = new Intent().putExtra("PHONE_NUMBER", "+8801712345678").putExtra("APP_NAME", "WHATSAPP");
        AuthenticationAppActivity app = Robolectric.buildActivity(AuthenticationAppActivity.class, intent).setup().get();
        // The simulated user sends "START" to the bot for the number without its plus, and the
        // server returns the code it issued.
        String code = server.messageBot("whatsapp", "8801712345678", "START");

        type(app, APP_BOXES, code.equals("000000") ? "111111" : "000000");
        TextView message = app.findViewById(R.id.message_sent_view);
        // The assertion that follows turns a timed-out wait into a failure.
        waitUntil(() -> message.getText().toString().equals(app.getString(R.string.error_app)));
        assertEquals(app.getString(R.string.error_app), message.getText().toString());
        assertFalse(app.isFinishing());

        type(app, APP_BOXES, code);
        waitUntil(app::isFinishing);
        assertTrue(app.isFinishing());
        assertEquals(1, shadowOf(app).getResultCode());
        // Only the right code makes the server mark the number verified.
        assertTrue(server.isVerified("8801712345678"));
    }

    @Test
    public void appScreenClosedEarlyStopsItsTimerAndAFailedCheckEndsTheProgress() throws Exception {
        Intent intent = new Intent().putExtra("PHONE_NUMBER", "+8801712345678").putExtra("APP_NAME", "WHATSAPP");
        ActivityController<AuthenticationAppActivity> left = Robolectric.buildActivity(AuthenticationAppActivity.class, intent).setup();
        left.pause().stop().destroy();
        // Ten minutes of looper time pass after destroy, and a result code still at
        // RESULT_CANCELED shows that no timer callback set a result on the closed screen.
        idle(10 * 60 * 1000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left.get()).getResultCode());

        intent.putExtra("PHONE_NUMBER", ""); // the check cannot be made for an empty number
        AuthenticationAppActivity app = Robolectric.buildActivity(AuthenticationAppActivity.class, intent).setup().get();
        type(app, APP_BOXES, "123456");
        TextView message = app.findViewById(R.id.message_sent_view);
        waitUntil(() -> message.getText().toString().equals(app.getString(R.string.error_app)));
        // Once the error shows, the progress dialog of the failed check must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deviceConfigIsAcceptedOnlyWithTheApiKey() {
        MobileConfig config = new MobileConfig("8801712345678", "ANDROID,35", "SMS");
        AtomicReference<Boolean> result = new AtomicReference<>();
        MobileConfigController.sendConfig(config, result::set);
        // The result is read right after the call, so the callback must have run before sendConfig
        // returns.
        assertEquals(true, result.get());
        // The server records the body of each accepted report.
        assertTrue(server.configReports.get(0).contains("\"number\":\"8801712345678\""));

        InfoSupplier.setApiKey("wrong");
        MobileConfigController.sendConfig(config, result::set);
        assertEquals(false, result.get());
        // A report sent with the wrong key is answered false and not recorded.
        assertEquals(1, server.configReports.size());
    }
}
