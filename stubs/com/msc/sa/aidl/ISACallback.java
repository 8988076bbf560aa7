/*
 * Stand-in for the vendor account app's AIDL callback interface com.msc.sa.aidl.ISACallback (not
 * served by any registry). Only the member the code implements; in-process binder only.
 */
package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISACallback extends IInterface {

    void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements ISACallback {
        private static final String DESCRIPTOR = "com.msc.sa.aidl.ISACallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
