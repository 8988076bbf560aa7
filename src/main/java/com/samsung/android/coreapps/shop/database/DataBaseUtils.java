/*
 * Thin wrappers that send operations to a content provider through the ContentResolver, plus a
 * helper that marks a URI with a replace=true query parameter.
 */
package com.samsung.android.coreapps.shop.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public class DataBaseUtils {
    public static ContentProviderResult[] applyBatch(Context context, String auth,
            ArrayList<ContentProviderOperation> ops) throws OperationApplicationException,
            RemoteException {
        return context.getContentResolver().applyBatch(auth, ops);
    }

    /**
     * Wraps the single operation in a one-element list, so the returned array has one entry.
     */
    public static ContentProviderResult[] applyBatch(Context context, String auth,
            ContentProviderOperation op) throws OperationApplicationException, RemoteException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(op);
        return context.getContentResolver().applyBatch(auth, ops);
    }

    /**
     * appendQueryParameter adds the parameter without removing any existing one, so calling this
     * twice gives a URI with two replace parameters.
     */
    public static Uri appendReplaceQueryParameter(Uri uri) {
        return uri.buildUpon()
                .appendQueryParameter("replace", Boolean.TRUE.toString())
                .build();
    }
}
