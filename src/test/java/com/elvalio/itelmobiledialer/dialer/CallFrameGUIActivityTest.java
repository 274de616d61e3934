/*
 * Runs the dialer's call screens end to end under Robolectric against an in-process
 * OperatorServer, which provisions the operator and acts as the SIP switch. Before each test,
 * setUp clears the player and notification singletons, installs a fake microphone, provisions an
 * account in the MobileDialer preferences and creates DialerService, and it fails unless the
 * switch sees that account register. The tests drive the app with local broadcasts on the dialer
 * GUI channel and with activities taken from the shadow application's queue of started intents.
 * They then poll with await until the switch, SIPProvider's static callState or the files the
 * player writes show the expected effect. tearDown destroys the service before it stops the
 * server.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.dialogues.IncomingCallDialogue;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.media.MediaDataPlayer;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import data.local.db.store.CallLogDatabase;
import dialer.core.data.cache.ContactCache;
import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
    /**
     * USER is the account registered on the switch and stored in the preferences, NUMBER is the
     * party that USER calls, and CALLER rings USER in the incoming test.
     */
    private static final String USER = "8801711000001", NUMBER = "8801712345678", CALLER = "8801711000002";
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server.
     */
    private final OperatorServer server = new OperatorServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private ServiceController<DialerService> service;

    @Before
    public void setUp() throws Exception {
        // Clearing the static singletons means no test sees the player or notification helper that
        // an earlier test left behind.
        ReflectionHelpers.setStaticField(MediaDataPlayer.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationHelper.class, "instance", null);
        // the microphone hears a steady 1000, at the pace of real audio
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                Arrays.fill(samples, offset, offset + size, (short) 1000);
                try {
                    // Sleeping size / 8 milliseconds gives 8 samples per millisecond, or 8000 a
                    // second. For example, a 160-sample read takes 20 ms.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    // This restores the interrupt flag that sleep cleared, so the reading thread
                    // can still see that it was interrupted.
                    Thread.currentThread().interrupt();
                }
                // The whole requested range is reported as read on every call.
                return size;
            }
        });
        // The server has to be running, with its operator and account, and the preferences have to
        // be committed, before the service is built, so all of these are in place when it is
        // created.
        server.start();
        server.provisioning.addOperator("2001", "Hello Call");
        server.sipSwitch.addAccount(USER, "secret", "12.50", "USD");
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("provisioning_url", server.provisioning.url())
                .putString("op_code", "2001").putString("username", USER).putString("password", "secret").commit();
        service = Robolectric.buildService(DialerService.class).create();
        // If the switch never sees the account register, await's assertion fails the setup.
        await(() -> server.sipSwitch.isRegistered(USER));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /**
     * The loop polls up to 400 times. Each round first runs the work posted to the main looper,
     * then sleeps 20 ms, so the wait is about 8 seconds plus the idle time. The final assert turns
     * a timeout into a test failure instead of a silent return.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void ask(String key, String value) {
        // The extra's key names the command and its value is the argument, for example "startcall"
        // with the number to dial.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra(key, value));
    }

    private Intent started(Class<?> activity) {
        Intent intent;
        // Each poll removes an intent from the shadow's queue, so started activities of other
        // classes are skipped and lost. If none of the requested class was started, the result is
        // null.
        do intent = shadowOf(app).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(activity.getName()));
        return intent;
    }

    private static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    /** Waits until the last sample played, as the player keeps it in audio_played.pcm, is this one. */
    private void awaitPlayed(int sample) throws InterruptedException {
        await(() -> {
            try {
                byte[] pcm = Files.readAllBytes(new File(app.getFilesDir(), "audio_played.pcm").toPath());
                // The last two bytes are read as a little-endian 16-bit sample. The high byte is
                // shifted left 8, and the low byte is masked with 0xff so its sign does not
                // spread. For example, the bytes 0x00 and 0x03 give 768. The length check covers
                // an empty or one-byte file, and an IOException, as when the file does not exist
                // yet, returns false so polling goes on.
                return pcm.length > 1 && (short) (pcm[pcm.length - 1] << 8 | pcm[pcm.length - 2] & 0xff) == sample;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** What the player has received does not grow. */
    private void assertNothingComes() throws Exception {
        File received = new File(app.getFilesDir(), "audio_received.g729");
        Thread.sleep(500);
        // The file's size is taken twice, half a second apart, and must not change. File.length()
        // gives 0 for a missing file, so a file that never appears also passes.
        long size = received.length();
        Thread.sleep(500);
        assertEquals(size, received.length());
    }

    @Test
    public void callFromTheDialpadConnectsPlaysAndIsLoggedWhenEnded() throws Exception {
        // a call from the phone's own dialer is offered to the app, whose Yes puts it on the dialpad
        app.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putInt("integratewithdialer", R.id.integrate_native_yes).commit();
        // The number arrives formatted with a plus, spaces and a dash, and the dialpad later
        // receives it as NUMBER, digits only.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+880 1712-345678"), null);
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous receiver hand its result back, since a captured
        // local variable cannot be reassigned.
        String[] dialpad = new String[1];
        // The receiver is registered before onYes runs, so it is listening when the dialpad
        // broadcast goes out.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dialpad[0] = intent.getStringExtra("startcall");
            }
        }, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
        // onYes is called directly with a null view instead of going through a click.
        Robolectric.buildActivity(OutgoingCallDialogue.class, started(OutgoingCallDialogue.class)).setup().get().onYes(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NUMBER, dialpad[0]);

        // Putting the name in ContactCache before the call starts lets the call screen show
        // "Alice" beside the number.
        ContactCache.names.put(NUMBER, "Alice");
        ask("startcall", dialpad[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<CallFrameGUIActivity> screen = Robolectric.buildActivity(CallFrameGUIActivity.class, started(CallFrameGUIActivity.class)).setup();
        assertEquals(NUMBER, text(screen, R.id.call_number));
        assertEquals("Alice", text(screen, R.id.call_name));
        // while the switch rings, the ringback plays frame by frame; none after it answers
        MediaDataPlayer player = ReflectionHelpers.getStaticField(MediaDataPlayer.class, "instance");
        // A positive ringbackPos shows that the ringback began before the call was answered.
        await(() -> (int) ReflectionHelpers.getField(player, "ringbackPos") > 0);
        await(() -> text(screen, R.id.call_state).equals("CONNECTED"));
        // the switch returns the call's audio, which the codec stand-in gives back as 3 << 8
        awaitPlayed(768);
        // ringbackPos is read after the call connects and again 300 ms later. An unchanged value
        // shows that the ringback stopped on answer.
        int ringback = ReflectionHelpers.getField(player, "ringbackPos");
        Thread.sleep(300);
        assertEquals(ringback, (int) ReflectionHelpers.getField(player, "ringbackPos"));
        screen.get().onEndCall(null);
        // callState going back to READY marks the end of the call. The screen finishing, a BYE for
        // the callee at the switch and the number in the call log follow from it.
        await(() -> SIPProvider.callState == CallState.READY);
        assertTrue(screen.get().isFinishing());
        assertTrue(server.sipSwitch.received.stream().anyMatch(request -> request.startsWith("BYE sip:" + NUMBER + "@")));
        assertEquals(NUMBER, CallLogDatabase.getInstance(app).getLastDialedNumber());
    }

    @Test
    public void incomingCallRingsIsAcceptedRejectedOrMissed() throws Exception {
        // The returned id keys sipSwitch.calls, where the switch keeps the final response it
        // received for that call.
        String call = server.sipSwitch.call(CALLER, USER);
        await(() -> SIPProvider.callState == CallState.RINGING);
        Intent ringing = started(IncomingCallDialogue.class);
        assertEquals(CALLER, ringing.getStringExtra("phonenumber"));
        // Notification 40006 exists while the call rings. After the accept, it is cancelled and
        // 40007 is posted instead.
        assertNotNull(shadowOf(notifications).getNotification(40006));
        Robolectric.buildActivity(IncomingCallDialogue.class, ringing).setup().get().onYes(null);
        ActivityController<CallFrameGUIActivity> screen = Robolectric.buildActivity(CallFrameGUIActivity.class, started(CallFrameGUIActivity.class)).setup();
        assertEquals(CALLER, text(screen, R.id.call_number));
        await(() -> text(screen, R.id.call_state).equals("CONNECTED"));
        assertEquals("200 OK", server.sipSwitch.calls.get(call));
        assertNull(shadowOf(notifications).getNotification(40006));
        assertNotNull(shadowOf(notifications).getNotification(40007));
        // A hang-up from the switch side is enough to make the call screen finish.
        server.sipSwitch.hangUp(call);
        await(() -> screen.get().isFinishing());

        // the incoming-call notification's Cancel declines; the dialogue closes
        String declined = server.sipSwitch.call(CALLER, USER);
        await(() -> SIPProvider.callState == CallState.RINGING);
        ActivityController<IncomingCallDialogue> dialogue = Robolectric.buildActivity(IncomingCallDialogue.class, started(IncomingCallDialogue.class)).setup();
        // Robolectric does not fire pending intents, so the intent saved in the first action of
        // the ringing notification is delivered by hand by starting CallFrameGUIActivity with it.
        Intent cancel = shadowOf(shadowOf(notifications).getNotification(40006).actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(CallFrameGUIActivity.class, cancel).setup();
        await(() -> "603 Decline".equals(server.sipSwitch.calls.get(declined)));
        await(() -> dialogue.get().isFinishing());

        // the caller gives up while it rings: a missed call
        server.sipSwitch.hangUp(server.sipSwitch.call(CALLER, USER));
        await(() -> shadowOf(notifications).getNotification(10003) != null);
        await(() -> SIPProvider.callState == CallState.READY);
    }

    @Test
    public void gainsMuteHoldSpeakerAndBluetoothChangeWhatIsSentAndPlayed() throws Exception {
        // The call starts straight from the command channel, without the dialpad.
        ask("startcall", NUMBER);
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<CallFrameGUIActivity> screen = Robolectric.buildActivity(CallFrameGUIActivity.class, started(CallFrameGUIActivity.class)).setup();
        // At gain 1, the microphone's 1000 plays back as 768, which is 1000 >> 8 << 8. That is the
        // same form as the expected value after the microphone gain change.
        awaitPlayed(768);
        // the speaker gain multiplies what is played, the microphone gain what is sent
        ((SeekBar) screen.get().findViewById(R.id.org_gain)).setProgress(2);
        // The label shows progress plus one, so progress 2 means gain 3, and the played sample
        // grows to 3 * 768 = 2304.
        assertEquals("Gain: 3", text(screen, R.id.org_gain_label));
        awaitPlayed(3 * 768);
        ((SeekBar) screen.get().findViewById(R.id.ter_gain)).setProgress(1);
        assertEquals("Gain: 2", text(screen, R.id.ter_gain_label));
        // The microphone now sends 2 * 1000 = 2000, and the expected value keeps only its high
        // byte: 2000 >> 8 << 8 = 1792. The speaker gain of 3 makes that 5376.
        awaitPlayed(3 * (2000 >> 8 << 8));

        // Mute and then hold are each turned on, checked to stop the incoming audio for a second,
        // and turned off again, so the next toggle starts while audio is flowing.
        for (int toggle : new int[]{R.id.mute, R.id.hold}) {
            ((CompoundButton) screen.get().findViewById(toggle)).setChecked(true);
            assertNothingComes();
            ((CompoundButton) screen.get().findViewById(toggle)).setChecked(false);
        }
        ((CompoundButton) screen.get().findViewById(R.id.speaker)).setChecked(true);
        ((CompoundButton) screen.get().findViewById(R.id.bluetooth)).setChecked(true);
        AudioManager audio = app.getSystemService(AudioManager.class);
        // AudioManager must report the speakerphone and Bluetooth SCO both on at once.
        assertTrue(audio.isSpeakerphoneOn() && audio.isBluetoothScoOn());
        screen.get().onEndCall(null);
        await(() -> SIPProvider.callState == CallState.READY);
    }
}
