// Stand-in for com.iftalab.runtimepermission.helper.PermissionHelper (the iftalab
// runtime-permission library, which no registry serves): checks and asks for the contacts
// permission, asking through Dexter.
package com.iftalab.runtimepermission.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.iftalab.runtimepermission.PermissionCallback;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

public class PermissionHelper {
    private static final String PERMISSION = Manifest.permission.READ_CONTACTS;
    private final Activity activity;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper from(Activity activity) {
        return new PermissionHelper(activity);
    }

    public boolean isGranted() {
        return ContextCompat.checkSelfPermission(activity, PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks Android for the permission and tells the callback the answer.
     */
    public void request(Activity activity, final PermissionCallback callback) {
        Dexter.withActivity(activity).withPermission(PERMISSION).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                callback.onGranted();
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {
                callback.onDenied();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }
}
