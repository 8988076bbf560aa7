/*
 * Mirrors server profile data into raw contacts under the "com.samsung.android.coreapps" account
 * in the Android contacts provider, and hands back the profile image URLs that still need
 * downloading. insertCoreAppsContact walks a list of profiles and, per entry, deletes the contact,
 * blanks its fields, posts a number-change notification, or inserts and updates data rows. All of
 * these changes pile up in one ContentProviderOperation list that is flushed with applyBatch.
 * Presence is written next, and last the method builds image metadata keyed by the raw contact ids
 * the batches produced. The duplicate-number path copies rows from a cursor of agent data into a
 * single new raw contact and starts one thread per image to download and store it. Every provider
 * call goes through the application context held in mContext.
 */
package com.samsung.android.coreapps.contact.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.common.util.NumberUtils;
import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.ContactApplication;
import com.samsung.android.coreapps.contact.R;
import com.samsung.android.coreapps.contact.account.ContactAccountManager;
import com.samsung.android.coreapps.contact.sync.data.PhoneData;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.util.ImageFileManager;
import com.samsung.android.coreapps.contact.view.NotificationViewForSave;
import com.samsung.android.coreapps.contact.wrapper.EnhancedProfileWrapper;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.AddressDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EmailDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.EventDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ImageDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.OrganizationDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds no state except the context. Each public method builds its own operation lists, so nothing
 * carries over between calls.
 */
public class ActionLocalContactChanged {

    private static final String TAG = ActionLocalContactChanged.class.getSimpleName();
    /**
     * Application context taken once in the constructor. Every resolver, account, notification and
     * ContactQueryHelper call here uses it.
     */
    private Context mContext;
    /**
     * Raw contact column that insertCoreAppsContact sets to 1 on every raw contact of an aggregate
     * contact whose profile status or images changed.
     */
    private static final String CONTACT_SEC_RECENTLY = "sec_recently";


    /**
     * Takes the context from ContactApplication rather than from the caller, so any instance works
     * against the application-wide context.
     */
    public ActionLocalContactChanged() {
        mContext = ContactApplication.getContext();
    }

    /**
     * Finds the CoreApps raw contact by MSISDN through ContactQueryHelper and deletes it only when
     * an id comes back. The lookup is bracketed by two 100 ms pauses on the calling thread. An
     * interrupt during a pause is printed and the method carries on.
     */
    private void deleteCoreAppsContactIfCan(String msisdn){

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        CLog.d("before getCoreAppsContactRawIdByMSISDN2", TAG);
        String rawID = ContactQueryHelper.getCoreAppsContactRawIdByMSISDN2(mContext, msisdn);

        CLog.d("deleteCoreAppsContactIfCan() " + msisdn + " CoreApps contact's raw id is " + rawID, TAG);

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null or empty raw id means this number has no CoreApps account contact, so nothing is
        // deleted.
        if(!TextUtils.isEmpty(rawID)) {
            ContactQueryHelper.deleteCoreAppsContact(mContext, rawID, msisdn);
        }

        CLog.d("After deleteCoreAppsContact", TAG);
    }

    /**
     * Deletes the CoreApps account contact that belongs to the profile's MSISDN.
     * @param data  profile whose MSISDN identifies the contact to delete.
     */
    public void deleteCoreAppsContact(ProfileDetails data) {
        // A null profile is ignored. Otherwise the profile's MSISDN, which may itself be null, is
        // passed straight on.
        if(data != null){
            deleteCoreAppsContactIfCan(data.getMsisdn());
        }
    }

    /**
     * Saves the profile information of a duplicated phone number as a CoreApps account contact,
     * unless one already exists, and downloads its profile images.
     * @param data  profile whose MSISDN is used.
     */
    public void insertCoreAppsContactForDuplicateNumber(ProfileDetails data) {
        // A null profile does nothing.
        if (data != null) {
            // Skips the whole insert when a CoreApps contact already exists for this MSISDN, so
            // repeated calls do not create a second raw contact for the same number.
            if(!ContactQueryHelper.isCoreappsContact(mContext, data.getMsisdn())){
                // The private overload returns null when no CoreApps account exists, the MSISDN is
                // null, or the agent has no rows for it. In those cases no download starts.
                ImageMetaList imageUrl = insertCoreAppsContactForDuplicateNumber(data.getMsisdn());
                if(imageUrl != null) {
                    // Each ImageMetaInfo carries the raw contact id that the overload read from
                    // the batch result URI, the image number and the URL.
                    for (ImageMetaInfo imgInfo : imageUrl.getImageList()) {
                        final String imgUrl = imgInfo.getImage();
                        final int rawId = Integer.parseInt(imgInfo.getId());
                        final int imgNo = imgInfo.getNo();
                        // Starts one unjoined thread per image, so this method returns before any
                        // download finishes. A thread writes the photo only when the download
                        // returns bytes; a null result is dropped silently.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] imgContent;
                                imgContent = EnhancedProfileWrapper.downLoadProfileImage(imgUrl);
                                if(imgContent != null) {
                                    CLog.d("downLoadProfileImage Done. rawId = " + rawId + "  imgNo = " + imgNo, TAG);
                                    ContactQueryHelper.saveExtraProfilePhoto(mContext, rawId, imgNo, imgContent);
                                }
                            }
                        });
                        thread.start();
                    }
                }
            }
        }
    }


    /**
     * Builds one raw contact from the agent's rows for this MSISDN. The first pass over the cursor
     * turns each row's "mimetype" value into provider operations. After applyBatch, the raw
     * contact id is taken from the result URIs, and a second pass collects the rows with mimetype
     * 6 as images for that id. Example: cursor rows with mimetype 0, 1 and 6, plus a local phone
     * entry, give ops [raw contact, easysignup, phone, name, email], then a one-entry image list.
     */
    private ImageMetaList insertCoreAppsContactForDuplicateNumber(String msisdn) {

        final AccountManager manager = AccountManager.get(mContext);
        // Only the first account of the CoreApps type is used. The account name becomes
        // ACCOUNT_NAME of the new raw contact.
        final Account[] accounts = manager.getAccountsByType("com.samsung.android.coreapps");
        final ImageMetaList imageUrl;
        if (accounts.length > 0) {
            final String accountName = accounts[0].name;

            final ArrayList<ContentProviderOperation> ops =
                    new ArrayList<ContentProviderOperation>();
            // Never changes in this method. Every data insert below back-references operation 0,
            // which is the raw contact insert added when the mimetype 0 row is read.
            int backRefIndex = 0;

            imageUrl = new ImageMetaList();

            CLog.d("insertCoreAppsContactForDuplicateNumber start from SDK", TAG);

            String rawId = null;
            ContentProviderOperation.Builder builder = null;
            Cursor cursor = null;

            // A null MSISDN returns null before any query. The ImageMetaList created above is
            // dropped.
            if (msisdn == null) {
                return null;
            }

            // The cursor comes from the enhanced-feature agent, not the contacts provider. A null
            // cursor returns null. An empty cursor is closed first, then returns null.
            cursor = EnhancedProfileWrapper.readAgentContactDataByMsisdn(msisdn);
            if (null == cursor) {
                return null;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            if (cursor.moveToFirst()) {
                do {
                    int mimetype = cursor.getInt(cursor.getColumnIndex("mimetype"));
                    switch (mimetype) {
                        // A row with mimetype 0 carries the profile header. data2 holds the
                        // service id, data3 the status (stored in SYNC4 of the new raw contact),
                        // and data4 the device unique id.
                        case 0: {
                            int service_id = cursor.getInt(cursor.getColumnIndex("data2"));
                            String status = cursor.getString(cursor.getColumnIndex("data3"));
                            String deviceUniqueId = cursor.getString(cursor.getColumnIndex("data4"));
                            ops.add(ContentProviderOperation
                                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
                                            "com.samsung.android.coreapps")
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                                    .withValue(ContactsContract.RawContacts.SYNC4, status)
                                    .withYieldAllowed(true)
                                    .build());

                            // The easysignup data row is added when the service id is non-negative
                            // or a device id is present. It stores the MSISDN in DATA1, the
                            // service id in DATA2 and the device id in DATA4.
                            if (service_id >= 0 || deviceUniqueId != null) {
                                builder = ContentProviderOperation
                                        .newInsert(ContactsContract.Data.CONTENT_URI);
                                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
                                builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.sec.cursor.item/samsung_easysignup");
                                builder.withValue(ContactsContract.Data.DATA1, msisdn);
                                builder.withValue(ContactsContract.Data.DATA2, service_id);
                                builder.withValue(ContactsContract.Data.DATA4, deviceUniqueId);
                                ops.add(builder.build());
                            }

                                    // Phone number and type are read from the local contact that
                                    // has this normalized number, not from the agent cursor.
                                    PhoneData phoneData = ContactQueryHelper.getPhoneDataBynormalizedNumber(mContext,
                                            msisdn);
                                    CLog.d("phone number is " + phoneData.getPhone() + " and type is "
                                            + phoneData.getType(), TAG);

                                    // Both phone and type must be non-null. Otherwise the phone
                                    // and name rows are left out and the raw contact gets no name.
                                    if (phoneData.getPhone() != null && phoneData.getType() != null) {
                                        builder = ContentProviderOperation
                                                .newInsert(ContactsContract.Data.CONTENT_URI);
                                        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
                                        builder.withValue(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                                        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                                                phoneData.getPhone());

                                        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneData.getType());
                                        builder.withValue(ContactsContract.Data.SYNC1, "com.samsung.android.coreapps");
                                        ops.add(builder.build());

                                        // The display name is copied from the local raw contact
                                        // that owns this number, so the CoreApps contact shows the
                                        // user's own name for it.
                                        String rawContactId = ContactQueryHelper.getRawContactIdByNormallizedNumber(mContext, msisdn);
                                        String displayName = ContactQueryHelper.displayNameByRawContactId(mContext, rawContactId);

                                        builder = ContentProviderOperation
                                                .newInsert(ContactsContract.Data.CONTENT_URI);
                                        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
                                        builder.withValue(ContactsContract.Data.MIMETYPE,
                                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                                        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, displayName);
                                        ops.add(builder.build());
                                    }
                                    break;
                                }
                                // A row with mimetype 1 becomes an email row. Cursor data1, data2
                                // and data3 map to the address, type and label.
                                case 1: {

                                    builder = ContentProviderOperation
                                            .newInsert(ContactsContract.Data.CONTENT_URI);
                                    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
                                    builder.withValue(ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

                                    builder.withValue(ContactsContract.CommonDataKinds.Email.DATA,
                                            cursor.getString(cursor.getColumnIndex("data1")));
                                    builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                                            cursor.getString(cursor.getColumnIndex("data2")));
                                    builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL,
                                            cursor.getString(cursor.getColumnIndex("data3")));
                                    ops.add(builder.build());
                                    break;
                                }
                                // A row with mimetype 2 becomes a postal address. Cursor data1
                                // through data10 map in order to formatted address, type, label,
                                // street, PO box, neighborhood, city, region, postcode and
                                // country.
                                case 2: {
                                    builder = ContentProviderOperation
                                            .newInsert(ContactsContract.Data.CONTENT_URI);
                                    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
                                    builder.withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, cursor.getString(cursor.getColumnIndex("data1")));
                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, cursor.getString(cursor.getColumnIndex("data2")));
                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, cursor.getString(cursor.getColumnIndex("data3")));

                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, cursor.getString(cursor.getColumnIndex("data4")));
                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, cursor.getString(cursor.getColumnIndex("data5")));
                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, cursor.getString(cursor.getColumnIndex("data6")));

                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, cursor.getString(cursor.getColumnIndex("data7")));
                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, cursor.getString(cursor.getColumnIndex("data8")));
                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, cursor.getString(cursor.getColumnIndex("data9")));

                                    builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, cursor.getString(cursor.getColumnIndex("data10")));
                                    ops.add(builder.build());
                                    break;
                                }
                                // A row with mimetype 3 becomes an event row. data1 to data3
                                // become the start date, type and label, and data14 and data15 are
                                // copied unchanged.
                                case 3: {

                                    builder = ContentProviderOperation
                                            .newInsert(ContactsContract.Data.CONTENT_URI);
                                    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
                                    builder.withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

                                    builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, cursor.getString(cursor.getColumnIndex("data1")));
                                    builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, cursor.getString(cursor.getColumnIndex("data2")));
                                    builder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, cursor.getString(cursor.getColumnIndex("data3")));
                                    builder.withValue(ContactsContract.Data.DATA14, cursor.getString(cursor.getColumnIndex("data14")));
                                    builder.withValue(ContactsContract.Data.DATA15, cursor.getString(cursor.getColumnIndex("data15")));

                                    ops.add(builder.build());
                                    break;
                                }
                                // A row with mimetype 4 becomes an organization row, always typed
                                // TYPE_WORK, with the company from data1.
                                case 4: {
                                    builder = ContentProviderOperation
                                            .newInsert(ContactsContract.Data.CONTENT_URI);
                                    builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
                                    builder.withValue(
                                            ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                                            .withValue(ContactsContract.Data.DATA2,
                                                    ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                                            .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, cursor.getString(cursor.getColumnIndex("data1")));
                                    // Title and department are written only when non-null, so a
                                    // missing value leaves the column unset instead of writing
                                    // null.
                                    if(cursor.getString(cursor.getColumnIndex("data4")) != null){
                                        builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, cursor.getString(cursor.getColumnIndex("data4")));
                                    }
                                    if(cursor.getString(cursor.getColumnIndex("data5")) != null){
                                        builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, cursor.getString(cursor.getColumnIndex("data5")));
                                    }
                                    ops.add(builder.build());
                                    break;
                                }
                                // Rows with any other mimetype, including 6, add nothing in this
                                // pass. Mimetype 6 image rows are read after the raw contact id is
                                // known.
                                default: {
                                    break;
                                }
                            }
            } while (cursor.moveToNext());
            }


            // Runs one batch for the whole contact. The raw contact id is the last path segment of
            // the result URI that contains the RawContacts content URI. Data row results carry
            // Data URIs, so only the raw contact insert matches.
            if(ops.size() > 0){
                try {
                    CLog.d("create rawid and insert details except presence, batch size is " + ops.size(), TAG);
                    ContentProviderResult[] results = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                    CLog.d("finish some batch, " + results.length, TAG);
                    for (int i = 0; i < results.length; i++) {
                        if (results[i].uri.toString().contains(ContactsContract.RawContacts.CONTENT_URI.toString())) {
                            rawId = results[i].uri.getLastPathSegment();
                        }
                    }

                    // The status message is recorded against the raw contact id found in the
                    // results.
                    ContactQueryHelper.insertStatusmessage(mContext, rawId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } finally {
                    // The list is cleared whether or not the batch succeeded.
                    ops.clear();
                }
            }

            // The cursor is rewound for a second pass only when a raw contact id exists. Image
            // entries need that id as their owner.
            if(!TextUtils.isEmpty(rawId)){
                if (cursor.moveToFirst()) {
                    do {
                        int mimetype = cursor.getInt(cursor.getColumnIndex("mimetype"));
                        switch (mimetype) {
                            // A row with mimetype 6 is one profile image: data1 is the URL and
                            // data3 is its number. Each becomes an ImageMetaInfo for the new raw
                            // contact, to be downloaded by the caller.
                            case 6: {
                                int imgNo = cursor.getInt(cursor.getColumnIndex("data3"));
                                String imgUrl = cursor.getString(cursor.getColumnIndex("data1"));
                                if(imageUrl != null){
                                    ImageMetaInfo defaultEntry = new ImageMetaInfo(rawId, imgNo, imgUrl);
                                    imageUrl.addImageMeta(defaultEntry);
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }

            // Closed here on every path that reaches the end of the account branch. The early
            // returns above close it themselves or never received one.
            cursor.close();

            CLog.d("insertCoreAppsContactForDuplicateNumber end from SDK", TAG);
        } else {
            // Without a CoreApps account nothing is read or written, and null is returned.
            CLog.e("saveContactRawContact() accout not registered", ActionLocalContactChanged.class.getSimpleName());
            imageUrl = null;
        }
        return imageUrl;
    }

    /**
     * Syncs a list of profiles into CoreApps raw contacts and returns the images to download, or
     * null when no CoreApps account exists. An entry without a device unique id (DUID) is skipped.
     * A DELETE entry removes its contact. An UPDATE entry only posts a number-change notification.
     * A WITHDRAW entry is blanked and then synced like any other. A new contact gets a raw contact
     * insert whose index in ops its data rows back-reference. An existing contact gets inserts
     * against its explicit raw id, or delta updates. Operations are flushed once they pass 250 and
     * again at the end. Presence and image metadata follow.
     */
    public ImageMetaList insertCoreAppsContact(ArrayList<ProfileDetails> contacts) {
        final AccountManager manager = AccountManager.get(mContext);
        final Account[] accounts = manager.getAccountsByType("com.samsung.android.coreapps");
        if (accounts.length > 0) {
            final String accountName = accounts[0].name;

            final ArrayList<ContentProviderOperation> ops =
                    new ArrayList<ContentProviderOperation>();
            int backRefIndex = 0;

            // duids maps the ops index of each pending raw contact insert to its DUID, so
            // results[index] gives the new raw id after a batch. rawIDs maps each DUID, as a long,
            // to its raw id for both existing and new contacts. duidList catches a DUID repeated
            // within one call.
            LongSparseArray<String> duids = new LongSparseArray<String>();
            LongSparseArray<String> rawIDs = new LongSparseArray<String>();
            ArrayList<Long> duidList = new ArrayList<Long>();
            ArrayList<ContentProviderOperation> newOps = new ArrayList<ContentProviderOperation>();

            // Filled only in the last loop, from rawIDs. An entry whose raw id never became known
            // contributes no images.
            ImageMetaList imageUrl = new ImageMetaList();

            CLog.e("insertCoreAppsContact start from SDK", TAG);
            ContentProviderOperation.Builder builder = null;

            for (ProfileDetails entry : contacts) {
                boolean isAlready = false;
                boolean contactUpdated = false;
                // Entries without a DUID fall to the else branch at the end of the loop and only
                // log.
                if (entry.getDeviceUniqueId() != null) {
                    String alreadyRawID = ContactQueryHelper.getCoreAppsContactRawIdByDUID(mContext, entry.getDeviceUniqueId());

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // A digits-only MSISDN gets a leading '+' written back into the caller's
                    // entry, e.g. "821012345678" becomes "+821012345678". An MSISDN that already
                    // starts with '+' fails isDigitsOnly and is not prefixed twice. The presence
                    // loop later uses the changed value.
                    if(TextUtils.isEmpty(entry.getMsisdn()) || !TextUtils.isDigitsOnly(entry.getMsisdn())) {
                        CLog.e("entry.getMsisdn() is null. Duid is " + entry.getDeviceUniqueId(), TAG);
                    } else {
                        entry.setMsisdn("+" + entry.getMsisdn());
                        String msg = entry.getDeviceUniqueId()+";" + NumberUtils.encodeNumber(entry.getMsisdn()) + ";" + alreadyRawID + ";" +
                                entry.getServiceId()+";" + CPref.getDuid();
                        CLog.d(msg, TAG);
                    }
                    // DELETE removes the raw contact found by DUID and skips every other step. The
                    // entry also never reaches rawIDs, so no images are queued for it.
                    if (TextUtils.equals(entry.getTy(), ContactAgent.SetContactType.DELETE.getValue())) {
                        CLog.d(entry.getDeviceUniqueId()+";" + entry.getMsisdn()+" is D", TAG);
                        ContactQueryHelper.deleteCoreAppsContact(mContext, alreadyRawID, entry.getMsisdn());
                        continue;
                    } else if (TextUtils.equals(entry.getTy(), ContactAgent.SetContactType.WITHDRAW.getValue())) {
                        CLog.d(entry.getDeviceUniqueId()+";" + entry.getMsisdn()+";"+ entry.getServiceId()+" is W", TAG);
                        entry.setAddressList(new ArrayList<AddressDetails>());
                        entry.setEventList(new ArrayList<EventDetails>());
                        entry.setMailList(new ArrayList<EmailDetails>());
                        entry.setImage("");
                        entry.setOrganization(new OrganizationDetails("", "", ""));
                        entry.setStatus("");
                    } else if (TextUtils.equals(entry.getTy(), ContactAgent.SetContactType.UPDATE.getValue())) {
                        CLog.d(entry.getDeviceUniqueId()+";" + entry.getMsisdn()+";", TAG);
                        makeNotificationForSaveContact(entry);
                        continue;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // No contact holds this DUID yet. Any CoreApps contact that still holds the
                    // same MSISDN is deleted first, so the number does not end up on two CoreApps
                    // contacts.
                    if (TextUtils.isEmpty(alreadyRawID)) {
                        String alreadyRawIdSameMSISDN = ContactQueryHelper.getCoreAppsContactRawIdByMSISDN(mContext, entry.getMsisdn());

                        if (!TextUtils.isEmpty(alreadyRawIdSameMSISDN)) {
                            ContactQueryHelper.deleteCoreAppsContact(mContext, alreadyRawIdSameMSISDN, entry.getMsisdn());
                            CLog.e("Delete Before CoreApps Account Contact", TAG);
                        }
                        // Taken before the raw contact insert is added, so it is that insert's
                        // index. Example: with 7 operations already queued, the insert sits at 7,
                        // every data row below back-references 7, and duids gets 7 mapped to this
                        // DUID.
                        backRefIndex = ops.size();

                        // Parses the DUID as a long. A DUID already handled in this call skips the
                        // entry, so one batch never creates two raw contacts for the same device.
                        if (duidList.contains(Long.parseLong(entry.getDeviceUniqueId()))) {
                            CLog.e("There is already duid", TAG);
                            continue;
                        } else {
                            duids.put(backRefIndex, entry.getDeviceUniqueId());
                            duidList.add(Long.parseLong(entry.getDeviceUniqueId()));
                            ops.add(ContentProviderOperation
                                    .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
                                            "com.samsung.android.coreapps")
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                                    .withValue(ContactsContract.RawContacts.SYNC4, entry.getStatus())
                                    .withYieldAllowed(true)
                                    .build());
                        }
                    } else {
                        // Existing contact: later rows target alreadyRawID directly, and the id is
                        // recorded now because no batch result will supply it.
                        isAlready = true;
                        rawIDs.put(Long.parseLong(entry.getDeviceUniqueId()), alreadyRawID);
                    }


                    // The DUID is non-null inside this branch, so this block runs for every entry
                    // that reaches it.
                    if (entry.getServiceId() >= 0 || entry.getDeviceUniqueId() != null) {
                        if (isAlready) {
                            // An existing contact without an easysignup row gets one inserted
                            // against its raw id. If the row exists, its DATA2 service id is read
                            // and the row is rewritten only when that id differs from the entry's.
                            if (!ContactQueryHelper.isDataAvailable(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE, "vnd.sec.cursor.item/samsung_easysignup", null, null)) {
                                builder = getDefaultBuilder(null, alreadyRawID, -1, entry);
                                ops.add(builder.build());
                            } else {
                                String sid = null;
                                Cursor cCursor = null;
                                try {
                                    cCursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA2},
                                            ContactsContract.Data.MIMETYPE + "=?"
                                                    + " AND " + ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[]{"vnd.sec.cursor.item/samsung_easysignup", alreadyRawID}, null);
                                    if (cCursor != null && cCursor.getCount() > 0) {
                                        cCursor.moveToFirst();
                                        sid = cCursor.getString(0);
                                    }
                                } catch (Exception e) {
                                    CLog.e(e, TAG);
                                } finally {
                                    if (cCursor != null) {
                                        cCursor.close();
                                    }
                                }

                                if(Integer.parseInt(sid) != entry.getServiceId()) {
                                    builder = ContentProviderOperation
                                            .newUpdate(ContactsContract.Data.CONTENT_URI);
                                    builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                            + ContactsContract.Data.MIMETYPE + " = ?", new String[]{alreadyRawID,
                                            "vnd.sec.cursor.item/samsung_easysignup"});

                                    // Reuses the update builder: getDefaultBuilder sees a non-null
                                    // builder, adds no raw contact id, and sets MSISDN, service id
                                    // and DUID on the selected row.
                                    builder = getDefaultBuilder(builder, null, -1, entry);
                                    ops.add(builder.build());
                                }
                            }
                        } else {
                            // New contact: the easysignup row back-references the raw contact
                            // insert at backRefIndex.
                            builder = getDefaultBuilder(null, null, backRefIndex, entry);
                            ops.add(builder.build());
                        }
                    }


                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Phone and name depend on a local contact with this normalized number.
                    // Without one, the phone and name rows are not written.
                    if(!TextUtils.isEmpty(entry.getMsisdn())) {
                        PhoneData phoneData = ContactQueryHelper.getPhoneDataBynormalizedNumber(mContext, entry.getMsisdn());
                        if(phoneData.getPhone() != null && phoneData.getType() != null) {

                            // The phone row is inserted only for a new contact. An existing
                            // CoreApps contact keeps the phone row it was created with.
                            if(!isAlready){
                                CLog.d("phone number is "  + phoneData.getPhone() + " and type is " + phoneData.getType(), TAG);
                                builder = getPhoneBuilder(null, backRefIndex, phoneData);
                                ops.add(builder.build());
                            }

                            // The local display name is stored on the entry, because
                            // getNameBuilder and the delta update read the name from there.
                            String rawContactId = ContactQueryHelper.getRawContactIdByNormallizedNumber(mContext, entry.getMsisdn());
                            final String displayName = ContactQueryHelper.displayNameByRawContactId(mContext, rawContactId);
                            entry.setName(displayName);

                            if (isAlready) {
                                if (!ContactQueryHelper.isDataAvailable(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, null, null)) {
                                    builder = getNameBuilder(alreadyRawID, -1, entry);
                                    ops.add(builder.build());
                                } else {
                                    // An existing name row is handed to
                                    // ContactQueryHelper.updateDeltaInformaion together with the
                                    // shared ops list and builder. The same pattern repeats below
                                    // for events, addresses, emails and organization.
                                    ContactQueryHelper.updateDeltaInformaion(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE,
                                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                            entry, builder, ops);
                                }
                            } else {
                                builder = getNameBuilder(null, backRefIndex, entry);
                                ops.add(builder.build());
                            }

                            if(TextUtils.isEmpty(displayName)) {
                                CLog.d("entry.getName()is null", TAG);
                            }
                        } else {
                            CLog.d("phone number is "  + phoneData.getPhone() + " and type is " + phoneData.getType(), TAG);
                            // Without local phone data the phone and name rows are left out and the other rows are still written
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Only events whose type string equals TYPE_BIRTHDAY are inserted, here and
                    // for new contacts. An existing contact that already has event rows goes to
                    // the delta update instead. A null list only logs.
                    if (entry.getEventList() != null) {
                        if (isAlready) {
                            if (!ContactQueryHelper.isDataAvailable(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, null, null)) {
                                for (EventDetails event : entry.getEventList()) {
                                    if (TextUtils.equals(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY), event.getType())) {
                                        builder = getEventBuilder(alreadyRawID, -1, event);
                                        ops.add(builder.build());
                                    }
                                }
                            } else {
                                ContactQueryHelper.updateDeltaInformaion(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, entry, builder, ops);
                            }
                        } else {
                            for (EventDetails event : entry.getEventList()) {
                                if (TextUtils.equals(String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY), event.getType())) {
                                    builder = getEventBuilder(null, backRefIndex, event);
                                    ops.add(builder.build());
                                }
                            }
                        }

                    } else {
                        CLog.d("entry.getEvent()is null", TAG);
                    }

                    // Every address in the list is inserted when the contact has no postal rows
                    // yet. Otherwise the delta update handles them.
                    if (entry.getAddressList() != null) {
                        if (isAlready) {
                            if (!ContactQueryHelper.isDataAvailable(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, null, null)) {
                                for (AddressDetails addr : entry.getAddressList()) {
                                    builder = getAddressBuilder(alreadyRawID, -1, addr);
                                    ops.add(builder.build());
                                }
                            } else {
                                ContactQueryHelper.updateDeltaInformaion(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, entry, builder, ops);
                            }
                        } else {
                            for (AddressDetails addr : entry.getAddressList()) {
                                builder = getAddressBuilder(null, backRefIndex, addr);
                                ops.add(builder.build());
                            }
                        }
                    } else {
                        CLog.d("entry.getAddress()is null", TAG);
                    }


                    // Same rule for email: insert all when none exist, otherwise delta update.
                    if (entry.getMailList() != null) {
                        if (isAlready) {
                            if (!ContactQueryHelper.isDataAvailable(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, null, null)) {
                                for (EmailDetails mail : entry.getMailList()) {
                                    builder = getEmailBuilder(alreadyRawID, -1, mail);
                                    ops.add(builder.build());
                                }
                            } else {
                                ContactQueryHelper.updateDeltaInformaion(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, entry, builder, ops);
                            }
                        } else {
                            for (EmailDetails mail : entry.getMailList()) {
                                builder = getEmailBuilder(null, backRefIndex, mail);
                                ops.add(builder.build());
                            }
                        }
                    } else {
                        CLog.d("entry.getMail()is null", TAG);
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // For an existing contact, only an organization row typed TYPE_WORK counts as
                    // present, matching the type getOrgarnizationBuilder writes.
                    if (entry.getOrganization() != null) {
                        if(isAlready){
                            if(!ContactQueryHelper.isDataAvailable(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, ContactsContract.Data.DATA2, String.valueOf(ContactsContract.CommonDataKinds.Organization.TYPE_WORK))) {
                                builder = getOrgarnizationBuilder(alreadyRawID, -1, entry);
                                ops.add(builder.build());
                            } else {
                                ContactQueryHelper.updateDeltaInformaion(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, entry, builder, ops);
                            }
                        } else {
                            builder = getOrgarnizationBuilder(null, backRefIndex, entry);
                            ops.add(builder.build());
                        }
                    } else {
                        CLog.d("entry.getOrganization()is null", TAG);
                    }



                    // Status is compared only for existing contacts. New ones already received it
                    // in SYNC4 at insert time.
                    if(entry.getStatus() != null && isAlready) {
                        Cursor cCursor = null;
                        try {
                            cCursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts.SYNC4},
                                    ContactsContract.RawContacts._ID + "=? ", new String[]{alreadyRawID}, null);

                            String statusmessage = null;
                            String entry_statusmessage = entry.getStatus();

                            // An empty incoming status counts as null, so "" against a stored null
                            // is no change. "" against a stored "hello" is a change and clears
                            // SYNC4.
                            if(TextUtils.equals(entry.getStatus(), "")){
                                entry_statusmessage = null;
                            }

                            if (cCursor != null && cCursor.getCount() > 0) {
                                cCursor.moveToFirst();
                                statusmessage = cCursor.getString(0);
                            }

                            if(!TextUtils.equals(entry_statusmessage, statusmessage)){
                                CLog.d("statusmessage()is update", TAG);
                                Uri uriWithAccount = ContactsContract.RawContacts.CONTENT_URI.buildUpon().build();
                                // The update URI carries the account name and type as query
                                // parameters, and the selection narrows it to this raw contact.
                                builder = ContentProviderOperation.newUpdate(uriWithAccount.buildUpon().appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, ContactAccountManager.getAccountName(mContext)).build().buildUpon().appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.samsung.android.coreapps").build());
                                builder.withSelection(ContactsContract.RawContacts._ID + " = ? ", new String[]{alreadyRawID});
                                builder.withValue(ContactsContract.RawContacts.SYNC4, TextUtils.isEmpty(entry.getStatus()) ? null : entry.getStatus());
                                ops.add(builder.build());
                                ContactQueryHelper.updateStatusmessage(mContext, alreadyRawID, entry.getStatus());
                                // A status change marks the contact as updated unless the entry is
                                // a withdrawal.
                                if(!TextUtils.equals(entry.getTy(), "W")){
                                    contactUpdated = true;
                                }
                            }

                        } catch (Exception e) {
                            CLog.e(e, TAG);
                        } finally {
                            if (cCursor != null) {
                                cCursor.close();
                            }
                        }
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Only existing contacts whose status did not change go through the image
                    // check, so contactUpdated can become true only for existing contacts.
                    // imageSize counts the non-empty images in the list, or 1 when only the single
                    // image is set. Example: a list with 3 entries, 2 of them non-empty, gives
                    // imageSize 2. If the provider holds 1 image, 2 > 1 marks the contact updated.
                    if(isAlready && !contactUpdated) {
                        if(!TextUtils.equals(entry.getTy(), "W")) {
                            int imageSize = 0;

                            if(!TextUtils.equals(entry.getImage(), "") && entry.getImage() != null){
                                if(entry.getImageList() != null) {
                                    for (ImageDetails profileImageInfo : entry.getImageList()) {
                                        if(!TextUtils.isEmpty(profileImageInfo.getImage())) {
                                            imageSize++;
                                        }
                                    }
                                } else {
                                    imageSize++;
                                }
                            }

                            int imageCount = ContactQueryHelper.getContactImageCount(mContext, alreadyRawID);

                            CLog.d("***** imageSize = " + imageSize + "    imageCount = " + imageCount, TAG);

                            // The contact is also marked when every image was removed while some
                            // are still stored. Otherwise the single image is compared with the
                            // URL returned for image 1 of this DUID.
                            if((imageSize == 0 && imageCount > 0) || imageSize > imageCount){
                                    contactUpdated = true;
                            } else {
                                String representativImageUrl = EnhancedProfileWrapper.getProfileImageUrl(entry.getDeviceUniqueId(), 1);
                                if(!TextUtils.equals(entry.getImage(), representativImageUrl)){
                                    contactUpdated = true;
                                }
                            }
                        }
                    }

                    // Sets sec_recently to 1 on every raw contact of the aggregate that contains
                    // this one, selected by contact id. Nothing is written when the contact id
                    // lookup returns null.
                    if(contactUpdated){
                        String contactId = ContactQueryHelper.getContactId(mContext, alreadyRawID);
                        if(contactId != null) {
                            builder = ContentProviderOperation
                                    .newUpdate(ContactsContract.RawContacts.CONTENT_URI);
                            builder.withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ? ", new String[]{contactId});
                            builder.withValue(CONTACT_SEC_RECENTLY, 1);
                            ops.add(builder.build());
                        }
                    }

                    CLog.d("image update", TAG);
                    // An empty image string, as set by WITHDRAW, deletes the contact's photo rows.
                    // A null image leaves them alone.
                    if(isAlready && TextUtils.equals(entry.getImage(), "")){
                        if(ContactQueryHelper.isDataAvailable(mContext, alreadyRawID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, null)){
                            CLog.e("entry.getImage() is empty" + entry.getImage(), TAG);
                            builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
                            builder.withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
                                            + ContactsContract.Data.MIMETYPE + " = ? ",
                                    new String[] {alreadyRawID, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE});
                            ops.add(builder.build());
                        }
                    }


                    // Flushes once more than 250 operations are queued. The check comes after a
                    // whole entry, so a raw contact insert and the data rows that back-reference
                    // it always go in the same batch. After the flush, ops is empty and the next
                    // backRefIndex restarts at 0.
                    if(ops.size() > 0 && ops.size() > 250){
                        try {
                            CLog.d("create rawid and insert details except presence, batch size is " + ops.size(), TAG);
                            ContentProviderResult[] results = mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                            CLog.d("finish some batch, " + ops.size(), TAG);
                            for(int i = 0; i < duids.size(); i++){
                                long key = duids.keyAt(i);
                                String duid = duids.get(key);
                                // The key is the index of the raw contact insert in this batch.
                                // Its result URI's last segment is the new raw id stored for the
                                // DUID, and a status message is recorded for it.
                                rawIDs.put(Long.parseLong(duid), results[(int)key].uri.getLastPathSegment());
                                ContactQueryHelper.insertStatusmessage(mContext,  results[(int)key].uri.getLastPathSegment());
                            }
                            duids.clear();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        } finally {
                            duids.clear();
                            ops.clear();
                        }
                    }
                } else {
                    CLog.e("entry.getDeviceUniqueId() is null", TAG);
                }
            }

            // Flushes what remains after the loop, mapping new raw ids the same way as the
            // mid-loop flush.
            if(ops.size() > 0){
                try {
                    CLog.d("create rawid and insert details except presence, batch size is " + ops.size(), TAG);
                    ContentProviderResult[] results =  mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

                    CLog.d("finish some batch, " + ops.size(), TAG);
                    for(int i = 0; i < duids.size(); i++){
                        long key = duids.keyAt(i);
                        String duid = duids.get(key);
                        rawIDs.put(Long.parseLong(duid), results[(int)key].uri.getLastPathSegment());
                        ContactQueryHelper.insertStatusmessage(mContext, results[(int)key].uri.getLastPathSegment());
                    }
                    duids.clear();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                } finally {
                    ops.clear();
                }
            }

            // Presence is written only when the enhanced profile API version is 1. ops was cleared
            // by the final flush, so it now holds only presence deletions. Empty presence queues a
            // delete. Other values become StatusUpdates rows with a custom protocol. A non-numeric
            // presence throws NumberFormatException, which is logged, and the entry is skipped.
            if (SDKInterface.getEnhancedProfileApiVersion() == 1) {
                final ArrayList<ContentValues> presences =
                        new ArrayList<ContentValues>();

                for (ProfileDetails contact : contacts) {
                    if (contact.getPresence() != null) {
                        try {
                            if (TextUtils.isEmpty(contact.getPresence())) {
                                ops.add(ContactQueryHelper.deletePresence(contact.getMsisdn()));
                            } else {
                                ContentValues values = new ContentValues();
                                values.put(ContactsContract.StatusUpdates.IM_HANDLE, contact.getMsisdn());
                                values.put(ContactsContract.StatusUpdates.PROTOCOL, -1);
                                values.put(ContactsContract.StatusUpdates.CUSTOM_PROTOCOL, "com.samsung.android.coreapps");
                                values.put(ContactsContract.StatusUpdates.PRESENCE, Integer.parseInt(contact.getPresence()));
                                presences.add(values);
                            }

                            // Applies the deletions once more than 250 are queued. The finally
                            // block clears under the same condition, so a failed apply still drops
                            // those operations.
                            if (ops.size() > 0 && ops.size() > 250) {
                                CLog.i("insert presence data, batch size is " + ops.size(), TAG);
                                mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                                        ops);
                                CLog.i("finish some batch, " + ops.size(), TAG);
                            }

                            // Bulk-inserts presence rows once more than 250 pile up, mirroring the
                            // deletion batching.
                            if (presences.size() > 0 && presences.size() > 250) {
                                CLog.i("insert presence data, bulk size is " + presences.size(), TAG);
                                ContentValues[] presenceData = new ContentValues[presences.size()];
                                mContext.getContentResolver().bulkInsert(ContactsContract.StatusUpdates.CONTENT_URI,
                                        presences.toArray(presenceData));
                                CLog.i("finish some bulk, " + presences.size(), TAG);
                            }
                        } catch (OperationApplicationException e) {
                            CLog.e(e, TAG);
                        } catch (RemoteException e) {
                            CLog.e(e, TAG);
                        } catch (NumberFormatException e) {
                            CLog.e(e, TAG);
                        } finally {
                            if (ops.size() > 0 && ops.size() > 250) {
                                ops.clear();
                            }

                            if (presences.size() > 0 && presences.size() > 250) {
                                presences.clear();
                            }
                        }
                    }
                }

                // Applies any remaining deletions. Failures are only logged.
                try {
                    if (ops.size() > 0) {
                        CLog.i("insert presence data, batch size is " + ops.size(), TAG);
                        mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY,
                                ops);
                        CLog.i("finish some batch, " + ops.size(), TAG);
                    }
                } catch (RemoteException e) {
                    CLog.e(e, TAG);
                } catch (OperationApplicationException e) {
                    CLog.e(e, TAG);
                }

                // Inserts the remaining presence rows in one bulk call.
                if (presences.size() > 0) {
                    CLog.i("insert presence data, bulk size is " + presences.size(), TAG);
                    ContentValues[] presenceData = new ContentValues[presences.size()];
                    mContext.getContentResolver().bulkInsert(ContactsContract.StatusUpdates.CONTENT_URI,
                            presences.toArray(presenceData));
                    CLog.i("finish some bulk, " + presences.size(), TAG);
                }
            }

            // Builds the download list from rawIDs, so it covers existing contacts and new
            // contacts whose batch succeeded. The main image always becomes number 1. Listed
            // images with a number above 1 are added when non-empty. Any listed image with an
            // empty URL deletes the stored extra photo of that number. Example: list [(2,"b"),
            // (3,"")] yields (raw,1,image) and (raw,2,"b") and deletes photo 3.
            for(ProfileDetails entry : contacts){
                if(!TextUtils.isEmpty(entry.getImage()) && entry.getDeviceUniqueId() != null) {
                    String raw = rawIDs.get(Long.parseLong(entry.getDeviceUniqueId()),
                            null);
                    if (!TextUtils.isEmpty(raw)) {
                        ImageMetaInfo defaultEntry = new ImageMetaInfo(raw, 1, entry.getImage());
                        imageUrl.addImageMeta(defaultEntry);

                        if(entry.getImageList() != null && !entry.getImageList().isEmpty()){
                                for (ImageDetails profileImageInfo : entry.getImageList()) {
                                    if (profileImageInfo.getNumber() > 1) {
                                        if (!TextUtils.isEmpty(profileImageInfo.getImage())) {
                                            ImageMetaInfo entryList = new ImageMetaInfo(raw, profileImageInfo.getNumber(), profileImageInfo.getImage());
                                            imageUrl.addImageMeta(entryList);
                                       }
                                    }

                                    if (TextUtils.isEmpty(profileImageInfo.getImage())) {
                                        int deleted_row = ContactQueryHelper.deleteExtraProfilePhoto(mContext,
                                                raw, profileImageInfo.getNumber());
                                        CLog.i("ContactResponseEntry deleted_row = " + deleted_row, TAG);
                                    }
                                }
                          }
                    }
                }
            }

            CLog.e("insertCoreAppsContact end from SDK", TAG);

            return imageUrl;
        } else {
            CLog.e("saveContactRawContact() accout not registered",
                    ActionLocalContactChanged.class.getSimpleName());
            return null;
        }
    }

    /**
     * Sets raw contact id, easysignup mimetype, MSISDN, service id and DUID. A null builder gets a
     * new insert. alreadyRawID sets the id directly. A backRefIndex other than -1 back-references
     * an operation in the same batch. The update path passes neither, because its selection
     * already picks the row.
     */
    private ContentProviderOperation.Builder getDefaultBuilder(ContentProviderOperation.Builder builder, String alreadyRawID, int backRefIndex, ProfileDetails entry){
        if(builder == null){
            builder = ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI);
        }
        if (builder != null) {
            if(alreadyRawID != null) builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, alreadyRawID);

            if(backRefIndex != -1) builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
            builder.withValue(ContactsContract.Data.MIMETYPE, "vnd.sec.cursor.item/samsung_easysignup");
            builder.withValue(ContactsContract.Data.DATA1, entry.getMsisdn());
            builder.withValue(ContactsContract.Data.DATA2, entry.getServiceId());
            builder.withValue(ContactsContract.Data.DATA4, entry.getDeviceUniqueId());
        }
        return builder;
    }

    /**
     * Tags the phone row with SYNC1 set to the CoreApps account type. The raw contact comes from
     * alreadyRawID or, when backRefIndex is not -1, from a back-reference.
     */
    private ContentProviderOperation.Builder getPhoneBuilder(String alreadyRawID, int backRefIndex, PhoneData phoneData){
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        if(alreadyRawID != null) builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, alreadyRawID);

        if(backRefIndex != -1) builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneData.getPhone());
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneData.getType());
        builder.withValue(ContactsContract.Data.SYNC1, "com.samsung.android.coreapps");
        return builder;
    }

    /**
     * Writes the display name the caller already stored on the entry.
     */
    private ContentProviderOperation.Builder getNameBuilder(String alreadyRawID, int backRefIndex, ProfileDetails entry){
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        if(alreadyRawID != null) builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, alreadyRawID);

        if(backRefIndex != -1) builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
        builder.withValue(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, entry.getName());
        return builder;
    }

    /**
     * Copies the event's date, type, label and its DATA14 and DATA15 values as given.
     */
    private ContentProviderOperation.Builder getEventBuilder(String alreadyRawID, int backRefIndex, EventDetails event){
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        if(alreadyRawID != null) builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, alreadyRawID);
        if(backRefIndex != -1) builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

        builder.withValue(ContactsContract.CommonDataKinds.Event.START_DATE, event.getDate());
        builder.withValue(ContactsContract.CommonDataKinds.Event.TYPE, event.getType());
        builder.withValue(ContactsContract.CommonDataKinds.Event.LABEL, event.getLabel());
        builder.withValue(ContactsContract.Data.DATA14, event.getData14());
        builder.withValue(ContactsContract.Data.DATA15, event.getData15());
        return builder;
    }

    /**
     * Puts the address fields in the same columns the duplicate-number path fills from cursor
     * data1 to data10.
     */
    private ContentProviderOperation.Builder getAddressBuilder(String alreadyRawID, int backRefIndex, AddressDetails addr){
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI).withValue(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
        if(alreadyRawID != null) builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, alreadyRawID);

        if(backRefIndex != -1) builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, addr.getData1());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addr.getType());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.LABEL, addr.getLabel());

        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, addr.getStreet());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POBOX, addr.getPoBox());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD, addr.getData6());

        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, addr.getCity());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, addr.getRegion());
        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, addr.getPostCode());

        builder.withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, addr.getCountry());
        return builder;
    }

    /**
     * Copies the email address, type and label.
     */
    private ContentProviderOperation.Builder getEmailBuilder(String alreadyRawID, int backRefIndex, EmailDetails mail){
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        if(alreadyRawID != null) builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, alreadyRawID);

        if(backRefIndex != -1) builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
        builder.withValue(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

        builder.withValue(ContactsContract.CommonDataKinds.Email.DATA, mail.getAddress());
        builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE, mail.getType());
        builder.withValue(ContactsContract.CommonDataKinds.Email.LABEL, mail.getLabel());
        return builder;
    }

    /**
     * Requires a non-null organization, which the caller checks first. The row is always typed
     * TYPE_WORK, and title and department are written only when non-null. A WITHDRAW entry's ("",
     * "", "") organization writes an empty company, title and department.
     */
    private ContentProviderOperation.Builder getOrgarnizationBuilder(String alreadyRawID, int backRefIndex, ProfileDetails entry){
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newInsert(ContactsContract.Data.CONTENT_URI);
        if(alreadyRawID != null) builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, alreadyRawID);

        if(backRefIndex != -1) builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, backRefIndex);
        builder.withValue(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.Data.DATA2,
                        ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, entry.getOrganization().getCompany());

        if(entry.getOrganization().getPosition() != null){
            builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE,  entry.getOrganization().getPosition());
        }
        if(entry.getOrganization().getDepartment() != null){
            builder.withValue(ContactsContract.CommonDataKinds.Organization.DEPARTMENT, entry.getOrganization().getDepartment());
        }
        return builder;
    }

    /**
     * Passes the entry's old number, MSISDN, name and image URL to the overload below.
     */
    private void makeNotificationForSaveContact(ProfileDetails entry) {
        makeNotificationForSaveContact(entry.getOld(), entry.getMsisdn(), entry.getName(), entry.getImage());
    }

    /**
     * Posts a notification that a contact's number changed from old to msisdn. Nothing is posted
     * when old is empty or when both numbers are equal ignoring case. Example: old "821011112222"
     * becomes "+821011112222". That differs from "+821033334444", so a notification is posted.
     */
    private void makeNotificationForSaveContact(String old, String msisdn, String name, String image) {
        if (TextUtils.isEmpty(old)) {
            return;
        }

        // The old number comes from the server digits-only, as the MSISDN does; both get a leading '+'.
        String oldMsisdn = TextUtils.isDigitsOnly(old) ? "+" + old : old;
        String newMsisdn = msisdn;

        CLog.d("oldMsisdn : " + oldMsisdn,TAG);
        CLog.d("newMsisdn : " + newMsisdn,TAG);

        if (oldMsisdn.equalsIgnoreCase(newMsisdn)) {
            return;
        }

        Bitmap noti_bitmap = null;
        String displayName = null;
        String imgPath = null;

        // The old number decides where the name and photo come from. With no CoreApps contact for
        // it, they come from the entry. Otherwise they come from the existing contact.
        String rawId = ContactQueryHelper.getCoreAppsContactRawIdByMSISDN(mContext, oldMsisdn);

        if (rawId == null) {
            CLog.e("rawId is null", TAG);

            // The entry's name may be null, which falls back to the profile_sharing string below.
            displayName = name;

            if (!TextUtils.isEmpty(image)) {
                byte[] result;
                result = EnhancedProfileWrapper.downLoadProfileImage(image);
                if (result != null) {
                    // Requires newMsisdn to have at least four characters. The downloaded image is
                    // saved under its last four characters as image number 1, and that path is
                    // passed to the notification's activity.
                    int strLength = newMsisdn.length();
                    imgPath = ImageFileManager.saveUserProfileImage(mContext, newMsisdn.substring(strLength - 4, strLength), 1, result);
                    CLog.e("imgPath = " + imgPath, TAG);
                    // The same downloaded bytes are decoded for the large icon. When decoding
                    // fails, the notification has no large icon.
                    noti_bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                    if (noti_bitmap != null) {
                        CLog.d("photo is not null", TAG);
                        noti_bitmap = cropCircle(noti_bitmap);
                    }
                }
            }
        } else {
            // The display name and photo come from the existing contact. The contact id must parse
            // as a long to build the photo URI.
            displayName = ContactQueryHelper.getDisplayNameByRawId(mContext, rawId);
            String contactId = ContactQueryHelper.getCoreAppsContactIdIdByRawId(mContext, rawId);

            ContentResolver cr = mContext.getContentResolver();
            Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(cr, contentUri);
            Bitmap photo = BitmapFactory.decodeStream(inputStream);
            if (photo != null) {
                // Scales the photo to twice its width and height before cropping, e.g. 96x96
                // becomes 192x192.
                photo = ThumbnailUtils.extractThumbnail(photo, photo.getWidth() * 2, photo.getHeight() * 2);
                CLog.d("photo is not null", TAG);
                noti_bitmap = cropCircle(photo);
            }
        }

        if (displayName == null) {
            displayName = mContext.getString(R.string.profile_sharing);
        }

        int stringlength = newMsisdn.length();
        // The last four characters must be digits. They become both the notification id and the
        // PendingIntent request code. Example: "+821033334444" gives 4444, so a later change that
        // ends in the same four digits replaces this notification.
        int notificationId = Integer.parseInt(newMsisdn.substring(stringlength - 4, stringlength));
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The extras give NotificationViewForSave both numbers, the name, the image URL with
        // number 1, and the saved image path, which is null unless an image was downloaded.
        Intent notificationIntent = new Intent(mContext, NotificationViewForSave.class);
        notificationIntent.putExtra("oldMsisdn", oldMsisdn);
        notificationIntent.putExtra("newMsisdn", newMsisdn);
        notificationIntent.putExtra("displayName", displayName);
        notificationIntent.putExtra("imgUrl", image);
        notificationIntent.putExtra("imageNo", 1);
        notificationIntent.putExtra("imagePath", imgPath);
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT replaces its extras when the same id is posted again.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the body and pressing the action button open the same PendingIntent. The button
        // label is upper-cased with Locale.ENGLISH so the result does not depend on the device
        // locale. setAutoCancel removes the notification once it is tapped.
        Notification notification = null;

        // The message resource is formatted with the old number first and the new number second.
        String noti_msg = String.format(mContext.getString(R.string.noti_phonenumberchange_desc), oldMsisdn, newMsisdn);
        notification = new Notification.Builder(mContext)
                .setContentTitle(displayName)
                .setStyle(new Notification.BigTextStyle().bigText(noti_msg))
                .setSmallIcon(R.drawable.contacts_quickpanel_profileshare_ic)
                .setLargeIcon(noti_bitmap).setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .addAction(
                        0,
                        mContext.getString(R.string.noti_phonenumberchange_button).toUpperCase(
                                Locale.ENGLISH), pendingIntent).build();

        notificationManager.notify(notificationId,
                notification);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size. An opaque circle is drawn first, then the
     * source is drawn with SRC_IN, so only pixels inside the circle survive and the rest stay
     * transparent. The center and radius use only the width. Example: a 200x300 bitmap keeps a
     * circle of radius 100 centered at (100,100), and the bottom 100 rows end up fully
     * transparent.
     */
    public Bitmap cropCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so the area outside the circle has alpha 0 after
        // the SRC_IN draw.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getWidth() / 2, bitmap.getWidth() / 2, paint);
        // SRC_IN draws the source only where the destination already has alpha, which is inside
        // the circle painted just before.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
