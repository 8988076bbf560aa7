/*
 * Extends the group listener with a success callback that takes an untyped response object.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.listener;

import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.GroupListener;

public interface RequestPushListener extends GroupListener {
    void onSuccess(Object response);
}
