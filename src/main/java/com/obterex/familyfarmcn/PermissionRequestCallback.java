package com.obterex.familyfarmcn;

/**
 * Told by PermissionUtil when a permission it asked for has been granted.
 */
public interface PermissionRequestCallback {
    void onPermissionGranted();
}
