// Stand-in for com.iftalab.runtimepermission.PermissionCallback (the iftalab runtime-permission
// library, which no registry serves): told whether the permission was granted.
package com.iftalab.runtimepermission;

public interface PermissionCallback {
    void onGranted();

    void onDenied();
}
