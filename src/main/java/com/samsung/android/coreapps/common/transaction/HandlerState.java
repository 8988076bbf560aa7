package com.samsung.android.coreapps.common.transaction;

import android.os.Message;

/**
 * A state of a StateHandler. The hooks do nothing by default; the name, used in logs, is the
 * subclass's simple name.
 */
public class HandlerState {

    protected String mName;

    protected HandlerState() {
        mName = getClass().getSimpleName();
    }

    protected void enter(Message message) {
    }

    protected void processMessage(Message message) {
    }

    protected void exit(Message message) {
    }

    @Override
    public String toString() {
        return mName;
    }
}
