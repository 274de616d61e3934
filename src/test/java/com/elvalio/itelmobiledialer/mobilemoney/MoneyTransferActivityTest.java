/*
 * Walks the money transfer screen against an operator server on this machine. The country, bank
 * and account-type lists fill from the server, and choosing a bank narrows the types. The quote is
 * computed from the country's values, a wrong password is stopped in the app, and the right one
 * completes the transfer and lowers the server balance. Each test gets a freshly started server
 * with two countries and their banks, and the server is stopped afterwards.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static com.elvalio.itelmobiledialer.topup.MobileTopUpActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

import operatorserver.OperatorServer;

@RunWith(RobolectricTestRunner.class)
public class MoneyTransferActivityTest {
    private final OperatorServer server = new OperatorServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        server.accounts.add("8801712345678", "secret", 100);
        server.mobileMoney.addCountry(50, "Bangladesh", "BDT", 0.012, 0.01, 5);
        server.mobileMoney.addBank(50, "Sonali Bank", "Savings", "Current");
        server.mobileMoney.addBank(50, "bKash", "Wallet");
        server.mobileMoney.addCountry(977, "Nepal", "NPR", 0.0075, 0.02, 10);
        server.mobileMoney.addBank(977, "Nabil Bank", "Savings");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void transfersTheQuotedAmountAfterThePassword() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit()
                .putString("username", "8801712345678").putString("password", "secret").commit();
        // Points the static SIP address at the server's top-up port before the screen is built.
        SIPProvider.sipSocket = new InetSocketAddress("127.0.0.1", server.topUp.port());
        for (int i = 0; i < 300; i++) {
            server.mobileMoney.addBank(50, "Bank " + i, "Savings", "Current"); // a bank list longer than 8 KB
        }
        MoneyTransferActivity activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
        until(() -> activity.findViewById(R.id.money_country_spinner) != null);
        Spinner countries = activity.findViewById(R.id.money_country_spinner);
        Spinner banks = activity.findViewById(R.id.money_bank_spinner);
        Spinner types = activity.findViewById(R.id.money_bank_type_spinner);
        // 302 is the two banks from setUp plus the 300 added here. The two types match the first
        // bank listed.
        until(() -> countries.getCount() == 2 && banks.getCount() == 302 && types.getCount() == 2);
        banks.setSelection(1);
        // The second bank offers only one type, so the type list shrinks to it.
        until(() -> "Wallet".equals(types.getSelectedItem()) && types.getCount() == 1);
        ((EditText) activity.findViewById(R.id.money_recipient)).setText("01712000000");
        ((EditText) activity.findViewById(R.id.money_amount)).setText("1000");
        activity.findViewById(R.id.money_next_button).performClick();
        until(() -> activity.findViewById(R.id.money_quote_text) != null);
        // The figures follow from the country's values. 1000 plus 1% is 1010, plus 5 for the SMS
        // is 1015 BDT, and 1015 × 0.012 is 12.18 USD.
        assertEquals("Send 1000.00 BDT to 01712000000 at bKash (Wallet) for 12.18 USD\n"
                        + "Cost: 1010.00 BDT\nSMS cost: 5.00 BDT",
                ((TextView) activity.findViewById(R.id.money_quote_text)).getText().toString());

        activity.findViewById(R.id.money_transfer_button).performClick();
        RetryAmountFragment quote = (RetryAmountFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.money_fragment_container);
        quote.passwordInput.setText("guess");
        quote.passwordDialog.findViewById(R.id.money_password_confirm).performClick();
        assertEquals(activity.getString(R.string.password_is_not_correct),
                quote.passwordErrorText.getText().toString());
        // The wrong password is refused in the app, and the server has recorded no 1160 request.
        assertFalse(server.mobileMoney.requests.contains(1160));
        quote.passwordInput.setText("secret");
        quote.passwordDialog.findViewById(R.id.money_password_confirm).performClick();
        until(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && String.valueOf(shadowOf(dialog).getMessage()).endsWith("sent; balance 87.82 USD");
        });
        // The starting balance of 100, less the 12.18 quoted, leaves 87.82. This is checked on the
        // server as well as in the dialog.
        assertEquals(87.82, server.accounts.balance("8801712345678"), 1e-9);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the result dialog finishes the screen.
        until(activity::isFinishing);
    }
}
