/*
 * Shows the calls stored in CallLogDatabase as a two-line list, with the number above the name.
 * The adapter is built once with no cursor, and each resume gives it a fresh query, so calls added
 * while the screen was away appear on return.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import data.local.db.store.CallLogDatabase;

/**
 * The recents tab (tab 0 of RootActivity): the calls kept in the app's database, read again each
 * time the tab shows.
 */
public class CallLogActivity extends BaseActivity {

    private SimpleCursorAdapter calls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        // It starts with a null cursor, so the list stays empty until onResume supplies rows.
        // Column "number" fills text1 and "name" fills text2.
        calls = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null, new String[]{"number", "name"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.call_list)).setAdapter(calls);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // changeCursor closes the cursor it replaces, so repeated resumes do not leave old queries
        // open.
        calls.changeCursor(CallLogDatabase.getInstance(this).queryCalls());
    }
}
