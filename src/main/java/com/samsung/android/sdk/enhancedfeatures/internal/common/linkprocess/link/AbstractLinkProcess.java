package com.samsung.android.sdk.enhancedfeatures.internal.common.linkprocess.link;

import android.content.Context;
import android.content.Intent;

/**
 * A handler of link intents for LinkProcessManager.
 */
public abstract class AbstractLinkProcess {

    /** True when this processor handled the intent; false leaves it to the next one. */
    public abstract boolean process(Context context, Intent intent) throws LinkProcessException;
}
