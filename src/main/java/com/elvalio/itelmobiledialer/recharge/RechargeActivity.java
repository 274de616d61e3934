/*
 * Each tap on the recharge button reads the trimmed card number and the account from preferences
 * "MobileDialer" and hands them to a new RechargeClient.
 */
package com.elvalio.itelmobiledialer.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * Recharges the dialer account with a card: the card number goes to the operator's recharge server,
 * whose address is the preference "recharge_url".
 */
public class RechargeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold recharge_button and recharge_card_number, or the lookups here and
        // in the click handler return null.
        setContentView(R.layout.activity_recharge);
        findViewById(R.id.recharge_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preferences are read at every tap, so an account changed in settings is used by
                // the next tap; a missing "recharge_url" is passed on as null, a missing user name
                // or password as an empty string.
                SharedPreferences prefs = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
                // An empty card number is passed on as it is; nothing here checks it.
                String cardNo = ((EditText) findViewById(R.id.recharge_card_number)).getText().toString().trim();
                new RechargeClient(RechargeActivity.this).startRecharge(prefs.getString("recharge_url", null),
                        prefs.getString("username", ""), prefs.getString("password", ""), cardNo, "");
            }
        });
    }
}
