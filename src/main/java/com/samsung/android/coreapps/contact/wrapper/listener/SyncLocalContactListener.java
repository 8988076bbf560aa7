/*
 * Receives the callbacks of a local contact sync, run as a normal, push-triggered or recovery
 * sync. Insert, delete and duplicate-number callbacks are forwarded to an
 * ActionLocalContactChanged created per listener. On success or error, non-recovery syncs clear
 * the started flag of PushNotiTransaction for push syncs or of ContactSingleSyncAdapter otherwise,
 * and may broadcast to the app; errors with a bad server access token also request a re-login.
 */
package com.samsung.android.coreapps.contact.wrapper.listener;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.sync.ActionLocalContactChanged;
import com.samsung.android.coreapps.contact.sync.ContactSingleSyncAdapter;
import com.samsung.android.coreapps.contact.transaction.PushNotiTransaction;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.wrapper.Broadcaster;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfileErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.LocalContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.LocalContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileBaseResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;

public class SyncLocalContactListener implements LocalContactSyncListener{

    private static final String TAG = "SyncLocalContactListener";

    private static final String PREF_FILE = "contact_pref";

    /**
     * Sync types passed to the constructor; SYNC_TYPE_RECOVERY makes onSuccess and onError do
     * nothing, so no started flag is cleared and nothing is broadcast.
     */
    public static final int SYNC_TYPE_NORMAL = 0;
    public static final int SYNC_TYPE_PUSH = 1;
    public static final int SYNC_TYPE_RECOVERY = 2;

    private Context mContext;
    private int mSyncType;
    private ActionLocalContactChanged mAction;
    
    public SyncLocalContactListener(Context context, int type) {
        mContext = context;
        mSyncType = type;
        mAction = new ActionLocalContactChanged();
    }

    @Override
    public void onSuccess(ProfileBaseResponse baseResponse) {
        if (mSyncType != SYNC_TYPE_RECOVERY) {
            SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            if (mSyncType == SYNC_TYPE_PUSH) {
                // A manual-sync broadcast is sent only when a duid is stored in contact_pref; a
                // missing value returns null and skips it.
                String strDuid = pref.getString("contact_duid", null);
                if (!TextUtils.equals(strDuid, null)) {
                    Broadcaster.sendManualContactSync();
                }
                PushNotiTransaction.setStartedThread(false);

            } else {
                // extra_contact_sync marks a manual sync; it is reset to false before the sync-end
                // broadcast, so the broadcast goes out once per flagged sync.
                boolean isManualSync = pref.getBoolean("extra_contact_sync", false);
                if (isManualSync) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("extra_contact_sync", false);
                    editor.apply();
                    Broadcaster.sendContactSyncEnd();
                }
                // Cleared whether or not the manual-sync flag was set.
                ContactSingleSyncAdapter.setStartedThread(false);
            }
        }                
    }

    @Override
    public void onError(ProfileErrorResponse profileErrorResponse) {
        
        if (mSyncType != SYNC_TYPE_RECOVERY){
            // Only SERVER_BAD_ACCESS_TOKEN triggers re-login; the flag clearing below runs for
            // every error code.
            if (profileErrorResponse.getErrorCode() == EnhancedProfileErrorCodes.SERVER_BAD_ACCESS_TOKEN) {
                notifyBadAccessToken();
            }
           
            if (mSyncType == SYNC_TYPE_PUSH) {
                SharedPreferences pref = mContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                String strDuid = pref.getString("contact_duid", null);

                if (!TextUtils.equals(strDuid, null)) {
                    Broadcaster.sendManualContactSync();
                }
                PushNotiTransaction.setStartedThread(false);
            } else {
                ContactSingleSyncAdapter.setStartedThread(false);
            }
        }
    }

    @Override
    public ImageMetaList onInsertContact(LocalContactSyncResponse contactResponse) {
        ImageMetaList imgMetaList = null;
        if ((contactResponse != null) && (contactResponse.getContactList() != null) && (mAction != null)) {
            imgMetaList =
                    mAction.insertCoreAppsContact(contactResponse.getContactList());

            // When the insert yields no image list, a placeholder entry with null fields and 0 is
            // added so the returned list holds at least one entry; an empty but non-null list is
            // returned as is.
            if ((imgMetaList.getImageList() == null)) {
                imgMetaList.addImageMeta(new ImageMetaInfo(null, 0, null));
            }
        } else {
            // A missing response, contact list or action gives a new list holding only that
            // placeholder entry.
            imgMetaList = new ImageMetaList();
            imgMetaList.addImageMeta(new ImageMetaInfo(null, 0, null));
        }

        return imgMetaList;
    }

    @Override
    public void onDeleteContact(ProfileDetails profileDetails) {
        if ((profileDetails != null) && (mAction != null)) {
            mAction.deleteCoreAppsContact(profileDetails);
        }

    }

    @Override
    public void onInsertContactForDuplicateNumber(ProfileDetails profileDetails) {
        if (mAction != null) {
            mAction.insertCoreAppsContactForDuplicateNumber(profileDetails);
        }
    }
    
    /**
     * Public, but called here only from onError; it starts the re-login action through
     * ContactAgent.
     */
    public void notifyBadAccessToken() {
        CLog.e("This error is occured by bad access token. So request re-login", TAG);

        ContactAgent.startServiceWithAction(mContext, "com.samsung.android.coreapps.contact.ACTION_ESU_RE_LOGIN");
    }

}
