/*
 * Tracks install workers in one process-wide instance, allowing at most one worker per item, keyed
 * by the item type's value joined with the item id. manage stores a new worker, replaces a stored
 * one whose install failed, or keeps the stored one. It then tells every listener in mListenerList
 * which worker is now in charge. unmanage and notifyExtra also fan out to those listeners, and
 * stopWorkerAll empties the map and cancels any worker that has not finished.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker;

import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.AsyncWorker;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InstallWorkerManager {
    private static final String TAG = InstallWorkerManager.class.getSimpleName();
    private static InstallWorkerManager sInstance;

    /**
     * The instance is created lazily on first call, and synchronized keeps concurrent first calls
     * from building two instances.
     */
    public synchronized static InstallWorkerManager getInstance() {
        if (sInstance == null) {
            sInstance = new InstallWorkerManager();
        }
        return sInstance;
    }

    /**
     * Maps each item key to the single worker that owns that item's install.
     */
    private HashMap<String, InstallAsyncWorker> mWorkerMapper = new HashMap<>();
    private List<OnInstallWorkerChanged> mListenerList = new ArrayList<>();

    private InstallWorkerManager() {

    }

    /**
     * Ignores a null worker or a null item type. A FINISHED worker is only logged and never
     * stored, and no listener hears of it.
     */
    public void manage(InstallAsyncWorker worker) {
        if (worker == null || worker.getItemType() == null) {
            return;
        }
        if (worker.getStatus() == AsyncWorker.Status.FINISHED) {
            ShopLog.d("InstallAsyncWorker status(" + worker.getStatus() + ") is invalid.", TAG);
        } else {
            // The key is plain string concatenation: a type value of "A" with item id "7" gives
            // "A7".
            String key = worker.getItemType().getValue() + worker.getItemId();

            InstallAsyncWorker oldWorker = mWorkerMapper.get(key);
            // Only a failed earlier worker gives way to the new one. Any other state keeps the
            // stored worker.
            if (oldWorker == null) {
                mWorkerMapper.put(key, worker);
            } else if (oldWorker.getInstallStatus() == DownloadListener.STATUS_FAILED) {
                // the previous worker for this item is replaced by the new one
                mWorkerMapper.remove(key);
                mWorkerMapper.put(key, worker);
            } else {
                // The passed worker is dropped here, so listeners are told about the stored worker
                // rather than the duplicate.
                worker = mWorkerMapper.get(key);
            }

            for (OnInstallWorkerChanged listener : mListenerList) {
                (listener).onAddedManagedInstallWorker(worker);
            }
        }
    }

    /**
     * The worker and its item type must be non-null, since the key is built without checks;
     * listeners are told even if no worker was stored under the key.
     */
    public void unmanage(InstallAsyncWorker worker) {
        String key = worker.getItemType().getValue() + worker.getItemId();
        mWorkerMapper.remove(key);

        for (OnInstallWorkerChanged listener : mListenerList) {
            (listener).onRemovedManagedInstallWorker(worker);
        }
    }
    public void notifyExtra(InstallAsyncWorker worker) {
        for (OnInstallWorkerChanged listener : mListenerList) {
            (listener).onExtraNotify(worker);
        }
    }
    public interface OnInstallWorkerChanged {
        void onAddedManagedInstallWorker(InstallAsyncWorker worker);
        void onRemovedManagedInstallWorker(InstallAsyncWorker worker);
        void onExtraNotify(InstallAsyncWorker worker);
    }

    /**
     * A null itemType leaves the key null, and because manage never stores a null key the lookup
     * returns null.
     */
    public InstallAsyncWorker getManagedWorker(ItemType itemType, String itemId) {
        String key = null;
        if (itemType != null )
            key = itemType.getValue() + itemId;
        return mWorkerMapper.get(key);
    }

    public int getManagedWorkerListSize() {
        int value = 0;
        if (mWorkerMapper != null) {
            value = mWorkerMapper.size();
        }
        return value;
    }

    /**
     * Keys are gathered first and removed in a second loop, because removing from the HashMap
     * while walking its values would throw ConcurrentModificationException.
     */
    public void stopWorkerAll() {
        List<String> willStopWorkerList = new ArrayList<>();
        if (mWorkerMapper != null) {
            for (InstallAsyncWorker task : mWorkerMapper.values()) {
                String key = task.getItemType().getValue() + task.getItemId();
                willStopWorkerList.add(key);
            }

            for (String key : willStopWorkerList) {
                AsyncWorker worker = mWorkerMapper.remove(key);
                if (worker != null && worker.getStatus() != AsyncWorker.Status.FINISHED) {
                    // cancel(true) asks AsyncWorker to interrupt a running worker; finished ones
                    // are only dropped from the map.
                    worker.cancel(true);
                }
            }
        }
    }
}
