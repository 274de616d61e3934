/*
 * First screen of the app. It first obtains the permission checked by PermissionHelper through an
 * explanation dialog, then requests the remaining runtime permissions as one batch with Dexter,
 * and hands off to RootActivity once the batch is fully granted. setupPermissions must run before
 * requestPermissions, because it creates the listener Dexter reports to. Denials lead to exit,
 * retry or settings dialogs. Returning from the app's system settings page restarts the whole
 * sequence.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.iftalab.runtimepermission.PermissionCallback;
import com.iftalab.runtimepermission.PermissionRequestClickListener;
import com.iftalab.runtimepermission.helper.PermissionHelper;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elvalio.itelmobiledialer.util.AppConfig;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

public class StartUpActivtiy extends BaseActivity {
    public static final int NONE = 0;

    /**
     * Set in setupPermissions and handed to Dexter in requestPermissions, so it must be assigned
     * before any batch request is made.
     */
    private MultiplePermissionsListener permissionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.applyConfig(this);
        setContentView(R.layout.startup_activity);
        // Starts the permission sequence each time the activity is created.
        setupPermissions();
    }

    /**
     * Requests all seven permissions in one call. StartUpPermissionListener gets a single report
     * for the batch and decides whether to retry, offer the settings page or move on.
     */
    private void requestPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.RECORD_AUDIO
                ).withListener(permissionListener)
                .check();
    }

    /**
     * If PermissionHelper reports the permission as granted, goes straight to the batch request.
     * Otherwise it shows a non-cancelable explanation dialog whose OK button starts the request
     * through PermissionRequestClickListener with the callback below.
     */
    final void requestContactPermission() {
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onDenied() {
                new AlertDialog.Builder(StartUpActivtiy.this)
                        .setMessage("Without this permission application can not proceed."
                                + "Do you want to exit this application ?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new ExitBroadcastClickListener(StartUpActivtiy.this))
                        .setNegativeButton("No", new RetryPermissionClickListener(StartUpActivtiy.this))
                        .setTitle("Alert")
                        .show();
            }

            @Override
            public void onGranted() {
                requestPermissions();
            }
        };

        PermissionHelper permissionHelper = PermissionHelper.from(this);
        String message = getString(R.string.contact_permission_message_body);

        if (permissionHelper.isGranted()) {
            callback.onGranted();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok_button), new PermissionRequestClickListener(permissionHelper, this, callback)).create().show();
        }
    }

    /**
     * Runs from onCreate, on return from settings, and when the batch is not fully granted. Each
     * call makes a fresh listener and starts again from the first permission.
     */
    final void setupPermissions() {
        permissionListener = new StartUpPermissionListener(this);
        requestContactPermission();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1037 is the request code OpenSettingsClickListener uses when it opens this app's system
        // settings page. Any result from there restarts the checks, since permissions may have
        // changed meanwhile; other request codes are ignored.
        if (requestCode == 1037) {
            setupPermissions();
        }
    }
}
