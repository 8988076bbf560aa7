package com.samsung.android.coreapps.common.transaction;

import android.os.Looper;

/**
 * A StateHandler on the given looper: messages are handled one at a time in the order they
 * arrive, and deferred messages run again first after a state change.
 */
public class OrderedStateHandler extends StateHandler {

    public OrderedStateHandler(Looper looper) {
        super(looper, OrderedStateHandler.class.getSimpleName());
    }
}
