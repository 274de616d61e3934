package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

/**
 * The recents tab (tab 0 of RootActivity).
 */
public class CallLogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
    }
}
