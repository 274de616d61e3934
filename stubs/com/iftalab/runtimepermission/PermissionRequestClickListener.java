// Stand-in for com.iftalab.runtimepermission.PermissionRequestClickListener (the iftalab
// runtime-permission library, which no registry serves): a dialog button that asks for the
// helper's permission.
package com.iftalab.runtimepermission;

import android.app.Activity;
import android.content.DialogInterface;

import com.iftalab.runtimepermission.helper.PermissionHelper;

public class PermissionRequestClickListener implements DialogInterface.OnClickListener {
    private final PermissionHelper permissionHelper;
    private final Activity activity;
    private final PermissionCallback callback;

    public PermissionRequestClickListener(PermissionHelper permissionHelper, Activity activity, PermissionCallback callback) {
        this.permissionHelper = permissionHelper;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        permissionHelper.request(activity, callback);
    }
}
