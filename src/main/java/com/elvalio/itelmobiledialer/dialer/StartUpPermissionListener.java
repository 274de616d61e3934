/*
 * Receives Dexter's report for the startup permission batch and picks one outcome. A permanently
 * denied permission brings up a settings dialog, other denials start a fresh permission round, and
 * full grant launches RootActivity and closes the startup screen.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.content.Intent;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.elvalio.mobiledialer.bd_hello_call_1575444586881_98070.R;

import java.util.List;

class StartUpPermissionListener implements MultiplePermissionsListener {

    final StartUpActivtiy activity;

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // This is checked first because asking again cannot succeed for a permanently denied
        // permission. The dialog only leads to the app's settings page or to finishing the
        // activity.
        if(report.isAnyPermissionPermanentlyDenied()){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(activity.getString(R.string.need_permission));
            builder.setMessage(activity.getString(R.string.go_to_settings));
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.go_to_settings_btn), new OpenSettingsClickListener(activity));
            builder.setNegativeButton(activity.getString(R.string.cancel), new ExitDialogClickListener(activity));
            builder.show();
        } else if (!report.areAllPermissionsGranted()){
            // Restarts from the first permission, so the user sees the requests again until they
            // are granted or become permanently denied.
            activity.setupPermissions();
        } else if (report.areAllPermissionsGranted()){
            activity.startActivity(new Intent(activity, RootActivity.class));
            // Passing 0, 0 both after starting RootActivity and after finish turns off the
            // transition animations, so the switch shows no animation.
            activity.overridePendingTransition(0, 0);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Continues the request immediately instead of showing the user a rationale first.
        token.continuePermissionRequest();
    }

    StartUpPermissionListener(StartUpActivtiy activity) {
        this.activity = activity;
    }
}
