/*
 * Exercises MobileTopUpActivity against the top-up service of a local OperatorServer that holds
 * one account with balance 10 and two countries: 50 with Grameenphone (Prepaid and Postpaid) and
 * Robi, and 91 with Airtel. TopUpEngine.configure sets account, password, host and port before
 * each activity is built, and the activity fills its country, operator and top-up-type spinners
 * from the server. The tests cover the operator lists of each country, amount checks, the priced
 * confirmation, the balance charge, a refused login, and a server that is lost or drops the
 * connection while the activity waits.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Spinner;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class MobileTopUpActivityTest {
    private final OperatorServer server = new OperatorServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.accounts.add("8801712345678", "secret", 10);
        server.topUp.addCountry(50, "Bangladesh", "BDT");
        server.topUp.addOperator(50, 7, "Grameenphone", 0.012, "Prepaid", "Postpaid");
        server.topUp.addOperator(50, 8, "Robi", 0.013, "Prepaid");
        server.topUp.addCountry(91, "India", "INR");
        server.topUp.addOperator(91, 3, "Airtel", 0.015, "Prepaid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the condition, then sleeps 20 ms and drains the main looper, for up to 300 rounds
     * (about six seconds), and asserts the condition at the end.
     */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Empty text while no dialog exists, so startsWith and endsWith polls return false until one
     * appears.
     */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void topsUpWithTheOperatorsOfTheChosenCountry() throws Exception {
        TopUpEngine.configure("8801712345678", "secret", "127.0.0.1", server.topUp.port());
        MobileTopUpActivity activity = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        Spinner countries = activity.findViewById(R.id.top_up_country_spinner);
        Spinner operators = activity.findViewById(R.id.top_up_operator_spinner);
        // Two countries; the first, 50, lists Grameenphone then Robi.
        until(() -> countries.getCount() == 2 && operators.getCount() == 2);
        assertEquals("Robi", operators.getItemAtPosition(1));
        countries.setSelection(1);
        // Country 91 has only Airtel, and Airtel only Prepaid, so both lists shrink to one entry.
        until(() -> operators.getCount() == 1 && activity.topUpSpinner.getCount() == 1);
        assertEquals("Airtel", operators.getSelectedItem());

        activity.amountEditText.setText("0");
        activity.findViewById(R.id.top_up_button).performClick();
        // A zero amount is refused on the field itself.
        assertEquals(activity.getString(R.string.enter_amount), activity.amountEditText.getError().toString());
        activity.amountEditText.setText("100");
        activity.findViewById(R.id.top_up_button).performClick();
        until(() -> dialogMessage().startsWith("Top-up of 100.00 INR Airtel Prepaid"));
        // The USD price is the amount times the operator's rate: 100 × 0.015 = 1.50.
        assertTrue(dialogMessage().endsWith("1.50 USD"));
        assertEquals("the refused amount was not sent", 1, Collections.frequency(server.topUp.requests, 268));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming charges the account: 10 − 1.50 = 8.50.
        until(() -> dialogMessage().endsWith("done; balance 8.50 USD"));
        assertEquals(8.5, server.accounts.balance("8801712345678"), 1e-9);
        activity.finish();

        // Same account with a wrong password: the new activity's login fails with a toast.
        TopUpEngine.configure("8801712345678", "wrong", "127.0.0.1", server.topUp.port());
        Robolectric.buildActivity(MobileTopUpActivity.class).setup();
        until(() -> activity.getString(R.string.top_up_login_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void connectionLostBeforeTheTopUpRequestIsTold() throws Exception {
        TopUpEngine.configure("8801712345678", "secret", "127.0.0.1", server.topUp.port());
        MobileTopUpActivity activity = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        // Grameenphone, selected first, offers Prepaid and Postpaid, so a count of 2 means the
        // lists have loaded.
        until(() -> activity.topUpSpinner.getCount() == 2);
        activity.amountEditText.setText("100");
        activity.findViewById(R.id.top_up_button).performClick();
        until(() -> dialogMessage().startsWith("Top-up of"));
        // The server stops while the confirmation is open, before the request is sent.
        server.topUp.stop();
        until(() -> !activity.topUpEngine.isConnected());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming with no connection closes the progress dialog and reports the lost connection
        // in a toast.
        until(() -> !TopUpEngine.progressDialog.isShowing()
                && activity.getString(R.string.not_connected_to_server).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void droppedConnectionEndsTheWait() throws Exception {
        // A one-slot loopback listener that accepts the activity's connection and closes it
        // unanswered after 200 ms.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TopUpEngine.configure("8801712345678", "secret", "127.0.0.1", dropping.getLocalPort());
            Robolectric.buildActivity(MobileTopUpActivity.class).setup();
            Socket client = dropping.accept();
            Thread.sleep(200);
            client.close();
            until(() -> !TopUpEngine.progressDialog.isShowing());
        }
    }
}
