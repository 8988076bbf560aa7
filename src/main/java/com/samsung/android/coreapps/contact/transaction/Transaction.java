/*
 * Base type for the contact transactions. It keeps the context, service id and listener given at
 * construction for subclasses to use. Subclasses must supply start, terminate and cancel, while
 * pause does nothing unless overridden.
 */
package com.samsung.android.coreapps.contact.transaction;

import android.content.Context;

public abstract class Transaction {
    protected Context mContext;
    protected int mServiceId;
    protected EventListener mEventListener;

    public Transaction(Context context, int serviceId, EventListener e) {
        mContext = context;
        mServiceId = serviceId;
        mEventListener = e;
    }

    public abstract void start();

    public void pause() {
    }

    public abstract void terminate();

    public abstract void cancel();
}
