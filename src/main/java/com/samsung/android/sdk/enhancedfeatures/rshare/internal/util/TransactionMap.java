package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction.Transaction;

import java.util.HashMap;

/**
 * Keys are plain Objects, so Long 5 and Integer 5 are separate entries. remove(long) finds only
 * entries added with a Long key.
 */
public class TransactionMap extends HashMap<Object, Transaction> {

    private final String TAG = TransactionMap.class.getSimpleName();

    /**
     * Add the Transaction instance with queueId or mediaId as the Key
     * @param object queueId or mediaId
     * @param tr Transaction instance
     */
    public void add(Object object, Transaction tr) {
        // object must be non-null; toString() throws before put runs.
        RLog.i("Add transaction reference, mediaId = " + object.toString(), TAG);
        put(object, tr);
    }

    /**
     * Returns the Transaction instance by queueId
     * Returns null if no instance exists.
     * @param object queueId or mediaId
     * @return Transaction instance
     */
    @Override
    public Transaction get(Object object) {
        // A null key that has no entry throws from the log call below.
        Transaction tr = super.get(object);

        if (tr == null) {
            RLog.i("Transaction object does not exist, mediaId = "
                    + object.toString(), TAG);
        }

        return tr;
    }

    /**
     * Remove the Transaction reference with given mediaId.
     * @param mediaId media id used as the key
     * @return removed Transaction instance
     */
    public Transaction remove (long mediaId) {
        RLog.i("Remove transaction reference, mediaId = " + mediaId, TAG);
        // Boxing to Long makes this call HashMap.remove(Object) instead of recursing into this
        // method.
        return remove(Long.valueOf(mediaId));
    }
}
