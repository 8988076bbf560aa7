/*
 * Mirrors edits to the device owner's contact profile into a local agent store and a remote
 * profile service. A comparator feeds each inserted, deleted or changed data row to onInserted,
 * onDeleted and onChanged. These queue agent-store operations in agentCPO, set one dirty flag per
 * data kind, and upload or delete photos on the server at once. getResult then re-reads the whole
 * profile, builds a ProfileInfo holding only the dirty kinds plus a changed status message, and
 * sends the photo slot list to the server. applyBatch has to follow getResult, because it writes
 * the queued operations and caches the status message that getResult fetched.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.AddressInfo;
import com.samsung.android.sdk.ssf.contact.io.EmailInfo;
import com.samsung.android.sdk.ssf.contact.io.EventInfo;
import com.samsung.android.sdk.ssf.contact.io.ImageInfo;
import com.samsung.android.sdk.ssf.contact.io.ImageMetaInfoList;
import com.samsung.android.sdk.ssf.contact.io.OrganizationInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.file.io.DeleteFileResponse;
import com.samsung.android.sdk.ssf.file.io.UploadFileResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Holds per-pass state in fields that only grow: agentCPO, imageInfoList, insertprofileUrl with
 * its counter, and the dirty flags. None of these methods clears them, apart from getResult
 * briefly clearing mPhotoChanged and restoring it.
 */
public class ActionProfileChanged implements ProfileComparator.ProfileChangeAction {
    /**
     * Number of slots in insertprofileUrl; each photo that onInserted uploads takes the next slot.
     */
    private static final int MAX_PROFILE_IMAGE_COUNT = 5;
    private static final String TAG = ActionProfileChanged.class.getSimpleName();
    /**
     * Used only by the two upload methods; the delete calls build a default ConnectTimeout
     * instead.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 1, 1.0F);//timeout, retry, multiplier
    /**
     * Agent-store operations queued by the callbacks and by getResult's photo back-fill. Nothing
     * reaches the store until applyBatch sends them all in one batch.
     */
    private ArrayList<CustomCPO> agentCPO = new ArrayList<CustomCPO>();
    private Context mContext = CommonApplication.getContext();
    /**
     * Maps a mimetype to the isDeleted flag given to addOffEntry. Any key here makes the callbacks
     * skip rows of that mimetype, and a true value also makes applyIndividualItems send that kind
     * as empty.
     */
    private Map<String, Boolean> excludingItemsList = new HashMap<String, Boolean>();
    /**
     * One dirty flag per data kind, set by detectChanged, and for events also by onChanged.
     * getResult copies only the dirty kinds into the ProfileInfo.
     */
    private boolean mPhotoChanged = false;
    private boolean mAddressChanged = false;
    private boolean mOrganizationChanged = false;
    private boolean mEventChanged = false;
    private boolean mEmailChanged = false;
    private boolean mNameChanged = false;
    /**
     * Server URLs of photos uploaded in onInserted, in arrival order. getResult hands them out in
     * the same order to photo rows it cannot match in the agent store.
     */
    private String[] insertprofileUrl = new String[MAX_PROFILE_IMAGE_COUNT];
    /**
     * Next free slot in insertprofileUrl; it advances only after a successful upload has been
     * queued.
     */
    private int insertprofileno = 0;
    private String mStatusMessage;//Profile status
    /**
     * Server path of the latest upload in onInserted, passed to the agent insert together with the
     * URL.
     */
    private String profilepath = null;
    private static final String PREF_FILE = "contact_pref";
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static final String PREF_MAX_PROFILE_IMAGE_COUNT = "max_profile_image_count";
    /**
     * Next id for a non-primary photo. Id 1 is reserved for the primary photo, so numbering starts
     * at 2.
     */
    private int mSubImageCount = 2;
    private static final int contentId = 2;
    /**
     * Image slot list built by getResult's photo block and sent in one call to
     * updateProfileImageMeta.
     */
    private ArrayList<ImageInfo> imageInfoList = new ArrayList<ImageInfo>();

    /**
     * Handles a row that exists in the contacts provider but not in the agent store, so only
     * cCursor is read. A photo is uploaded first. If the upload returns null, the method returns
     * before queueing the agent insert or marking the photo dirty, so nothing about that row is
     * recorded in this pass.
     */
    @Override
    public void onInserted(Cursor cCursor, Cursor aCursor) {
        if (!checkExcludingItemList(cCursor)) {
            if (cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals
                    (Photo.CONTENT_ITEM_TYPE)) {

                // DATA14 is Photo.PHOTO_FILE_ID and DATA15 is Photo.PHOTO, the thumbnail blob. A
                // row with a file id uploads the full-size display photo; only a row without one
                // falls back to the thumbnail bytes.
                if (!TextUtils.isEmpty(cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA14)))) {
                    String profileinfo[] = uploadProfileImageUsingUrl(cCursor.getString(cCursor.getColumnIndex
                            (ContactsContract.Data.DATA14)));

                    if (profileinfo == null)
                        return;

                    insertprofileUrl[insertprofileno] = profileinfo[0];
                    profilepath = profileinfo[1];
                } else {
                    String profileinfo[] = uploadProfileImageUsingByte(cCursor.getBlob(cCursor.getColumnIndex
                            (ContactsContract.Data.DATA15)));

                    if (profileinfo == null)
                        return;

                    insertprofileUrl[insertprofileno] = profileinfo[0];
                    profilepath = profileinfo[1];
                }
                // The post-increment runs after the URL is read, so the slot just filled is the
                // one passed to the agent insert; the next upload then uses the following slot.
                agentCPO.add(AgentQueryHelper.insertProfileData(cCursor, insertprofileUrl[insertprofileno++],
                        profilepath));
            } else {
                // Non-photo rows need no upload, so the agent insert gets a null URL and a null
                // path.
                agentCPO.add(AgentQueryHelper.insertProfileData(cCursor, null, null));
            }
            // Reached only when the row was queued; it marks the row's kind dirty for getResult.
            detectChanged(cCursor);
        }
    }

    /**
     * Handles a row that exists only in the agent store, so the mimetype, server path and image
     * data all come from aCursor. The server copy of a photo is deleted only when the stored row
     * has a server path in DATA12. The delete result is ignored, so the agent row is still removed
     * when the server delete fails.
     */
    @Override
    public void onDeleted(Cursor cCursor, Cursor aCursor) {
        if (!checkExcludingItemList(aCursor)) {
            if (aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)).equals
                    (Photo.CONTENT_ITEM_TYPE)) {

                String filePath;
                String imageUri;
                byte[] imageByte;

                // A photo with a file id is deleted by its display-photo URI; a thumbnail-only
                // photo is deleted by its bytes. Both branches need the server path kept in
                // DATA12.
                if (!TextUtils.isEmpty(aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.DATA14)))) {
                    if (!TextUtils.isEmpty(aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.DATA12)))) {
                        filePath = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.DATA12));
                        imageUri = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.DATA14));
                        deleteProfileImageUsingUrl(imageUri, filePath);
                    }
                } else {
                    if (!TextUtils.isEmpty(aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.DATA12)))) {
                        filePath = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.DATA12));
                        imageByte = aCursor.getBlob(aCursor.getColumnIndex(ContactsContract.Data.DATA15));
                        deleteProfileImageUsingByte(imageByte, filePath);
                    }
                }
            }

            // Queued for every kind that is not excluded, photo or not, and whether or not a
            // server delete ran.
            agentCPO.add(AgentQueryHelper.deleteProfileData(aCursor));
            detectChanged(aCursor);
        }
    }

    /**
     * Queues an agent update built from the current contact row in cCursor and marks its kind
     * dirty.
     */
    @Override
    public void onChanged(Cursor cCursor, Cursor aCursor) {
        if(!checkExcludingItemList(cCursor))
        {
            agentCPO.add(AgentQueryHelper.updateProfileData(cCursor));
            detectChanged(cCursor);

            // detectChanged marks only birthday events as dirty. Here any changed event row, found
            // by the stored copy's mimetype, sets mEventChanged, so getResult resends events after
            // any event edit.
            String mimetype_check = aCursor.getString(aCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
            if (!mEventChanged && mimetype_check.equals(Event.CONTENT_ITEM_TYPE)) {
                mEventChanged = true;
            }
        }
    }

    /**
     * A repeated mimetype keeps only the last isDeleted value. Entries affect only rows handled
     * after they are added, because checkExcludingItemList reads the map for each row.
     */
    @Override
    public void addOffEntry(String mimetype, boolean isDeleted) {
        excludingItemsList.put(mimetype, isDeleted);
    }


    /**
     * Re-reads every profile data row in _ID order and copies each dirty kind into a ProfileInfo,
     * which stays null while nothing is copied. It then sends the photo slot list, flags the
     * multi-value fields, adds a changed status message and applies the exclusions. It returns
     * null when no kind is dirty, the status is unchanged and no exclusion is marked deleted.
     */
    @Override
    public ProfileInfo getResult() {
        Cursor cCursor;
        ProfileInfo entry = null;
        Uri profileUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY).buildUpon().build();

        // On Samsung devices the query is limited to the profile raw contact of the account named
        // by CommonFeature, passed as the ACCOUNT_NAME and ACCOUNT_TYPE query parameters.
        if (CommonFeature.getIsSamsungDevice()) {
            profileUri = profileUri.buildUpon()
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, CommonFeature.getProfileAccountName())
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, CommonFeature.getProfileAccountType())
                    .build();
        }

        // A null cursor or a cursor with no rows skips the loop and goes straight to the
        // image-list and multi-field steps.
        cCursor = mContext.getContentResolver().query(profileUri, null, null, null, ContactsContract.Data._ID + " ASC");

        // This CSC value selects a reduced form. Addresses keep only type, city, region and
        // country, birthdays lose the year, and the name comes from GIVEN_NAME instead of
        // DISPLAY_NAME.
        boolean isRussiaDevice = "SER".equalsIgnoreCase(CscUtil.getCSC());
        // The photo block scans every photo itself, so mPhotoChanged is cleared after the first
        // photo row to stop it from running again. This copy restores the flag before isChanged
        // and initMultiField read it.
        boolean photoChanged = mPhotoChanged;

        try {
            if (cCursor != null && cCursor.moveToFirst()) {
                do {
                    EmailInfo email;
                    AddressInfo addr;
                    EventInfo event;
                    String mimetype_check = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));

                    // Every email row is sent when any email changed, so the server receives the
                    // full current list, not only the edited row; the same holds for addresses and
                    // events below.
                    if (mimetype_check.equals(Email.CONTENT_ITEM_TYPE)) {
                        if (mEmailChanged) {
                            String type = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA2));
                            String data = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA1));
                            String label = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA3));
                            email = new EmailInfo(type, data);
                            email.setLabel(label);
                            if (entry == null) {
                                entry = new ProfileInfo();
                            }
                            entry.addEmail(email);
                        }
                    } else if (mimetype_check.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
                        if (mAddressChanged) {
                            String type = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA2));
                            String city = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA7));
                            String region = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA8));
                            String country = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA10));
                            addr = new AddressInfo(type);
                            // The remaining postal columns are sent only in the full form. In
                            // StructuredPostal's layout, DATA4, DATA5 and DATA9 are street, PO box
                            // and postcode.
                            if (!isRussiaDevice) {
                                String d1 = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA1));
                                String label = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA3));
                                String d4 = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA4));
                                String d5 = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA5));
                                String d6 = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA6));
                                String d9 = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.DATA9));
                                addr.setD1(d1);
                                addr.setLabel(label);
                                addr.setStreet(d4);
                                addr.setPobox(d5);
                                addr.setD6(d6);
                                addr.setPostcode(d9);
                            }
                            addr.setcity(city);
                            addr.setRegion(region);
                            addr.setCountry(country);
                            if (entry == null) {
                                entry = new ProfileInfo();
                            }
                            entry.addAddress(addr);
                        }
                    } else if (mimetype_check.equals(Event.CONTENT_ITEM_TYPE)) {
                        // Only birthday rows carry data. Each other event row adds one blank
                        // EventInfo while events are dirty.
                        if (mEventChanged && cCursor.getInt(cCursor.getColumnIndex(Event.TYPE)) == Event.TYPE_BIRTHDAY) {
                            String type = cCursor.getString(cCursor.getColumnIndex(Event.TYPE));
                            String data = cCursor.getString(cCursor.getColumnIndex(Event.START_DATE));

                            // For example, "1990-05-17" becomes "--05-17"; see changeEventInfo.
                            if (isRussiaDevice) {
                                data = changeEventInfo(data);
                            }

                            String label = cCursor.getString(cCursor.getColumnIndex(Event.LABEL));
                            String d14 = cCursor.getString(cCursor.getColumnIndex(Event.DATA14));
                            String d15 = cCursor.getString(cCursor.getColumnIndex(Event.DATA15));
                            event = new EventInfo(type, data);
                            event.setLabel(label);
                            event.setD14(d14);
                            event.setD15(d15);
                            if (entry == null) {
                                entry = new ProfileInfo();
                            }
                            entry.addEvent(event);
                        } else if (mEventChanged) { // remove events
                            event = new EventInfo("", "");
                            event.setLabel("");
                            event.setD14("");
                            event.setD15("");
                            if (entry == null) {
                                entry = new ProfileInfo();
                            }

                            entry.addEvent(event);
                        }
                    } else if (mimetype_check.equals(StructuredName.CONTENT_ITEM_TYPE)) {
                        if (mNameChanged) {
                            String displayName = cCursor.getString(cCursor.getColumnIndex(StructuredName.DISPLAY_NAME));
                            String givenName = cCursor.getString(cCursor.getColumnIndex(StructuredName.GIVEN_NAME));

                            if (entry == null) {
                                entry = new ProfileInfo();
                            }

                            if (!isRussiaDevice) {
                                entry.setName(displayName);
                            } else {
                                entry.setName(givenName);
                            }
                        }
                    } else if (mimetype_check.equals(Organization.CONTENT_ITEM_TYPE)) {
                        if (mOrganizationChanged) {
                            if (entry == null) {
                                entry = new ProfileInfo();
                            }
                            // OrganizationInfo takes company, title and department in that order.
                            // setOrganization runs once for each organization row in _ID order,
                            // unlike the add methods used for emails and addresses.
                            OrganizationInfo org = new OrganizationInfo(cCursor.getString(cCursor.getColumnIndex
                                    (Organization.COMPANY)),
                                    cCursor.getString(cCursor.getColumnIndex(Organization.TITLE)),
                                    cCursor.getString(cCursor.getColumnIndex(Organization.DEPARTMENT)));
                            entry.setOrganization(org);
                        }
                    } else if (mimetype_check.equals(Photo.CONTENT_ITEM_TYPE)) {
                        if (mPhotoChanged) {
                            if (entry == null) {
                                entry = new ProfileInfo();
                            }

                            // A second query reads only the photo rows. This block therefore
                            // handles every photo at once, while the outer loop sits on the first
                            // photo row.
                            Cursor photoList = mContext.getContentResolver().
                                    query(profileUri, null, ContactsContract.Data.MIMETYPE + " = ? ", new String[]{Photo.CONTENT_ITEM_TYPE}, ContactsContract.Data._ID + " ASC");

                            String insertUrl = null;
                            try {
                                if (photoList != null && photoList.moveToFirst()) {
                                    int insertcount = 0;
                                    do {
                                        byte[] profileinfo;
                                        ImageInfo imageInfo;
                                        Cursor profileDB;
                                        // insertflag stays true when no agent photo row matches
                                        // the current one. Such a photo was uploaded by
                                        // onInserted, so its URL comes from insertprofileUrl
                                        // instead.
                                        boolean insertflag = true;

                                        if (!TextUtils.isEmpty(photoList.getString(photoList.getColumnIndex(ContactsContract.Data.DATA14)))) {
                                            String profileinfo1 = photoList.getString(photoList.getColumnIndex(ContactsContract.Data.DATA14));
                                            imageInfo = new ImageInfo();
                                            // Agent photo rows are scanned in _ID order for the
                                            // same DATA14 file id. This query runs again for each
                                            // photo row.
                                            profileDB = new CAgentProvider(mContext).query("profile", null,
                                                    ContactsContract.Data.MIMETYPE + " = ? ", new String[]{Photo.CONTENT_ITEM_TYPE}
                                                    , ContactsContract.Data._ID + " ASC");
                                            try {
                                                if (profileDB != null) {
                                                    if (profileDB.getCount() > 0) {
                                                        profileDB.moveToFirst();
                                                        for (int i = 0; i < profileDB.getCount(); i++) {
                                                            if (TextUtils.equals(profileinfo1, profileDB.getString(profileDB.getColumnIndex(ContactsContract.Data.DATA14)))) {
                                                                // An agent row with no server URL in DATA13 is
                                                                // uploaded now. An update is then queued to store
                                                                // the new path in DATA12 and the URL in DATA13, so
                                                                // later passes reuse the URL instead of uploading
                                                                // again.
                                                                if (TextUtils.isEmpty(profileDB.getString(profileDB.getColumnIndex
                                                                        (ContactsContract.Data.DATA13)))) {
                                                                    String profileInfo[] = uploadProfileImageUsingUrl(profileDB.getString(profileDB.getColumnIndex
                                                                            (ContactsContract.Data.DATA14)));
                                                                    if (profileInfo != null) {
                                                                        String insertprofileurl = profileInfo[0];
                                                                        String profilepath = profileInfo[1];

                                                                        CustomCPO.Builder builder = CustomCPO.newUpdate(
                                                                                "profile");
                                                                        builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{profileDB.getString(profileDB.getColumnIndex(ContactsContract.Data._ID))});
                                                                        builder.withValue(ContactsContract.Data.DATA12, profilepath);
                                                                        builder.withValue(ContactsContract.Data.DATA13, insertprofileurl);
                                                                        agentCPO.add(builder.build());
                                                                        insertUrl = insertprofileurl;
                                                                        CLog.d("no existing imageurl : " + insertprofileurl, TAG);
                                                                    }
                                                                } else {
                                                                    insertUrl = profileDB.getString(profileDB.getColumnIndex(ContactsContract.Data.DATA13));
                                                                    CLog.d("existing imageurl : " + insertUrl, TAG);
                                                                }
                                                                insertflag = false;
                                                                break;
                                                            } else {
                                                                profileDB.moveToNext();
                                                            }
                                                        }
                                                    }
                                                }
                                                if (insertflag) {
                                                    // The nth photo row with no agent match takes the
                                                    // nth URL uploaded by onInserted. This relies on
                                                    // onInserted having met the new photos in the same
                                                    // _ID order.
                                                    insertUrl = insertprofileUrl[insertcount++];
                                                    CLog.d("insertUrl: " + insertUrl, TAG);
                                                }
                                                // The primary photo always gets id 1 and also
                                                // becomes the profile's main image URL. Every other
                                                // photo takes the next number from mSubImageCount.
                                                if (photoList.getInt(photoList.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1) {
                                                    imageInfo.setId(1);
                                                    entry.setImageUrl(insertUrl);
                                                } else {
                                                    imageInfo.setId(mSubImageCount++);
                                                }
                                                imageInfo.setImage(insertUrl);
                                                imageInfoList.add(imageInfo);
                                            } catch (Exception e) {
                                                CLog.e(e, TAG);
                                            } finally {
                                                if (profileDB != null) {
                                                    profileDB.close();
                                                }
                                            }
                                        } else {
                                            // Thumbnail-only photos are matched byte for byte
                                            // against the agent's DATA15 blobs. Apart from that,
                                            // and from the missing log lines, this branch mirrors
                                            // the file-id branch above.
                                            profileinfo = photoList.getBlob(photoList.getColumnIndex(ContactsContract.Data.DATA15));
                                            ImageInfo imageInfo1 = new ImageInfo();
                                            Cursor profileDB1 = new CAgentProvider(mContext).query("profile", null,
                                                    ContactsContract.Data.MIMETYPE + " = ? ", new String[]{Photo.CONTENT_ITEM_TYPE}
                                                    , ContactsContract.Data._ID + " ASC");
                                            try {
                                                if (profileDB1 != null) {
                                                    if (profileDB1.getCount() > 0) {
                                                        profileDB1.moveToFirst();
                                                        for (int i = 0; i < profileDB1.getCount(); i++) {
                                                            if (Arrays.equals(profileinfo, profileDB1.getBlob(profileDB1.getColumnIndex
                                                                    (ContactsContract.Data.DATA15)))) {
                                                                if (TextUtils.isEmpty(profileDB1.getString(profileDB1.getColumnIndex
                                                                        (ContactsContract.Data.DATA13)))) {
                                                                    String profileInfo[] = uploadProfileImageUsingByte(profileDB1.getBlob(profileDB1.getColumnIndex
                                                                            (ContactsContract.Data.DATA15)));
                                                                    if (profileInfo != null) {
                                                                        String insertprofileurl = profileInfo[0];
                                                                        String profilepath = profileInfo[1];

                                                                        CustomCPO.Builder builder = CustomCPO.newUpdate(
                                                                                "profile");
                                                                        builder.withSelection(ContactsContract.Data._ID + "=?", new String[]{profileDB1.getString(profileDB1.getColumnIndex(ContactsContract.Data._ID))});
                                                                        builder.withValue(ContactsContract.Data.DATA12, profilepath);
                                                                        builder.withValue(ContactsContract.Data.DATA13, insertprofileurl);
                                                                        agentCPO.add(builder.build());
                                                                        insertUrl = insertprofileurl;
                                                                    }
                                                                } else {
                                                                    insertUrl = profileDB1.getString(profileDB1.getColumnIndex(ContactsContract.Data.DATA13));
                                                                }
                                                                insertflag = false;
                                                                break;
                                                            } else {
                                                                profileDB1.moveToNext();
                                                            }
                                                        }
                                                    }
                                                }
                                                if (insertflag) {
                                                    insertUrl = insertprofileUrl[insertcount++];
                                                    CLog.d("insertUrl: " + insertUrl, TAG);
                                                }
                                                if (photoList.getInt(photoList.getColumnIndex(ContactsContract.Data.IS_PRIMARY)) == 1) {
                                                    imageInfo1.setId(1);
                                                    entry.setImageUrl(insertUrl);
                                                } else {
                                                    imageInfo1.setId(mSubImageCount++);
                                                }
                                                imageInfo1.setImage(insertUrl);
                                                imageInfoList.add(imageInfo1);
                                            } catch (Exception e) {
                                                CLog.e(e, TAG);
                                            } finally {
                                                if (profileDB1 != null) {
                                                    profileDB1.close();
                                                }
                                            }
                                        }
                                    } while (photoList.moveToNext());
                                    // mSubImageCount now sits one past the last sub-image id, so
                                    // tmp_image_count is the highest id used, or 1 with only a
                                    // primary photo. Slots above it, up to the count stored by the
                                    // previous pass, are added with an empty image. Example:
                                    // previous count 4, now one primary and one sub photo. The sub
                                    // photo gets id 2 and tmp_image_count is 2. Slots 3 and 4 are
                                    // sent blank, and 2 is stored.
                                    int tmp_image_count = mSubImageCount - 1;
                                    mSubImageCount = tmp_image_count;
                                    CLog.d("tmp_image_count = " + tmp_image_count, TAG);
                                    int max_image_count = getMaxImageNo();
                                    CLog.d("max_image_count = " + max_image_count, TAG);
                                    while (mSubImageCount < max_image_count) {
                                        ImageInfo imageInfo = new ImageInfo();
                                        imageInfo.setId(++mSubImageCount);
                                        imageInfo.setImage("");
                                        imageInfoList.add(imageInfo);
                                    }
                                    setMaxImageNo(tmp_image_count);
                                } else {
                                    // Runs when the photo-only query returns no rows. One slot
                                    // with id 0 and an empty image is sent, and the stored count
                                    // drops to 0.
                                    ImageInfo imageInfo = new ImageInfo();
                                    imageInfo.setId(0);
                                    imageInfo.setImage("");
                                    imageInfoList.add(imageInfo);
                                    setMaxImageNo(0);
                                }
                            } catch (Exception e) {
                                CLog.e(e, TAG);
                            } finally {
                                if (photoList != null) {
                                    photoList.close();
                                }
                            }
                            mPhotoChanged = false;
                        }
                    }
                } while (cCursor.moveToNext());
            }
            if (cCursor != null) {
                CLog.i("getResult() - cursor size is " + cCursor.getCount(), TAG);
            }

            // The list is filled only when the photo block ran. A profile with no photo row left
            // never reaches that block, so no slot list is sent for it.
            if (imageInfoList != null && imageInfoList.size() > 0) {
                CLog.e("imageInfoList" + imageInfoList.size(), TAG);
                uploadProfileImageList(imageInfoList);
            }

            mPhotoChanged = photoChanged;
            if(isChanged()) {
                if (entry == null) {
                    entry = new ProfileInfo();
                }
                // An empty profile passes true for all six fields, not only for the dirty ones.
                if (cCursor != null && cCursor.getCount() == 0) {
                    entry.initMultiField(true, true, true, true, true, true);
                } else {
                    // mPhotoChanged here is the value restored from before the loop, not the
                    // cleared one.
                    entry.initMultiField(mEmailChanged, mAddressChanged, mEventChanged, mOrganizationChanged, mNameChanged, mPhotoChanged);
                }
            }
        } catch (Exception e) {
            CLog.e(e, TAG);
        } finally {
            if (cCursor != null && !cCursor.isClosed()) {
                cCursor.close();
            }
        }

        // The status check runs even when no data kind changed, so an edit to the status alone
        // still yields a ProfileInfo.
        entry = checkStatusMessage(entry);

        // Exclusions run last, so their empty values are set after anything the loop added for
        // those kinds.
        entry = applyIndividualItems(entry);
        return entry;
    }

    /**
     * True when any of the six kinds was marked. getResult calls it only after restoring
     * mPhotoChanged.
     */
    private boolean isChanged() {
        return mOrganizationChanged
                || mNameChanged
                || mEmailChanged
                || mEventChanged
                || mAddressChanged
                || mPhotoChanged;
    }

    /**
     * Keeps only the last two dash-separated parts, behind a leading "--". For example,
     * "1990-05-17" splits into 1990, 05 and 17 and gives "--05-17", a birthday without its year.
     * Null is returned unchanged.
     */
    private String changeEventInfo(String data) {
        String result = data;
        if(data != null) {
            String[] resultLine = data.split("-");
            result = "-";
            for(int i=resultLine.length-2; i<resultLine.length; i++) {
                result = result + "-" + resultLine[i];
            }
        }

        return result;
    }

    /**
     * Compares the status cached in CPref with the one now in the contacts provider. Only a
     * difference puts the new status into the entry, creating the entry if needed. mStatusMessage
     * is kept so that applyBatch can store it as the new cached value.
     */
    private ProfileInfo checkStatusMessage(ProfileInfo entry) {
        //Check profile status message
        String cachedstatusmessage = CPref.getStatusMessage();
        mStatusMessage = ContactQueryHelper.getProfileStatusMessage(mContext);
        if(!TextUtils.equals(cachedstatusmessage, mStatusMessage)) {
            if (entry == null) {
                entry = new ProfileInfo();
            }
            entry.setStatus(mStatusMessage);
        }

        return entry;
    }

    /**
     * Maps the row's mimetype to its dirty flag; other mimetypes set nothing. For events only
     * birthdays count, but when the TYPE column cannot be read (IllegalStateException) the event
     * is marked anyway.
     */
    private void detectChanged(Cursor cCursor) {
        String mimetype_check = cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
        if(mimetype_check.equals(Email.CONTENT_ITEM_TYPE)) {
            mEmailChanged = true;
        } else if(mimetype_check.equals(StructuredPostal.CONTENT_ITEM_TYPE)) {
            mAddressChanged = true;
        } else if (mimetype_check.equals(Event.CONTENT_ITEM_TYPE)) {
            try {
                if(cCursor.getInt(cCursor.getColumnIndex(Event.TYPE)) == Event.TYPE_BIRTHDAY) {
                    mEventChanged = true;
                }
            } catch (IllegalStateException e) {
                CLog.e("detectChanged - IllegalStateException is occured", TAG);
                mEventChanged = true;
            }
        } else if (mimetype_check.equals(StructuredName.CONTENT_ITEM_TYPE)) {
            mNameChanged =  true;
        }
        else if(mimetype_check.equals(Organization.CONTENT_ITEM_TYPE)) {
            mOrganizationChanged = true;
        } else if(mimetype_check.equals(Photo.CONTENT_ITEM_TYPE)) {
            mPhotoChanged = true;
        }
    }

    /**
     * Caches the status fetched by getResult first, then writes all queued agent operations in one
     * applyBatch call. If the batch throws, the status has already been cached. The method returns
     * true whenever it does not throw.
     */
    public boolean applyBatch() throws RemoteException, OperationApplicationException {
        //Update Profile status to cache
        if (mStatusMessage != null) {
            CPref.setStatusMessage(mStatusMessage);
        }

        if (agentCPO.size() > 0) {
            new CAgentProvider(mContext).applyBatch(agentCPO);
        }

        return  true;
    }

    /**
     * Queues a delete of the agent's photo data, built by AgentQueryHelper from the photo
     * mimetype; it takes effect at the next applyBatch. The return value is ArrayList.add's
     * result, which is always true.
     */
    public boolean setFailToImageUpload() {
        return agentCPO.add(AgentQueryHelper.deleteProfileData(Photo.CONTENT_ITEM_TYPE));
    }

    /**
     * Returns the live map, so changes the caller makes to it affect later exclusion checks and
     * applyIndividualItems.
     */
    public Map<String, Boolean> getExcludingItemsList() {
        return excludingItemsList;
    }

    /**
     * True when the row's mimetype is a key of excludingItemsList, whatever its value. Any
     * exception while reading the cursor is logged, and the row then counts as not excluded.
     */
    private boolean checkExcludingItemList(Cursor cCursor) {

        boolean ret = false;
        try{

            if (excludingItemsList != null) {
                if (excludingItemsList.containsKey(cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)))) {
                    CLog.i(cCursor.getString(cCursor.getColumnIndex(ContactsContract.Data.MIMETYPE)) + " is excluded", TAG);
                    ret = true;
                }
            }
        } catch(Exception e) {
            CLog.e("CursorIndexOutOfBoundsException is occured, but discard this", TAG);
        }
        return ret;
    }

    /**
     * For email, organization, event and address, a true isDeleted value puts an empty list, or an
     * organization of three empty strings, into the entry, creating the entry if needed. False
     * values, and the name, photo and status kinds, leave the entry unchanged.
     */
    private ProfileInfo applyIndividualItems(ProfileInfo entry) {

        boolean list_email = false;
        boolean list_event= false;
        boolean list_address = false;
        boolean list_organization = false;

        if (!excludingItemsList.isEmpty()){
            if (excludingItemsList.containsKey(Email.CONTENT_ITEM_TYPE)) {
                list_email = excludingItemsList.get(Email.CONTENT_ITEM_TYPE);
                if (list_email) {
                    if (entry == null) {
                        entry = new ProfileInfo();
                    }
                    entry.setEmail(new ArrayList<>());
                }
            }

            if (excludingItemsList.containsKey(Organization.CONTENT_ITEM_TYPE)) {
                list_organization = excludingItemsList.get(Organization.CONTENT_ITEM_TYPE);
                if (list_organization) {
                    if(entry == null) {
                        entry = new ProfileInfo();
                    }
                    entry.setOrganization(new OrganizationInfo("", "", ""));
                }
            }

            if (excludingItemsList.containsKey(Event.CONTENT_ITEM_TYPE)) {
                list_event = excludingItemsList.get(Event.CONTENT_ITEM_TYPE);
                if (list_event) {
                    if (entry == null) {
                        entry = new ProfileInfo();
                    }
                    entry.setEvent(new ArrayList<>());
                }
            }

            if (excludingItemsList.containsKey(StructuredPostal.CONTENT_ITEM_TYPE)) {
                list_address = excludingItemsList.get(StructuredPostal.CONTENT_ITEM_TYPE);
                if (list_address) {
                    if (entry == null) {
                        entry = new ProfileInfo();
                    }
                    entry.setAddress(new ArrayList<>());
                }
            }
        }

        return entry;
    }

    /**
     * Reads the full-size display photo for the file id in imgUri and uploads its bytes. Any
     * exception, unreadable photo or non-200 response gives null. On success the result is {public
     * URL, server path}, the same shape as the byte variant returns.
     */
    private String[] uploadProfileImageUsingUrl(String imgUri) {
        UploadFileResponse fileresult = null;
        InputStream imgstream = null;
        String []imgURL = new String[2];
        CLog.e("uploadProfileImageUsingUrl = " + imgUri, TAG);
        try {

            byte[] pbmbytes = readUriData(getImagUri(imgUri));

            // Null bytes skip the upload and leave fileresult null, so the method returns null.
            if(pbmbytes != null) {
                int imageBytesLength = pbmbytes.length;
                imgstream = new ByteArrayInputStream(pbmbytes);
                CLog.e("uploadProfileImageUsingUrl imageBytesLength = " + imageBytesLength + "dataStream.available= " +  imgstream.available(), TAG);
                fileresult  = ProfileManager.uploadProfileImage(CommonApplication.getSsfClient(null), contentId, "YOUR_APP_ID",
                        imgstream,
                        imageBytesLength,
                        true,
                        mConnectionTimeout);
            }
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (Exception e) {
        }finally {
            if(imgstream != null) {
                try {
                    imgstream.close();
                }  catch (Exception ignore) {
                }
            }
        }

        // Only status 200 counts as success. Any other code, including other 2xx codes, is logged
        // and gives null.
        if ( fileresult != null && fileresult.httpStatusCode == 200) {
            imgURL[0] = fileresult.getPublicUrl();
            imgURL[1] = fileresult.getPath();
        } else {
            CLog.e("fail to upload me profile image result code =" + ((fileresult != null)? fileresult.httpStatusCode:""), TAG);
            imgURL = null;
        }
        return imgURL;
    }

    /**
     * Returns {public URL, path} on HTTP 200. On any failure null is returned.
     */
    private String[] uploadProfileImageUsingByte(byte[] imgByte) {
        // A null imgByte throws inside the try, and that exception is swallowed too, so it also
        // gives null.
        UploadFileResponse fileresult = null;
        InputStream imgstream = null;
        String []imgURL = new String[2];
        CLog.d("uploadProfileImageUsingByte = ", TAG);
        try {

            imgstream = new ByteArrayInputStream(imgByte);
            fileresult  = ProfileManager.uploadProfileImage(CommonApplication.getSsfClient(null), contentId, "YOUR_APP_ID",
                       imgstream,
                       imgByte.length,
                        true,
                        mConnectionTimeout);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (Exception e) {
        }finally {
            if(imgstream != null) {
                try {
                    imgstream.close();
                }  catch (Exception ignore) {
                }
            }
        }

        if ( fileresult != null && fileresult.httpStatusCode == 200) {
            imgURL[0] = fileresult.getPublicUrl();
            imgURL[1] = fileresult.getPath();
        } else {
            CLog.e("fail to upload me profile image result code =" + ((fileresult != null)? fileresult.httpStatusCode:""), TAG);
            imgURL = null;
        }
        return imgURL;
    }

    /**
     * Wraps the slot list in ImageMetaInfoList and sends it with updateProfileImageMeta. A false
     * result or a caught exception is only logged, so getResult goes on to build its entry either
     * way.
     */
    private void uploadProfileImageList(ArrayList<ImageInfo> imageMetaInfoList) {

        ImageMetaInfoList imageInfoList = new ImageMetaInfoList();
        imageInfoList.setImgs(imageMetaInfoList);
        Boolean result = false;
        CLog.d("uploadProfileImageList = " + imageMetaInfoList.size(), TAG);

        try {
             result = ProfileManager.updateProfileImageMeta(CommonApplication.getSsfClient(null), imageInfoList, null);
        } catch(ContactException e) {
            CLog.i("ContactException " + e.toString(), TAG);
        } catch (InterruptedException e) {
            CLog.i("InterruptedException " + e.toString(), TAG);
        } catch (ExecutionException e) {
            CLog.i("ExecutionException " + e.toString(), TAG);
        }

        if ( !result) {
            CLog.i("uploadProfileImageList - FAILED", TAG);
        }
        else {
            CLog.i("uploadProfileImageList - SUCCESS", TAG);
        }
    }

    /**
     * Deletes the server copy of a photo that has a file id, using its display-photo URI and the
     * stored server path. Returns true only on HTTP 200; every exception gives false.
     */
    private boolean deleteProfileImageUsingUrl(String imageUri, String filePath) {
        boolean res = false;
        DeleteFileResponse ret = null;
        Uri imgUri = null;

        imgUri = getImagUri(imageUri);
        CLog.d("deleteProfileImageUsingUrl = " + imgUri + "path" + filePath, TAG);
        try {
            ret = ProfileManager.deleteProfileImageToORSBlocking(CommonApplication.getSsfClient(null), null, "YOUR_APP_ID", imgUri,
                    filePath, new ConnectTimeout());
        } catch (InterruptedException e) {

        } catch (ExecutionException e) {

        } catch (Exception e) {

        }

        if(ret == null || ret.httpStatusCode != 200) {
            CLog.e("fail to deleteProfileImageUsingUrl image result code =" + ((ret != null)? ret.httpStatusCode:""), TAG);
        } else {
            res = true;
        }

        return res;
    }

    /**
     * Same as deleteProfileImageUsingUrl for a thumbnail-only photo, but the bytes are sent in
     * place of a URI.
     */
    private boolean deleteProfileImageUsingByte(byte[] imgByte, String filePath) {
        boolean res = false;
        DeleteFileResponse ret = null;

        CLog.d("deleteProfileImageUsingByte filePath =" + filePath, TAG);
        try {
            ret = ProfileManager.deleteProfileImageByByteBlocking(CommonApplication.getSsfClient(null), null, "YOUR_APP_ID", imgByte,
                    filePath, new ConnectTimeout());
        } catch (InterruptedException e) {

        } catch (ExecutionException e) {

        } catch (Exception e) {

        }

        if(ret == null || ret.httpStatusCode != 200) {
            CLog.e("fail to deleteProfileImageUsingByte result code =" + ((ret != null)? ret.httpStatusCode : ""), TAG);
        } else {
            res = true;
        }

        return res;
    }

    /**
     * Parses the DATA14 file id and builds a ContactsContract.DisplayPhoto URI from it. Empty,
     * non-numeric, zero or negative input gives null; "42" gives the display-photo content URI
     * with id 42 appended.
     */
    private Uri getImagUri(String img) {
        Uri imagUri = null;
        Long PhotoID = 0L;

        if (!TextUtils.isEmpty(img)) {
            try {
                PhotoID = Long.valueOf(img);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            CLog.e("PhotoID =" + PhotoID, TAG);
            if(PhotoID > 0) {
                imagUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, PhotoID);
            }
        }

        return imagUri;
    }

    /**
     * Copies the whole stream behind fileUri into memory through a 16 KB buffer. Returns null when
     * the provider gives no descriptor or an IOException occurs. The input stream and the
     * descriptor are closed in finally, even when the read fails.
     */
    private byte[] readUriData(Uri fileUri) {

        byte[] buffer = new byte[16384];
        byte[] bodyBytes = null;

        try {
            final AssetFileDescriptor fd =
                    CommonApplication.getContext().getContentResolver().openAssetFileDescriptor(fileUri, "r");

            if (fd != null) {
                final FileInputStream fis = fd.createInputStream();
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int size;

                try {
                    while ((size = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, size);
                    }

                    bodyBytes = baos.toByteArray();
                } finally {
                    fis.close();
                    fd.close();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return bodyBytes;
    }

    /**
     * Slot count stored by the previous pass in contact_pref. It is 0 when nothing has been stored
     * yet, and then no blank slots are added.
     */
    private int getMaxImageNo() {

        settings = mContext.getSharedPreferences(PREF_FILE, 0);
        int max_image_count = settings.getInt(PREF_MAX_PROFILE_IMAGE_COUNT, 0);
        CLog.d("get max image count = " + max_image_count, TAG);
        return max_image_count;
    }

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so a
     * later getMaxImageNo in this process sees the new count.
     */
    private void setMaxImageNo(int max_image_count) {
        settings = mContext.getSharedPreferences(PREF_FILE, 0);
        editor = settings.edit();
        editor.putInt(PREF_MAX_PROFILE_IMAGE_COUNT, max_image_count);
        CLog.d("set max image count = " + max_image_count, TAG);
        editor.apply();
    }
}
