/*
 * IntentService that fetches the item list from ShopManager once per intent on its worker thread
 * while holding a partial wake lock. It runs only if the shop feature is supported and at least
 * one of the free message and circle services is not off. The call blocks on a Volley
 * RequestFuture; failures are logged and not retried.
 */
package com.samsung.android.coreapps.shop.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.android.volley.toolbox.RequestFuture;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.coreapps.shop.network.entries.ItemListEntry;
import com.samsung.android.coreapps.shop.network.manager.ShopManager;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.concurrent.ExecutionException;

public class StickerListUpdateService extends IntentService {
    private static String TAG = StickerListUpdateService.class.getSimpleName();
    private PowerManager.WakeLock mWakeLock;

    public StickerListUpdateService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Work stops when shop is unsupported or when both services are off; either service being
        // on is enough to continue.
        if (EasySignUpInterface.getSupportedFeatures(this, EasySignUpInterface.SERVICE_ID_SHOP) < 0 ||
                (EasySignUpInterface.getServiceStatus(this, EasySignUpInterface.SERVICE_ID_FREE_MESSAGE) == EasySignUpInterface.SERVICE_OFF &&
                        EasySignUpInterface.getServiceStatus(this, EasySignUpInterface.SERVICE_ID_CIRCLE) == EasySignUpInterface.SERVICE_OFF)) {

            ShopLog.e("Shop agent is OFF", TAG);
            return;
        } else {
            ShopLog.e("Shop agent is ON", TAG);
        }

        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

            if (mWakeLock != null) {
                mWakeLock.acquire();
                ShopLog.e("Wake lock is acquired " + System.currentTimeMillis(), TAG);
            }

            // No handler is passed; this method waits on the returned future instead.
            ShopManager shopManager = ShopManager.buildShopManager(null);
            RequestFuture<ItemListEntry> furture = shopManager.getItemList();
            try {
                // get() blocks until the request finishes; the returned entry is not used here.
                furture.get();
            } catch (ExecutionException e) {
                ShopLog.e(e.getCause(), TAG);
            } catch (InterruptedException e) {
                ShopLog.e(e, TAG);
            }
        } finally {
            // The finally block releases the lock even when the request throws, and isHeld guards
            // against releasing a lock that is not held.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                ShopLog.e("Wake lock relesed " + System.currentTimeMillis(), TAG);
            }
        }
    }
}
