package com.samsung.android.sdk.enhancedfeatures.internal.common;

/**
 * Interface needed to be implemented for using PermissionActivity <br>
 * Actions for permission check granted or denied will be operated.
 */
public interface PermissionInterface {

    /**
     * Action when required permission will be granted. <br>
     * (after showing permission dialog)
     */
    void onPermissionGranted();

    /**
     * Action when required permission will be denied. <br>
     * (i.e. user clicked deny button, back key on permission dialog)
     */
    void onPermissionDenied();
}
