/*
 * Drives the dialer's screens as a user would under Robolectric: launch and permission dialogs,
 * RootActivity's splash and tabs, the dial pad, settings, the More list, notifications, push
 * messages, number verification and invitations. Setup calls newProcess, serve and services in
 * that order, and teardown calls close before stopping the server. Most of the driving helpers,
 * such as launch, press, answerPermissions, openNext, waitFor, idle and dialog, come from Start's
 * static members. The tests observe effects through local broadcasts recorded by heard, the
 * MobileDialer preferences, SIPProvider's static fields and the server's SIP switch. They usually
 * poll with waitFor and assert its boolean result.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.dialer.Start.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.dialogues.DialogActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookProvider;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;
import com.elvalio.numberverification.authentication.NumberVerificationActivity;
import com.hbb20.CountryCodePicker;
import com.huawei.agconnect.auth.AGConnectAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPendingIntent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import data.local.db.store.CallLogDatabase;
import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class DialerScreensTest {
    /**
     * serve supplies a new server for each test, and tests add operators or accounts to it before
     * launching.
     */
    private OperatorServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        server = serve();
        services();
    }

    @After
    public void tearDown() {
        close();
        server.stop();
    }

    /** Launch, allow the contacts and then the other permissions: RootActivity with its splash. */
    private static RootActivity launchAndAllow() throws Exception {
        // The positive button answers the first dialog, and two permission rounds are then
        // granted. The activity opened next is cast to RootActivity, so a different screen fails
        // with ClassCastException.
        launch();
        press(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(true);
        answerPermissions(true);
        return (RootActivity) openNext();
    }

    /** The broadcasts sent on a local channel from now on. */
    private static List<Intent> heard(String channel) {
        List<Intent> heard = new ArrayList<>();
        // Only broadcasts sent after this call are recorded, and the receiver stays registered for
        // the rest of the test. LocalBroadcastManager delivers sendBroadcast through the main
        // looper, so entries appear only after it has run.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(channel));
        return heard;
    }

    private static boolean has(List<Intent> heard, String key, Object value) {
        // Objects.equals compares the extra's value, so a test can match commands sent with an
        // empty-string argument, such as "exit" or "restart_sip_provider". An empty list gives
        // false.
        for (Intent intent : heard) if (intent.hasExtra(key) && Objects.equals(value, intent.getExtras().get(key))) return true;
        return false;
    }

    private static SharedPreferences preferences() {
        return app().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
    }

    /** The user has an account, so the tabs show without a detour to the settings. */
    private static void account() {
        // commit writes the preferences synchronously, so the account is stored before the app is
        // launched.
        preferences().edit().putString("username", USER).putString("password", PASSWORD).commit();
    }

    /** The tabs, once the service has named the operator and registered the account. */
    private static RootActivity tabs() throws Exception {
        account();
        RootActivity root = launchAndAllow();
        assertTrue(waitFor(() -> SIPProvider.registered));
        return root;
    }

    private static ITelMobileDialerGUI dialpad(RootActivity root) {
        // The cast only holds while the dial pad tab is current, which is where the tests below
        // find it after tabs().
        return (ITelMobileDialerGUI) root.getCurrentActivity();
    }

    /** A call as the service keeps it in the app's database. */
    private static void callLogged(String number, int type) {
        // The row goes straight into the app's "calls" table, with a CallLog.Calls type constant,
        // so the screens can read it without a real call.
        ContentValues call = new ContentValues();
        call.put("number", number);
        call.put("time", System.currentTimeMillis());
        call.put("type", type);
        CallLogDatabase.getInstance(app()).getWritableDatabase().insert("calls", null, call);
    }

    /** The dial pad's key with this label. */
    private static View key(ITelMobileDialerGUI pad, String label) {
        // Each row of the table layout is searched cell by cell for a textNumber label equal to
        // the one asked for. If none matches, an AssertionError naming the label fails the test
        // instead of returning null.
        ViewGroup rows = pad.findViewById(R.id.tableLayout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (int j = 0; j < ((ViewGroup) rows.getChildAt(i)).getChildCount(); j++) {
                View key = ((ViewGroup) rows.getChildAt(i)).getChildAt(j);
                if (((TextView) key.findViewById(R.id.textNumber)).getText().toString().equals(label)) return key;
            }
        }
        throw new AssertionError(label);
    }

    private static void type(ITelMobileDialerGUI pad, String digits) {
        // Each digit is a separate click, and each click idles the looper.
        for (char digit : digits.toCharArray()) click(key(pad, String.valueOf(digit)));
    }

    /** The text field that a dialog built around one shows. */
    private static EditText input() {
        // This works only for dialogs whose custom frame holds the EditText as its first child.
        return (EditText) ((ViewGroup) dialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click lets the work the click posted run before the next assertion.
        idle();
    }

    /** The user taps the tab at this index and gets its screen. */
    private static Activity tab(RootActivity root, int index) {
        click(root.getTabWidget().getChildTabViewAt(index));
        return root.getCurrentActivity();
    }

    @Test
    public void launchGrantSplashThenDialpadWithOperatorName() throws Exception {
        // The operator gets two comma-separated website hosts, so the dial pad has sites for its
        // websiteRotator. The test later checks that no rotation stays posted.
        server.provisioning.addOperator(app().getString(R.string.opcode), OPERATOR).setProperty("website", "a.example.org,b.example.org");
        RootActivity root = launchAndAllow();
        assertTrue(root.findViewById(R.id.splash_bg_image_view).isShown());
        // a missed call's notification tapped while the splash shows
        root.onNewIntent(new Intent(app(), RootActivity.class).putExtra("missed", "missed"));
        // The missed-call intent is delivered while the splash is still pending, and once the
        // splash ends the dial pad at tab 2 is current.
        assertTrue(waitFor(() -> !RootActivity.splashPending));
        assertEquals(2, root.getTabHost().getCurrentTab());
        Activity dialpad = root.getCurrentActivity();
        assertTrue(dialpad instanceof ITelMobileDialerGUI);
        assertEquals(OPERATOR, ((TextView) dialpad.findViewById(R.id.operator)).getText().toString());

        // a rate that comes before the balance is known gives no duration
        ITelMobileDialerGUI pad = (ITelMobileDialerGUI) dialpad;
        type(pad, "1");
        // With the balance cleared, a rate of 0.02 on the dialpad channel must give a duration of
        // "0:00 min" after the duration prefix.
        SIPProvider.balance = null;
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("rate_duration", "0.02"));
        idle();
        assertEquals(pad.getString(R.string.duration) + "0:00 min", ((TextView) pad.findViewById(R.id.duration)).getText().toString());
        // the closed dial pad leaves no website rotation behind
        close();
        // After close, the pad's handler must hold no pending websiteRotator callback.
        assertFalse(pad.handler.hasCallbacks(pad.websiteRotator));
    }

    @Test
    public void deniedPermissionsOfferExitRetryOrTheAppSettings() throws Exception {
        // The channel is recorded from before launch so the exit broadcast is caught.
        List<Intent> splash = heard("splash_intent");
        Activity startUp = launch();
        press(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(false);
        // After the first denial, the negative button and then the positive one lead to a second
        // permission request, which is also denied.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(false);
        // Up to this point nothing has reached splash_intent. The next positive press sends "exit"
        // with an empty value and finishes the start-up activity.
        assertTrue(splash.isEmpty());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(has(splash, "exit", ""));
        assertTrue(startUp.isFinishing());

        startUp = launch();
        press(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(true);
        // This time the first round is granted and only the second is denied, which brings up the
        // need_permission dialog.
        answerPermissions(false);
        assertEquals(startUp.getString(R.string.need_permission), shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        // Its positive button opens the app's settings for result, with a "package:" URI naming
        // this package.
        Intent settings = shadowOf(startUp).getNextStartedActivityForResult().intent;
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
        // Returning from the settings cancelled triggers another permission request. Denying it
        // and pressing the negative button finishes the start-up activity.
        shadowOf(startUp).receiveResult(settings, Activity.RESULT_CANCELED, null);
        answerPermissions(false);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(startUp.isFinishing());
    }

    @Test
    public void operatorCodeAskedForIsSavedAndTheTabsFollow() throws Exception {
        server.provisioning.addOperator("2002", "Op 2002");
        preferences().edit().putString("op_code", "9999").commit(); // a code the operator's server does not know
        account();
        RootActivity root = launchAndAllow();
        List<Intent> commands = heard("com.elvalio.itelmobiledialer.dialerguiintent");
        // The dialog that asks for the operator code shows because the stored code, 9999, is not
        // one the server provisions.
        assertTrue(waitFor(() -> dialog().isShowing()));
        Dialog asked = dialog();
        press(DialogInterface.BUTTON_POSITIVE);
        // A positive press with the code field still empty leaves the dialog open. Once the field
        // holds 2002, the same press closes it, saves the code and sends restart_sip_provider.
        assertTrue(asked.isShowing());
        ((EditText) asked.findViewById(R.id.opcode)).setText("2002");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(asked.isShowing());
        assertEquals("2002", preferences().getString("op_code", ""));
        assertTrue(has(commands, "restart_sip_provider", ""));
        assertTrue(waitFor(() -> !RootActivity.splashPending));
        // After the restart and the splash, the dial pad shows the newly provisioned operator's
        // name.
        assertEquals("Op 2002", ((TextView) root.getCurrentActivity().findViewById(R.id.operator)).getText().toString());
    }

    @Test
    public void networkDialogAndExitConfirmation() throws Exception {
        // A null active network makes the app show its network dialog.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        account();
        RootActivity root = launchAndAllow();
        List<Intent> commands = heard("com.elvalio.itelmobiledialer.dialerguiintent");
        assertTrue(waitFor(() -> dialog().isShowing()));
        // The negative button sets DialerService.networkOverride and restarts the SIP provider,
        // and registration then succeeds without a network.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(DialerService.networkOverride);
        assertTrue(has(commands, "restart_sip_provider", ""));
        assertTrue(waitFor(() -> SIPProvider.registered));

        // Back on the dial pad asks for confirmation. After the positive press, one second of
        // idling lets delayed work finish, RootActivity finishes and DialerService is stopped.
        dialpad(root).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(root.isFinishing());
        assertEquals(DialerService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noAccountLeadsToTheSettingsAndBack() throws Exception {
        RootActivity root = launchAndAllow();
        assertTrue(waitFor(() -> !RootActivity.splashPending));
        // Without an account, the settings screen is started for result once the splash ends,
        // marked with started_from "root_check_for_settings".
        Intent settings = shadowOf((Activity) root).getNextStartedActivityForResult().intent;
        assertEquals("root_check_for_settings", settings.getStringExtra("started_from"));
        SettingsActivity screen = (SettingsActivity) open(settings);
        ((EditText) screen.findViewById(R.id.username)).setText(USER);
        ((EditText) screen.findViewById(R.id.password)).setText(PASSWORD);
        screen.findViewById(R.id.save).performClick();
        assertTrue(screen.isFinishing());
        // Handing the settings screen's result back to RootActivity is what leads to registration
        // with the saved account.
        shadowOf((Activity) root).receiveResult(settings, shadowOf(screen).getResultCode(), null);
        assertTrue(waitFor(() -> SIPProvider.registered));
        assertTrue(server.sipSwitch.isRegistered(USER));

        // the service, started without an account, asked for one too
        press(DialogInterface.BUTTON_POSITIVE);
        settings = shadowOf((Activity) root).getNextStartedActivityForResult().intent;
        assertEquals("root_empty_alert", settings.getStringExtra("started_from"));
        screen = (SettingsActivity) open(settings);
        ((EditText) screen.findViewById(R.id.opcode)).setText("3003");
        screen.findViewById(R.id.save).performClick();
        shadowOf((Activity) root).receiveResult(settings, shadowOf(screen).getResultCode(), null);
        idle();
        // After the operator code changes to 3003, the next positive press finishes RootActivity
        // and schedules an alarm. Its PendingIntent is immutable and targets RootActivity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(root.isFinishing());
        ShadowPendingIntent restart = shadowOf(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation);
        assertTrue(restart.isImmutable());
        assertEquals(RootActivity.class.getName(), restart.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void settingsTabRegistersAChangedAccountAtOnce() throws Exception {
        // This second account on the switch has a balance of 3.00 USD, which the dialpad channel
        // later reports as "Balance: 3.00 USD".
        server.sipSwitch.addAccount("8801799999999", "5678", "3.00", "USD");
        RootActivity root = tabs();
        List<Intent> dialpad = heard("com.elvalio.dialer.dialpad_intent_filter");
        Activity settings = tab(root, 3);
        ((EditText) settings.findViewById(R.id.username)).setText("8801799999999");
        ((EditText) settings.findViewById(R.id.password)).setText("5678");
        click(settings.findViewById(R.id.save));
        // Saving new credentials on the settings tab registers them without restarting the app.
        assertTrue(waitFor(() -> server.sipSwitch.isRegistered("8801799999999")));
        assertTrue(waitFor(() -> has(dialpad, "com.elvalio.itelmobiledialer.message.update_balance", "Balance: 3.00 USD")));
        ((EditText) settings.findViewById(R.id.password)).setText("wrong");
        click(settings.findViewById(R.id.save));
        assertTrue(waitFor(() -> has(dialpad, "com.elvalio.itelmobiledialer.message.update_display_status", "Wrong password")));
    }

    @Test
    public void typingDigitsPlusDeleteClearCopyAndPaste() throws Exception {
        ITelMobileDialerGUI pad = dialpad(tabs());
        // A long press on 0 types "+", so the number reads +8801 before the hardware key 7 is
        // added.
        key(pad, "0").performLongClick();
        type(pad, "8801");
        pad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        assertEquals("+88017", pad.getNumber());
        pad.findViewById(R.id.delete).performClick();
        assertEquals("+8801", pad.getNumber());
        // A click on delete removes the last character, and a long press clears the whole number.
        pad.findViewById(R.id.delete).performLongClick();
        assertEquals("", pad.getNumber());

        type(pad, "12345");
        pad.numberView.performLongClick();
        pad.selectAllButton.performClick();
        pad.copyButton.performClick();
        // Selecting positions 3 to 5 of "12345" covers "45". Pasting the copied "12345" over it
        // gives "123" + "12345" = "12312345", with the cursor at 8, the end of the pasted text.
        pad.numberView.setSelection(3, 5);
        pad.numberView.performLongClick();
        pad.pasteButton.performClick();
        assertEquals("12312345", pad.getNumber());
        assertEquals(8, pad.numberView.getSelectionStart());
        // a key typed over the whole number replaces it
        pad.numberView.performLongClick();
        pad.selectAllButton.performClick();
        type(pad, "8");
        assertEquals("8", pad.getNumber());
    }

    @Test
    public void callButtonCallsTheNumberOrRecallsTheLastOne() throws Exception {
        callLogged("8801811111111", CallLog.Calls.OUTGOING_TYPE);
        ITelMobileDialerGUI pad = dialpad(tabs());
        List<Intent> commands = heard("com.elvalio.itelmobiledialer.dialerguiintent");
        // On an empty dial pad, the first press of call only fills in the last outgoing number
        // from the log and sends nothing. The second press sends "startcall" and clears the field.
        click(pad.findViewById(R.id.call));
        assertEquals("8801811111111", pad.getNumber());
        assertTrue(commands.isEmpty());
        click(pad.findViewById(R.id.call));
        assertTrue(has(commands, "startcall", "8801811111111"));
        assertEquals("", pad.getNumber());

        preferences().edit().putInt("alwaysask", R.id.always_ask_yes).commit();
        for (int choice : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            commands.clear();
            // The negated button constant makes a distinct number for each round: BUTTON_POSITIVE
            // is -1, giving "1231", and BUTTON_NEGATIVE is -2, giving "1232". Both answers to the
            // always-ask dialog still send "startcall" with the typed number.
            type(pad, "123" + -choice);
            click(pad.findViewById(R.id.call));
            press(choice);
            assertTrue(has(commands, "startcall", "123" + -choice));
        }
    }

    @Test
    public void eachTabAndEachMoreItemOpens() throws Exception {
        callLogged("8801822222222", CallLog.Calls.MISSED_TYPE);
        RootActivity root = tabs();
        Class<?>[] screens = {CallLogActivity.class, PhoneBookActivity.class, ITelMobileDialerGUI.class, SettingsActivity.class, MorePageActivity.class};
        // Tabs 0 to 4 must open these classes in this order.
        for (int i = 0; i < screens.length; i++) assertEquals(screens[i], tab(root, i).getClass());
        ListView items = root.getCurrentActivity().findViewById(R.id.more_list);
        Class<?>[] targets = {InviteFriendsActivity.class, NotificationActivity.class, MobileTopUpActivity.class, MoneyTransferActivity.class};
        for (int i = 0; i < targets.length; i++) {
            // Each of the first four More items opens the matching activity in targets.
            items.getChildAt(i).performClick();
            assertEquals(targets[i], openNext().getClass());
        }
        NotificationHelper.getInstance(app()).showMissedCallNotification("8801822222222");
        // Tapping missed-call notification 10003 switches to tab 0. The first space-separated word
        // of the call list's text must be the logged number.
        root.onNewIntent(tapped(10003));
        assertEquals(0, root.getTabHost().getCurrentTab());
        assertEquals("8801822222222", texts(root.getCurrentActivity().findViewById(R.id.call_list)).split(" ")[0]);
        NotificationHelper.getInstance(app()).showMessageNotification("8801822222222", "hi");
        // Tapping message notification 10002 switches to tab 4.
        root.onNewIntent(tapped(10002));
        assertEquals(4, root.getTabHost().getCurrentTab());
    }

    /** The intent that tapping the posted notification with this id delivers. */
    private static Intent tapped(int id) {
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric does not fire pending intents, so the saved intent is taken from the
        // notification's content intent and checked to be immutable before it is returned.
        ShadowPendingIntent tap = shadowOf(shadowOf(notifications).getNotification(id).contentIntent);
        assertTrue(tap.isImmutable());
        return tap.getSavedIntent();
    }

    @Test
    public void pushMessageIsStoredShownAndCountedUntilRead() throws Exception {
        account();
        // Opening RootActivity with title, body and link extras is handled as a push message. A
        // DialogActivity opens showing the title, and its positive button opens the link and
        // finishes it.
        RootActivity root = (RootActivity) open(new Intent(app(), RootActivity.class)
                .putExtra("title", "Offer").putExtra("body", "Calls at half price").putExtra("link", "https://example.org/offer"));
        DialogActivity shown = (DialogActivity) openNext();
        assertEquals("Offer", shadowOf(dialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://example.org/offer", shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(shown.isFinishing());

        assertTrue(waitFor(() -> !RootActivity.splashPending));
        TextView badge = root.getTabWidget().getChildTabViewAt(4).findViewById(R.id.notification);
        // The badge on the More tab counts the one unread message. Opening the notifications item
        // lists the message as "Offer | Calls at half price" and hides the badge.
        assertEquals("1", badge.getText().toString());
        click(((ListView) tab(root, 4).findViewById(R.id.more_list)).getChildAt(1));
        Activity messages = openNext();
        assertTrue(texts(messages.getWindow().getDecorView()).contains("Offer | Calls at half price"));
        assertFalse(badge.isShown());
    }

    @Test
    public void verificationPromptLeadsToAVerifiedNumber() throws Exception {
        Properties operator = server.provisioning.addOperator(app().getString(R.string.opcode), OPERATOR);
        // The operator is provisioned with verification_needed set to "true", so registering
        // brings up the verification prompt.
        operator.setProperty("verification_needed", "true");
        operator.setProperty("verification_methods", "f:sms");
        ITelMobileDialerGUI pad = dialpad(tabs());
        // the first registration beat the dialpad tab; a change of network makes the app register again
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(waitFor(() -> dialog().isShowing()));
        press(DialogInterface.BUTTON_POSITIVE);
        // The prompt's positive button starts number verification for result from the dial pad.
        Intent verification = shadowOf(pad).getNextStartedActivityForResult().intent;
        NumberVerificationActivity entry = (NumberVerificationActivity) open(verification);
        ((CountryCodePicker) entry.findViewById(R.id.country_code_pick)).setCountryForNameCode("BD");
        ((EditText) entry.findViewById(R.id.phone_number_edittext)).setText("1712345678");
        entry.findViewById(R.id.verify_button).performClick();
        idle();
        Intent smsStep = shadowOf(entry).getNextStartedActivityForResult().intent;
        Activity codeScreen = open(smsStep);
        // The looper is given 100 ms of time to run the send step before sentCode is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String code = AGConnectAuth.sentCode("880", "1712345678");
        int[] boxes = {R.id.otp_0, R.id.otp_1, R.id.otp_2, R.id.otp_3, R.id.otp_4, R.id.otp_5};
        // Each of the six boxes gets one character of the code.
        for (int i = 0; i < boxes.length; i++) ((EditText) codeScreen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The results are passed back by hand up the chain, from the code screen to the entry
        // screen and then to the dial pad. The stored verified number is "+880" + "1712345678".
        shadowOf(entry).receiveResult(smsStep, shadowOf(codeScreen).getResultCode(), shadowOf(codeScreen).getResultIntent());
        shadowOf(pad).receiveResult(verification, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        assertEquals("+8801712345678", preferences().getString("verified_number_o", ""));
    }

    @Test
    public void inviteFriendsByEmailAndBySmsWithThePickedContacts() throws Exception {
        // The contacts provider is installed before contacts are added, and before the app starts
        // and lists them.
        PhoneBookProvider.install();
        PhoneBookProvider.add(app(), "Anna", 0, "+8801711111111");
        PhoneBookProvider.add(app(), "Bob", 0, "+8801722222222");
        RootActivity root = tabs();
        click(((ListView) tab(root, 4).findViewById(R.id.more_list)).getChildAt(0));
        Activity invite = openNext();
        List<Intent> commands = heard("com.elvalio.itelmobiledialer.dialerguiintent");
        Button inviteButton = invite.findViewById(R.id.invite);
        // With no contact picked, invite asks for an email address in a dialog, and its positive
        // button starts an ACTION_SEND intent addressed to it.
        click(inviteButton);
        input().setText("anna@example.org");
        press(DialogInterface.BUTTON_POSITIVE);
        Intent email = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("anna@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        ListView contacts = invite.findViewById(R.id.contacts_list);
        // The contact list fills asynchronously, so the test waits for both rows before checking
        // the second one, Bob.
        assertTrue(waitFor(() -> contacts.getChildCount() == 2));
        click(contacts.getChildAt(1).findViewById(R.id.contact_check));
        click(inviteButton);
        assertTrue(has(commands, "sendsms", ""));
        // With Bob checked, invite sends "sendsms" with an empty value and Bob's number first in
        // "to1". This is read from the first broadcast heard since the invite screen opened, and
        // the switch then receives a MESSAGE to that number.
        assertEquals("+8801722222222", commands.get(0).getStringArrayExtra("to1")[0]);
        assertTrue(waitFor(() -> server.sipSwitch.received.stream().anyMatch(request -> request.startsWith("MESSAGE sip:+8801722222222@"))));
    }
}
