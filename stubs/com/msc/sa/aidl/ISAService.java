/*
 * Stand-in for the vendor account app's AIDL service interface com.msc.sa.aidl.ISAService (not
 * served by any registry). Only the members the code calls; in-process binder only.
 */
package com.msc.sa.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISAService extends IInterface {

    String registerCallback(String clientId, String clientSecret, String packageName, ISACallback callback)
            throws RemoteException;

    boolean unregisterCallback(String registrationCode) throws RemoteException;

    boolean requestAccessToken(int requestId, String registrationCode, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements ISAService {
        private static final String DESCRIPTOR = "com.msc.sa.aidl.ISAService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISAService asInterface(IBinder obj) {
            return obj == null ? null : (ISAService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
