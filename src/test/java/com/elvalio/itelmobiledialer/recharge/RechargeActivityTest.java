/*
 * Drives RechargeActivity in Robolectric against an OperatorServer started for each test, and
 * against a small local HTTP server. setUp seeds an account, a card and an operator, saves
 * credentials and the provisioning url in the MobileDialer preferences, and requires
 * StunInfoLoader to load the operator's settings with status 200. recharge types a card, presses
 * the button and polls the main looper until an answer dialog replaces the progress dialog, then
 * returns its message. One test reaches recharge from the More page and checks that only the first
 * valid card raises the balance. The other feeds nonce answers that do not parse and counts the
 * card requests that arrive.
 */
package com.elvalio.itelmobiledialer.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.MorePageActivity;
import com.elvalio.itelmobiledialer.signalling.StunInfoLoader;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets fresh accounts and cards.
     */
    private final OperatorServer server = new OperatorServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The balance starts at 10 and the card adds 5, so one successful recharge gives 15.
        server.accounts.add("8801712345678", "secret", 10);
        server.recharge.addCard("5550001", 5);
        server.provisioning.addOperator("2001", "Hello Call");
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", "8801712345678").putString("password", "secret")
                .putString("op_code", "2001").putString("provisioning_url", server.provisioning.url()).commit();
        // the recharge server comes with the operator's settings, as the service loads them
        assertEquals(200, new StunInfoLoader(RuntimeEnvironment.getApplication()).load(0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types the card, presses Recharge and returns the message of the dialog that answers. */
    private static String recharge(RechargeActivity activity, String card) throws InterruptedException {
        // Resets the shadow, so getLatestAlertDialog sees only dialogs from this attempt and not
        // the previous answer.
        ShadowAlertDialog.reset();
        ((EditText) activity.findViewById(R.id.recharge_card_number)).setText(card);
        activity.findViewById(R.id.recharge_button).performClick();
        // Up to 300 rounds of 20 ms. The request runs off the main thread, and idling lets its
        // result post the answer. A ProgressDialog is also an AlertDialog, so it is skipped as not
        // yet answered.
        for (int i = 0; i < 300 && (ShadowAlertDialog.getLatestAlertDialog() == null
                || ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void cardFromTheMorePageRaisesTheBalanceOnce() throws Exception {
        MorePageActivity more = Robolectric.setupActivity(MorePageActivity.class);
        ListView list = more.findViewById(R.id.more_list);
        // Idles so the list has laid out its children before they are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        // Finds the row by its visible title rather than by position, and clicks every row that
        // matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.more_item_title);
            if (title.getText().toString().equals(more.getString(R.string.more_recharge))) {
                list.getChildAt(i).performClick();
            }
        }
        // The row must have started RechargeActivity; its intent is reused to build the activity.
        Intent started = shadowOf(more).getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), started.getComponent().getClassName());
        RechargeActivity activity = Robolectric.buildActivity(RechargeActivity.class, started).setup().get();

        // 10 + 5 = 15 after the first card. The same card again is answered as a duplicate and an
        // unknown card as invalid, and the balance stays at 15.
        assertEquals("Recharge Successful", recharge(activity, "5550001"));
        assertEquals(15, server.accounts.balance("8801712345678"), 1e-9);
        assertEquals("Recharge Failed, Duplicate Request", recharge(activity, "5550001"));
        assertEquals("Recharge Failed, Invalid Information", recharge(activity, "5550002"));
        assertEquals(15, server.accounts.balance("8801712345678"), 1e-9);
    }

    @Test
    public void unreadAnswersAreFailuresAndTheCardGoesOnce() throws Exception {
        // Kept in an array so the handler lambda reads whatever answer the test has set by then.
        String[] nonceAnswer = {"status=110,nonce=n1,expires=60"};
        // Copy-on-write, because the server's thread adds forms while the test thread reads them.
        List<String> cardForms = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Card requests are recorded and then closed with no response headers sent, so the app
            // gets no readable answer; every other request gets the nonce answer.
            if (form.contains("cardNo=")) {
                cardForms.add(form);
            } else {
                byte[] answer = nonceAnswer[0].getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            }
            exchange.close();
        });
        http.start();
        // Points recharge_url at the local server for the activity built next.
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("recharge_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/").commit();
        RechargeActivity activity = Robolectric.setupActivity(RechargeActivity.class);

        // a nonce answer with one field more is not read as status 0
        assertEquals("Recharge Failed", recharge(activity, "5550001"));
        // No card form arrived, so the attempt stopped at the nonce step.
        assertTrue(cardForms.isEmpty());
        // the card request's answer is lost: it is not sent again
        nonceAnswer[0] = "status=110,nonce=n1";
        // With a nonce answer that parses, the card request goes out; its closed connection reads
        // as a failure, and exactly one form is counted.
        assertEquals("Recharge Failed", recharge(activity, "5550001"));
        assertEquals(1, cardForms.size());
        // Stops at once, with no delay for exchanges still open.
        http.stop(0);
    }
}
