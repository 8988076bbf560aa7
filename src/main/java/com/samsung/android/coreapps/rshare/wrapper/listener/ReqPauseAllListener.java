/*
 * Handles the server's reply to a pause-all request by setting status 300 and media_data_int2 1 on
 * every media row whose share_id the reply lists. The ids become an SQL IN list for one update
 * over the whole media URI. With no ids nothing is written, and an error reply is ignored.
 */
package com.samsung.android.coreapps.rshare.wrapper.listener;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.samsung.android.coreapps.rshare.RShare;
import com.samsung.android.coreapps.rshare.db.RQueryHandler;
import com.samsung.android.coreapps.rshare.wrapper.Constants;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

public class ReqPauseAllListener extends Constants implements ShareListener {
    private QueryHandler mQueryHandler;
    public ReqPauseAllListener(Context context) {
        mQueryHandler = new QueryHandler(context.getContentResolver());
    }

    @Override
    public void onSuccess(ShareResponse shareRes) {
        ContentValues values = new ContentValues();
        values.put("status", 300);
        // These are the same values GenerateCodeListener writes for error code -10.
        values.put("media_data_int2", 1);
        String[] shareids = new String[shareRes.getShareIds().length];
        for (int i = 0; i < shareRes.getShareIds().length; i++) {
            shareids[i] = shareRes.getShareIds()[i].toString();
        }
        // The selection gets text only when ids exist, so the length check below skips the update
        // for a reply with no ids.
        String selection = "";
        if (shareids.length > 0) {

            String selectInShare = "(";
            for (int i = 0; i < (shareids.length - 1); i++) {
                selectInShare += (shareids[i] + ",");
            }
            // Example: ids 3 and 5 give share_id IN (3,5).
            selectInShare += (shareids[shareids.length - 1] + ")");
            selection = "share_id IN " + selectInShare;
        }
        if (selection.length() > 0) {
            // No selection arguments are passed, because the ids are already part of the selection
            // text.
            mQueryHandler.startUpdate(TOKEN_MEDIA_STATUS_UPDATE, null, RShare.Media.CONTENT_URI, values, selection, null);
        }
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }
    }
}
