/*
 * Runs a fixed chain of link processors over an incoming intent, giving it to each in array order
 * until one reports it handled, so earlier entries take precedence.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.linkprocess.link;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;

public class LinkProcessManager {

    private static final String TAG = LinkProcessManager.class.getSimpleName();

    private AbstractLinkProcess[] mProcessorArray;

    private LinkProcessManager(AbstractLinkProcess[] processorArray) {
        // A null or empty chain is rejected with IllegalArgumentException at build time, so
        // process always has at least one processor to call.
        if (processorArray == null || processorArray.length == 0) {
            throw new IllegalArgumentException();
        }
        mProcessorArray = processorArray;
    }

    public static LinkProcessManager buildLinkProcessorManager(AbstractLinkProcess[] processorArray) {
        return new LinkProcessManager(processorArray);
    }

    public boolean process(Context context, Intent intent) throws LinkProcessException {
        boolean isHandled = false;

        for (AbstractLinkProcess processor : mProcessorArray) {
            // An exception from a processor propagates at once and the rest are skipped; false is
            // returned only when every processor declined.
            isHandled = processor.process(context, intent);
            if (isHandled) {
                SDKLog.d("Handeled by " + processor, TAG);
                break;
            }
        }
        if (!isHandled) {
            SDKLog.d("Can't find link processor.", TAG);
        }
        return isHandled;
    }
}
