/*
 * Checks the password change screen that opens from settings. The switch is made to expect a new
 * password; a wrong old password is then refused, and the right one saves the new password and
 * gets the account registered. An operator server on this machine provides provisioning and SIP.
 * The service registers with the saved credentials, and the dialogue is built from the intent that
 * settings started.
 */
package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeDialogueTest {
    private static final String USER = "8801711000001";

    /**
     * Idles the main looper and sleeps 20 ms between checks, so work posted by background threads
     * runs. It tries up to 400 rounds, about 8 s, and fails the test if the condition still does
     * not hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) fail("timed out");
    }

    /** The operator changed the account's password; the user types the old and the new one from the settings screen. */
    @Test
    public void wrongOldPasswordIsRefusedRightOneStoresTheNewAndRegistersWithIt() throws Exception {
        OperatorServer server = new OperatorServer();
        server.start();
        server.provisioning.addOperator("2001", "Hello Call");
        server.sipSwitch.addAccount(USER, "secret", "12.50", "USD");
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        preferences.edit().putString("provisioning_url", server.provisioning.url()).putString("op_code", "2001")
                .putString("username", USER).putString("password", "secret").commit();
        ServiceController<DialerService> service = Robolectric.buildService(DialerService.class).create();
        await(() -> server.sipSwitch.isRegistered(USER));
        // Adds the account again with the new password after the first registration, so the switch
        // now expects the password the user is about to type.
        server.sipSwitch.addAccount(USER, "fresh", "12.50", "USD");

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ViewGroup page = (ViewGroup) settings.findViewById(R.id.website).getParent();
        // The entry just before the website entry in the same parent opens the password dialogue.
        // Its click only records the intent, which the next line starts.
        page.getChildAt(page.indexOfChild(settings.findViewById(R.id.website)) - 1).performClick();
        PasswordChangeDialogue dialogue = Robolectric.buildActivity(PasswordChangeDialogue.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        EditText old = dialogue.findViewById(R.id.old_password), fresh = dialogue.findViewById(R.id.new_password);
        old.setText("wrong");
        fresh.setText("fresh");
        ((ViewGroup) ((ViewGroup) old.getParent()).getChildAt(2)).getChildAt(0).performClick();
        assertEquals(dialogue.getString(R.string.invalid_password_alert), ShadowToast.getTextOfLatestToast());
        assertEquals("", old.getText().toString());
        // A refused attempt clears the old-password field and leaves the stored password as it
        // was.
        assertEquals("secret", preferences.getString("password", ""));

        old.setText("secret");
        fresh.setText("fresh");
        ((ViewGroup) ((ViewGroup) old.getParent()).getChildAt(2)).getChildAt(0).performClick();
        assertEquals("fresh", preferences.getString("password", ""));
        assertTrue(dialogue.isFinishing());
        await(() -> server.sipSwitch.isRegistered(USER));
        service.destroy();
        server.stop();
    }
}
