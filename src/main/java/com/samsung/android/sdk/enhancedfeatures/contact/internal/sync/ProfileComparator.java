/*
 * Finds what changed in the device's Me profile since the copy kept in the agent database, and
 * reports each change to a ProfileChangeAction, whose getResult builds the ProfileInfo to upload.
 * It first deletes agent rows for MIME types whose sharing option is off and tells the action
 * about each one. It then reads both tables sorted by _id and walks them with CursorJoiner. Rows
 * only in the profile are inserts, rows only in the agent copy are deletes, and rows in both are
 * changes when the data version grew and a data column differs. An empty profile with a non-empty
 * agent copy is handled as a deleted profile.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorJoiner;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;

/**
 * Detects differences between the profile database and the application's agent database.
 */
public class ProfileComparator {
    private static final String TAG = ProfileComparator.class.getSimpleName();

    /**
     * Callbacks receive both cursors positioned for the current joined row; for inserts only the
     * profile cursor's row applies, and for deletes only the agent cursor's row.
     */
    public interface ProfileChangeAction{
        void onInserted(Cursor profileCursor, Cursor agentCursor);
        void onDeleted(Cursor profileCursor, Cursor agentCursor);
        void onChanged(Cursor profileCursor, Cursor agentCursor);
        /**
         * isDeleted tells whether any agent rows of that MIME type were removed during this call.
         */
        void addOffEntry(String mimeType, boolean isDeleted);
        ProfileInfo getResult();
    }

    /**
     * Compares all MIME types in the profile table with the profile rows in the local agent table
     * and reports each difference to the given action.
     * @return the result of the action, or {@code null} if a cursor could not be opened
     */
    public static ProfileInfo compareProfile(ProfileChangeAction action){
        Cursor cCursor = null;
        Cursor aCursor = null;

        Context context = CommonApplication.getContext();
        final ContentResolver resolver = context.getContentResolver();
        final CAgentProvider agent = new CAgentProvider(context);

        try {
            // Each disabled option removes that MIME type's rows from the agent table before the
            // comparison, so those rows are absent from the agent cursor read below.
            if (!CPref.isIndividualItemsEnabled("email_checking")){
                int count = AgentQueryHelper.deleteProfileDataByMimeType(context, Email.CONTENT_ITEM_TYPE);
                if (count > 0) {
                    CLog.i("email deleted count is " + count, TAG);
                    action.addOffEntry(Email.CONTENT_ITEM_TYPE, true);
                } else {
                    action.addOffEntry(Email.CONTENT_ITEM_TYPE, false);
                }
            }

            if (!CPref.isIndividualItemsEnabled("organisation_checking")){
                int count = AgentQueryHelper.deleteProfileDataByMimeType(context, Organization.CONTENT_ITEM_TYPE);
                if (count > 0) {
                    CLog.i("organization deleted count is " + count, TAG);
                    action.addOffEntry(Organization.CONTENT_ITEM_TYPE, true);
                } else {
                    action.addOffEntry(Organization.CONTENT_ITEM_TYPE, false);
                }
            }

            if (!CPref.isIndividualItemsEnabled("date_checking")) {
                int count = AgentQueryHelper.deleteProfileDataByMimeType(context, Event.CONTENT_ITEM_TYPE);
                if (count > 0) {
                    CLog.i("event deleted count is " + count, TAG);
                    action.addOffEntry(Event.CONTENT_ITEM_TYPE, true);
                } else {
                    action.addOffEntry(Event.CONTENT_ITEM_TYPE, false);
                }
            }

            if (!CPref.isIndividualItemsEnabled("address_checking")){
                int count = AgentQueryHelper.deleteProfileDataByMimeType(context, StructuredPostal.CONTENT_ITEM_TYPE);
                if (count > 0) {
                    CLog.i("address deleted count is " + count, TAG);
                    action.addOffEntry(StructuredPostal.CONTENT_ITEM_TYPE, true);
                } else {
                    action.addOffEntry(StructuredPostal.CONTENT_ITEM_TYPE, false);
                }
            }
        } catch (Exception e) {
            // A failure in any deletion is logged and skips the remaining ones, but the comparison
            // still runs.
            CLog.e(e, TAG);
        }
        // Calculate table difference and take needed action.
        Uri profileUri = Uri.withAppendedPath(
                ContactsContract.Profile.CONTENT_URI, "data").buildUpon().build();

        // On devices flagged by CommonFeature, the profile query is limited to the account name
        // and type taken from CommonFeature.
        if (CommonFeature.getIsSamsungDevice()) {
            profileUri = profileUri.buildUpon()
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, CommonFeature.getProfileAccountName())
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, CommonFeature.getProfileAccountType())
                    .build();
        }

        try {
            // Waits 500 ms on the calling thread before reading; an interrupt is only printed and
            // the comparison goes on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // One MIME type is filtered out of the profile query. Both queries sort by _id
            // ascending, which CursorJoiner needs to pair rows correctly.
            cCursor = resolver.query(profileUri, null, "mimetype != ?",
                    new String[] { "vnd.sec.cursor.item/samsung_easysignup" },
                    Data._ID + " ASC");

            aCursor = agent.query("profile", null, null, null,
                    Data._ID + " ASC");

            // A null cursor returns null before getResult is called, so the off entries added
            // above are not returned.
            if (cCursor == null || aCursor == null) {
                CLog.e("a cursor is null", TAG);
                return null;
            }else if(cCursor.getCount() == 0 && aCursor.getCount() != 0){
                // profile has been deleted
                CLog.e("Me profile is deleted", TAG);

                // The profile is empty while the agent copy still has rows: the agent profile
                // table and status message are cleared. A ProfileInfo with initMultiField set to
                // all true and an empty status is returned instead of the action's result.
                QueryHelper.closeCursor(cCursor);
                QueryHelper.closeCursor(aCursor);

                AgentQueryHelper.clearProfileTable(context);
                CPref.setStatusMessage("");

                ProfileInfo uploadProfile = new ProfileInfo();
                uploadProfile.initMultiField(true, true, true, true, true, true);
                uploadProfile.setStatus("");
                return uploadProfile;
            }

            // Joins on _id only. Example: profile ids 1, 2, 4 and agent ids 1, 3, 4 yield BOTH 1,
            // LEFT 2, RIGHT 3, BOTH 4.
            for (CursorJoiner.Result joinerResult : new CursorJoiner(cCursor, new String[] {"_id"}, aCursor, new String[] {"_id"})) {
                switch (joinerResult) {
                    case LEFT:
                        CLog.i("Added : id="
                                + cCursor.getLong(cCursor
                                .getColumnIndex(Data._ID))
                                + " mimeType= "
                                + cCursor.getString(cCursor
                                .getColumnIndex(Data.MIMETYPE)), TAG);

                        // name_card rows are logged and never reported, whether added, deleted or
                        // changed.
                        if(TextUtils.equals(cCursor.getString(cCursor
                                .getColumnIndex(Data.MIMETYPE)),"vnd.sec.cursor.item/name_card")){
                            CLog.e("Don't share mimetype : vnd.sec.cursor.item/name_card", TAG);
                        } else {
                            action.onInserted(cCursor,aCursor);
                        }
                        break;
                    case RIGHT:
                        CLog.i("Deleted : id="
                                + aCursor.getLong(aCursor
                                .getColumnIndex(Data._ID))
                                + " mimeType= "
                                + aCursor.getString(aCursor
                                .getColumnIndex(Data.MIMETYPE)), TAG);

                        if(TextUtils.equals(aCursor.getString(aCursor
                                .getColumnIndex(Data.MIMETYPE)),"vnd.sec.cursor.item/name_card")){
                            CLog.e("Don't share mimetype : vnd.sec.cursor.item/name_card", TAG);
                        } else {
                            action.onDeleted(cCursor,aCursor);
                        }
                        break;
                    case BOTH:
                        // An equal or lower data version means the row is taken as unchanged,
                        // without comparing any columns.
                        int iCurrDataVersion = cCursor.getInt(cCursor
                                .getColumnIndex(Data.DATA_VERSION));

                        int iOldDataVersion = aCursor.getInt(aCursor
                                .getColumnIndex(Data.DATA_VERSION));

                        if(TextUtils.equals(cCursor.getString(cCursor
                                .getColumnIndex(Data.MIMETYPE)),"vnd.sec.cursor.item/name_card")){
                            CLog.e("Don't share mimetype : vnd.sec.cursor.item/name_card", TAG);
                        } else {
                            if (iCurrDataVersion > iOldDataVersion) {
                                CLog.i("BOTH : dataVersion is updated", TAG);

                                // Photo rows are reported as changed without comparing the data columns
                                if(cCursor.getString(cCursor
                                        .getColumnIndex(Data.MIMETYPE)).equals(CommonDataKinds.Photo.CONTENT_ITEM_TYPE)){
                                    action.onChanged(cCursor,aCursor);
                                } else {
                                    String tmpData;
                                    String dataContact;
                                    String dataAgent;
                                    // Compares data1 through data15 as strings, with two nulls
                                    // counting as equal, and reports the row once, at the first
                                    // differing column.
                                    for (int i = 1; i <= 15; i++) {
                                        tmpData = "data" + Integer.toString(i);
                                        dataContact = cCursor.getString(cCursor.getColumnIndex(tmpData));
                                        dataAgent = aCursor.getString(aCursor.getColumnIndex(tmpData));
                                        if (!TextUtils.equals(dataContact, dataAgent)) {
                                            action.onChanged(cCursor,aCursor);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        break;
                }
            }
        } catch (Exception e) {
            // An exception during the join is logged, and getResult still returns whatever the
            // action collected before it.
            CLog.e(e, TAG);
        } finally {
            // Both cursors are also closed here on the early returns above.
            QueryHelper.closeCursor(cCursor);
            QueryHelper.closeCursor(aCursor);
        }

        return action.getResult();
    }
}
