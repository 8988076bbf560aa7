/*
 * A named state for StateHandler. enter, processMessage and exit do nothing unless overridden, and
 * toString returns the name used in logs.
 */
package com.samsung.android.coreapps.rshare.transaction;

import android.os.Message;

class HandlerState {
    public String mName = "EmptySt";

    protected HandlerState(String name) {
        mName = name;
    }

    protected void enter(Message msg) {}

    protected void processMessage(Message msg) {}

    protected void exit(Message msg) {}

    @Override
    public String toString() {
        return mName;
    }
}
