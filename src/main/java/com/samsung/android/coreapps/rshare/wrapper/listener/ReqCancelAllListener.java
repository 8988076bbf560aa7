/*
 * Handles the server's reply to a cancel-all request by setting status 201 on every media row
 * whose share_id the reply lists. onSuccess turns the share ids into an SQL IN list and starts one
 * update over the whole media URI, while errors are only logged. The query handler adds no
 * callbacks, so no event follows the update.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.util.RLog;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

public class ReqCancelAllListener extends Constants implements ShareListener {
    private QueryHandler mQueryHandler;
    private static String TAG = ReqCancelAllListener.class.getSimpleName();
    /**
     * Kept between calls: it is set only when a reply holds at least one id, and the update runs
     * only while it is non-null.
     */
    private String selection = null;


    public ReqCancelAllListener(Context context) {
        mQueryHandler = new QueryHandler(context.getContentResolver());
    }

    @Override
    public void onSuccess(ShareResponse shareRes) {
        RLog.d("CancelAllListener: onSuccess()", TAG);
        ContentValues values = new ContentValues();
        values.put("status", 201);
        // Each id is stored as its toString text.
        String[] shareids = new String[shareRes.getShareIds().length];
        for (int i = 0; i < shareRes.getShareIds().length; i++) {
            shareids[i] = shareRes.getShareIds()[i].toString();
        }
        if ( shareids.length > 0) {

            // Example: ids 7, 9 and 12 give (7,9,12), so the selection becomes share_id IN
            // (7,9,12); a single id 7 gives (7).
            String selectInShare = "(";
            for (int i = 0; i < (shareids.length - 1); i++) {
                selectInShare += (shareids[i] + ",");
            }
            selectInShare += (shareids[shareids.length - 1] + ")");
            selection = "share_id IN " + selectInShare;
        }

        if (selection != null) {
            RLog.d("Updating DB with selection: " + selection, TAG);
            // No selection arguments are passed, because the ids are already written into the
            // selection text.
            mQueryHandler.startUpdate(TOKEN_UPDATE_STATUS_CANCELLED , null, RShare.Media.CONTENT_URI, values, selection, null);
        }
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        RLog.d("CancelAllListener: onError()", TAG);
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }
    }
}
