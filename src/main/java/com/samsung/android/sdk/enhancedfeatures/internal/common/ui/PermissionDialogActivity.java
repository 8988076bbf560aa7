package com.samsung.android.sdk.enhancedfeatures.internal.common.ui;

/**
 * The dialog that lists the permission groups (extra "permission") the user still has to grant
 * in Settings; the common one, under the SDK's name.
 */
public class PermissionDialogActivity extends com.samsung.android.coreapps.common.alertdialog.PermissionDialogActivity {
}
