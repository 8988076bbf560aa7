/*
 * Base for the service's states: enter, processMessage and exit only log the step under the
 * state's name, and subclasses call super before adding their own behaviour. toString returns that
 * name.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.os.Message;

import com.samsung.android.coreapps.contact.util.CLog;

class HandlerState {

    private String mName = "EmptySt";

    protected HandlerState(String name) {
        mName = name;
    }

    protected void enter(Message message) {
        CLog.i("ENTER", mName);
    }

    protected void processMessage(Message message) {
        CLog.i("PROCESS", mName);
    }

    protected void exit(Message message) {
        CLog.i("EXIT", mName);
    }

    @Override
    public String toString() {
        return mName;
    }

}
