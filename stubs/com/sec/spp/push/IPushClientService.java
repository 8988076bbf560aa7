/*
 * Stand-in for the push client app's AIDL interface com.sec.spp.push.IPushClientService (not
 * served by any registry): the member the code calls, with the binder plumbing an AIDL compiler
 * would write for it (the push app's service implements Stub; clients call asInterface).
 */
package com.sec.spp.push;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, ackNotification. Clients turn a binder into an
 * IPushClientService with Stub.asInterface, which gives the local object in the same process or
 * else a Proxy that writes the descriptor and id into a Parcel. On the service side, onTransact
 * reads them back and calls the implementation.
 */
public interface IPushClientService extends IInterface {

    void ackNotification(String notificationId) throws RemoteException;

    abstract class Stub extends Binder implements IPushClientService {
        private static final String DESCRIPTOR = "com.sec.spp.push.IPushClientService";
        static final int TRANSACTION_ackNotification = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPushClientService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPushClientService) {
                return (IPushClientService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_ackNotification) {
                data.enforceInterface(DESCRIPTOR);
                ackNotification(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPushClientService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void ackNotification(String notificationId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(notificationId);
                    mRemote.transact(TRANSACTION_ackNotification, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
