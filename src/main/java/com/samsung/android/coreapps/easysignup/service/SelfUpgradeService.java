/*
 * Runs one stub update check through EnhancedAccountWrapper while holding a partial wake lock, and
 * shows a notification through SelfUpgradeUtils when the reply allows it. onCreate takes the lock,
 * onStartCommand records the check time and passes a Messenger for the answer, and
 * SelfUpgradeHandler stops the service on any reply, after which onDestroy releases the lock.
 */
package com.samsung.android.coreapps.easysignup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.ConnectivityUtils;
import com.samsung.android.coreapps.easysignup.Constant;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.easysignup.util.EPref;
import com.samsung.android.coreapps.easysignup.util.SelfUpgradeUtils;
import com.samsung.android.coreapps.easysignup.wrapper.EnhancedAccountWrapper;

public class SelfUpgradeService extends Service {

    private static final String TAG = SelfUpgradeService.class.getSimpleName();
    private PowerManager.WakeLock mWakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        ELog.i("##### onCreate", TAG);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        // A partial wake lock keeps the CPU running with the screen off until onDestroy releases
        // it; its tag is the class name.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
            ELog.i("Wake lock is acquired " + System.currentTimeMillis(), TAG);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ELog.i("onStartCommand", TAG);
        // Written before the network test, so a start without network still counts as a check.
        EPref.putLong("last_update_check_time", System.currentTimeMillis());

        if (ConnectivityUtils.isMobileNetworkConnected() || ConnectivityUtils.isWifiAvailable()) {
            Intent upgradeIntent = new Intent();
            // The handler is created here on the main thread, so replies are handled on the main
            // looper.
            Messenger messenger = new Messenger(new SelfUpgradeHandler());
            upgradeIntent.putExtra("token", Constant.TOKEN_STUB_CHECK);
            upgradeIntent.putExtra("extra_cb_handler", messenger);
            EnhancedAccountWrapper.stubUpdateCheck(upgradeIntent);
        } else {
            CommonLog.d("Network is not available...", TAG);
            // With no network the service stops at once, and onDestroy frees the wake lock.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.i("onDestroy", TAG);
        // The isHeld check keeps release from running on a lock that is not held.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
            ELog.i("Wake lock is relesed " + System.currentTimeMillis(), TAG);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class SelfUpgradeHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            ELog.i("SelfUpgradeHandler called", TAG);
            if (msg.what == Constant.TOKEN_STUB_CHECK) {
                // A notification is shown only when arg1 is 0; any other value just stops the
                // service.
                if (msg.arg1 == 0) {
                    SelfUpgradeUtils.showNotification(SelfUpgradeService.this);
                }
            } else if (msg.what == Constant.TOKEN_ERROR) {
                ELog.i("onErrorResponse, (or timeout)", TAG);
            }
            // Every reply, whatever its what code, stops the service, and onDestroy then releases
            // the wake lock.
            stopSelf();
        }
    }
}
