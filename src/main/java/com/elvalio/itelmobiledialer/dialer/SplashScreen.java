/*
 * Shows a themed splash background while DialerService starts, and listens for local
 * "splash_intent" broadcasts. "splash_stop" finishes the screen, and "get_operator" posts a task
 * that shows managed dialog 100 asking for a numeric operator code. The receiver is registered in
 * onCreate and removed in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.AppConfig;
import com.elvalio.itelmobiledialer.util.ThemeImageManager;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public class SplashScreen extends BaseActivity {

    public static final int defaultValue = 0;

    Handler handler = new Handler();
    SharedPreferences preferences;
    private SplashDialogTask operatorDialogTask;

    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Only the first matching key is acted on.
                if (bundle.containsKey("splash_stop")) {
                    finish();
                } else if (bundle.containsKey("get_operator")) {
                    postOperatorDialog();
                }
            }

        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than 100 gets no dialog.
        if(id != 100) return null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(ThemeImageManager.getInstance(this).getDefaultIcon()).setTitle(R.string.operator_code);
        EditText input = new EditText(this);
        // Numeric input only; SaveProviderClickListener gets the field and SplashCancelListener
        // handles cancel.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.operator_code_hint);
        builder.setPositiveButton(android.R.string.ok, new SaveProviderClickListener(this, input)).setOnCancelListener(new SplashCancelListener(this));
        AlertDialog dialog = builder.create();
        // Adds the field with 10-pixel padding on every side.
        dialog.setView(input, 10, 10, 10, 10);
        return dialog;
    }

    public void postOperatorDialog() {
        // Deferred through the handler, so the dialog opens after the broadcast callback returns.
        handler.post(operatorDialogTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.initialize(this);

        preferences = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        startService(new Intent(this, DialerService.class));
        setContentView(R.layout.splash);
        final ImageView bgImageView = findViewById(R.id.background_image_view);

        ThemeImageManager.getInstance(this).loadBackground(this, bgImageView, true);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(commandReceiver, new IntentFilter("splash_intent"));

        // Built after the receiver is registered; postOperatorDialog posts this task.
        operatorDialogTask = new SplashDialogTask();
    }

    private final class SplashDialogTask implements Runnable {
        @Override
        public void run() {
            showDialog(100);
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
}
