/*
 * Keeps one shared registry of install workers, keyed by the item type's value followed by the
 * item id, and tells registered listeners when a worker is added, removed or has extra news.
 * manage registers a worker, keeps it or swaps it with one already under the same key, then
 * reports whichever worker ends up in the map. unmanage and stopWorkerAll take workers out again,
 * and stopWorkerAll also cancels the ones still running. The map and listener list are plain
 * HashMap and ArrayList, and only getInstance is synchronized.
 */
package com.samsung.android.coreapps.shop.downloads.worker;

import com.samsung.android.coreapps.shop.common.util.AsyncWorker;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InstallWorkerManager {

    public interface OnInstallWorkerChanged {

        void onAddedManagedInstallWorker(InstallAsyncWorker itemInstallWorker);

        void onRemovedManagedInstallWorker(InstallAsyncWorker itemInstallWorker);

        void onExtraNotify(InstallAsyncWorker worker);
    }

    private static final String TAG = InstallWorkerManager.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and reused for every later call.
     */
    private static InstallWorkerManager sInstance = null;

    /**
     * The key is itemType.getValue() followed directly by itemId, with no separator, so a lookup
     * must build it the same way.
     */
    private HashMap<String, InstallAsyncWorker> mWorkerMapper;
    private List<OnInstallWorkerChanged> mListenerList;

    public static synchronized InstallWorkerManager getInstance() {
        if (sInstance == null) {
            sInstance = new InstallWorkerManager();
        }
        return sInstance;
    }

    private InstallWorkerManager() {
        mWorkerMapper = new HashMap<>();
        mListenerList = new ArrayList<>();
    }

    /**
     * Null workers, workers without an item type and workers whose AsyncWorker status is FINISHED
     * are ignored without notifying anyone.
     */
    public void manage(InstallAsyncWorker worker) {
        if (worker == null || worker.getItemType() == null) {
            return;
        }

        if (worker.getStatus() == AsyncWorker.Status.FINISHED) {
            ShopLog.d("InstallAsyncWorker status(" + worker.getStatus() + ") is invalid.", TAG);
            return;
        }

        // A type value of 2 and an item id of "15" give the key "215".
        String key = worker.getItemType().getValue() + worker.getItemId();

        InstallAsyncWorker oldWorker = mWorkerMapper.get(key);
        if (oldWorker == null) {
            mWorkerMapper.put(key, worker);
        } else if (oldWorker.getInstallStatus() == 5) {
            // the existing worker may be replaced by the new one
            mWorkerMapper.remove(key);
            mWorkerMapper.put(key, worker);
        } else {
            // A worker already registered under this key with any install status other than 5
            // stays in the map; the new worker is dropped, and listeners receive the existing one.
            worker = mWorkerMapper.get(key);
        }

        // Listeners hear about the worker the map now holds, so a manage call that keeps an older
        // worker still fires an added event.
        for (OnInstallWorkerChanged listener : mListenerList) {
            listener.onAddedManagedInstallWorker(worker);
        }
    }

    /**
     * Removal is by key only, so whatever worker sits under the same type and id is removed even
     * if it is another instance; listeners get the argument, not the removed worker.
     */
    public void unmanage(InstallAsyncWorker worker) {
        String key = worker.getItemType().getValue() + worker.getItemId();
        mWorkerMapper.remove(key);
        for (OnInstallWorkerChanged listener : mListenerList) {
            listener.onRemovedManagedInstallWorker(worker);
        }
    }

    public void notifyExtra(InstallAsyncWorker worker) {
        for (OnInstallWorkerChanged listener : mListenerList) {
            listener.onExtraNotify(worker);
        }
    }

    /**
     * With a null itemType the key stays null, and since manage never stores a null key the result
     * is null.
     */
    public InstallAsyncWorker getManagedWorker(ShopConstants.ItemType itemType, String itemId) {
        String key = null;
        if (itemType != null) {
            key = itemType.getValue() + itemId;
        }
        return mWorkerMapper.get(key);
    }

    public int getManagedWorkerListSize() {
        int size = 0;
        if (mWorkerMapper != null) {
            size = mWorkerMapper.size();
        }
        return size;
    }

    /**
     * Keys are collected first and removed in a second pass, so the map is never changed while its
     * values iterator is running.
     */
    public void stopWorkerAll() {
        List<String> willStopWorkerList = new ArrayList<>();
        if (mWorkerMapper != null) {
            Iterator it = mWorkerMapper.values().iterator();
            while (it.hasNext()) {
                InstallAsyncWorker task = (InstallAsyncWorker)it.next();
                String key = task.getItemType().getValue() + task.getItemId();
                willStopWorkerList.add(key);
            }
            it = willStopWorkerList.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                AsyncWorker worker = mWorkerMapper.remove(key);
                // Only workers that have not finished are cancelled with interruption; finished
                // ones are just dropped from the map.
                if (worker != null && worker.getStatus() != AsyncWorker.Status.FINISHED) {
                    worker.cancel(true);
                }
            }
        }
    }
}
