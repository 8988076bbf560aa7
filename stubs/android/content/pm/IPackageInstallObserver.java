/*
 * Stand-in for the hidden framework interface android.content.pm.IPackageInstallObserver, which
 * the android-all jar of API 35 no longer holds. Only the member the code implements.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub extends Binder implements IPackageInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
