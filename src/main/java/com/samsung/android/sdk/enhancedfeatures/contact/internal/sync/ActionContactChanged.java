/*
 * Turns contact differences into provider operations in two separate flows. As a ContactComparator
 * reports inserted, deleted and changed contacts, the instance queues agent operations in agentCPO
 * and sends them together through applyBatch. Delete and change also notify the listener and
 * remove the mirrored core-apps raw contact unless another contact still holds that number. The
 * static insertCoreAppsContact turns server ContactResponse entries into inserts, updates and
 * deletes on sync_raw_contacts and sync_data, flushes them in batches, then records profile image
 * info. The static context is assigned only in the constructor, so insertCoreAppsContact relies on
 * an instance having been created first.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.PrivacyConstants;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.LocalContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.db.CAgentProvider;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.ImageFileManager;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.ssf.contact.io.AddressInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.EmailInfo;
import com.samsung.android.sdk.ssf.contact.io.EventInfo;
import com.samsung.android.sdk.ssf.contact.io.ImageInfo;
import com.samsung.android.sdk.ssf.contact.io.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

public class ActionContactChanged implements ContactComparator.ContactChangeAction {

    /**
     * Static, so each new instance overwrites it; the static insertCoreAppsContact reads whichever
     * value was set last.
     */
    private static Context mContext;
    /**
     * Operations queued by the comparator callbacks in arrival order; applyBatch sends them, and
     * the list is not cleared afterwards.
     */
    private ArrayList<CustomCPO> agentCPO;
    private final static String TAG = ActionContactChanged.class.getSimpleName();
    /**
     * Written only through setStarredChanged and read only by ifOrNotUploadFavorites.
     */
    private boolean isStarredChanged;
    /**
     * Optional; when null, deleteCoreAppsContactIfCan skips both notifications but still does the
     * core-apps cleanup.
     */
    public LocalContactSyncListener mSyncListener;

    public void setSyncListener(LocalContactSyncListener syncListener) {
        this.mSyncListener = syncListener;
    }

    public ActionContactChanged() {
        agentCPO = new ArrayList<>();
        mContext = CommonApplication.getContext();
        isStarredChanged = false;
    }

    /**
     * Builds the insert from the contact-side cursor alone; unlike onDeleted and onChanged, no
     * core-apps cleanup runs here.
     */
    @Override
    public void onInserted(Cursor cCursor, Cursor aCursor) {

        agentCPO.add(AgentQueryHelper.insertContact(cCursor));

    }

    @Override
    public void onDeleted(Cursor cCursor, Cursor aCursor) {
        // The number passed to the cleanup comes from the agent-side row, read from the column
        // named conatct_number.
        agentCPO.add(AgentQueryHelper.deleteContact(aCursor));
        deleteCoreAppsContactIfCan(aCursor.getString(aCursor.getColumnIndex("conatct_number")));
    }

    @Override
    public void onChanged(Cursor cCursor, Cursor aCursor) {
        // A change also runs the core-apps cleanup, using the number held in the agent-side row.
        agentCPO.add(AgentQueryHelper.updateContact(cCursor, aCursor));
        deleteCoreAppsContactIfCan(aCursor.getString(aCursor.getColumnIndex("conatct_number")));
    }

    /**
     * Returns true whenever no exception is thrown, including when nothing was queued; provider
     * failures propagate to the caller as RemoteException or OperationApplicationException.
     */
    public boolean applyBatch() throws RemoteException, OperationApplicationException {
        if (agentCPO.size() > 0) {
            new CAgentProvider(mContext).applyBatch(agentCPO);
        }
        return true;
    }

    /**
     * Always reports a deletion to the listener first. If some contact still has this MSISDN, the
     * listener also gets a duplicate-number insert and the core-apps contact is kept. Otherwise
     * the core-apps raw contact found by that number is deleted, and an empty raw id means there
     * is nothing to delete.
     */
    private void deleteCoreAppsContactIfCan(String msisdn){

        if(mSyncListener!=null){
            ProfileDetails data = new ProfileDetails();
            data.setMsisdn(msisdn);
            mSyncListener.onDeleteContact(data);
        }

        if(ContactQueryHelper.canFindContactByMSISDN(mContext, msisdn)){

            if(mSyncListener!=null){
                ProfileDetails data = new ProfileDetails();
                data.setMsisdn(msisdn);
                mSyncListener.onInsertContactForDuplicateNumber(data);
            }

            CLog.d("deleteCoreAppsContactIfCan() can find "+msisdn+", so should not delete coreapps contact",TAG);
        } else {
            String rawID = AgentQueryHelper.getCoreAppsContactRawIdByMSISDN(mContext,msisdn);
            CLog.d("deleteCoreAppsContactIfCan() "+msisdn+" CoreApps contact's raw id is "+rawID,TAG);
            if (!TextUtils.isEmpty(rawID)) {
                AgentQueryHelper.deleteCoreAppsContact(mContext, rawID,msisdn);//delete raw contacts
            }
        }
    }

    /**
     * Synchronized on the class, so calls run one at a time. Each entry either creates a new raw
     * contact, whose data rows point to it by back reference, or updates the raw contact found by
     * its DUID. The sync flag enables the delete and withdraw types. After all batches are
     * applied, a second pass stores image info for each DUID that has a raw id.
     */
    public static synchronized ImageMetaList insertCoreAppsContact(List<ContactResponse> contacts, boolean sync) {

        ArrayList<CustomCPO> ops = new ArrayList<>();
        // Index in ops of the current entry's raw contact insert; that entry's sync_data inserts
        // use it as contact_id.
        int backRef = 0;
        // Maps each pending raw insert's ops index to its DUID, so ids returned by a batch can be
        // matched back; it is cleared on flush because ops, and thus the indexes, restart at zero.
        LongSparseArray<String> batchDUIDs = new LongSparseArray<>();
        // DUID as a number mapped to core-apps raw id: existing contacts are added at once, and
        // new ones once their batch succeeds; the image pass reads it.
        LongSparseArray<String> normalDUIDs = new LongSparseArray<>();
        // DUIDs queued for insert during this call, never cleared, so a repeated DUID is skipped
        // instead of creating a second raw contact.
        ArrayList<Long> insertedDuidList = new ArrayList<>();
        ImageMetaList imgSyncMetaList = new ImageMetaList();
        for (ContactResponse entry : contacts) {
            boolean isDUIDAvailable = false;

            String coreAppsRawId = AgentQueryHelper.getCoreAppsContactRawIdByDUID(mContext,entry.getDeviceuniqueId());
            // A new entry with no MSISDN gets its id rebuilt from the first six digits of its
            // DUID; see updateContactsId.
            if (TextUtils.isEmpty(coreAppsRawId) && TextUtils.isEmpty(entry.getMsisdn())){
                entry.setId(updateContactsId(entry.getId(), entry.getDeviceuniqueId()));
            }

            // Digit-only numbers gain a leading plus, so 12345 becomes +12345; a number that
            // already starts with a plus fails isDigitsOnly and is left unchanged.
            if (!TextUtils.isEmpty(entry.getMsisdn()) && TextUtils.isDigitsOnly(entry.getMsisdn())) {
                entry.setMsisdn("+" + entry.getMsisdn());
            }

            CLog.d(entry.getDeviceuniqueId() + ";" + entry.getMsisdn() + ";" + coreAppsRawId, TAG);

            // Delete and withdraw types are honoured only when sync is true; otherwise such
            // entries are written like any other.
            if (sync) {
                if (TextUtils.equals(entry.getTy(), Constant.SetContactType.DELETE.getValue())) {
                    CLog.d(entry.getDeviceuniqueId() + ";" + entry.getMsisdn() + " is D", TAG);
                    // A delete entry removes the core-apps contact directly, outside the batch,
                    // and queues nothing.
                    AgentQueryHelper.deleteCoreAppsContact(mContext, coreAppsRawId, entry.getMsisdn());
                    continue;

                } else if (TextUtils.equals(entry.getTy(), Constant.SetContactType.WITHDRAW.getValue())) {
                    CLog.d(entry.getDeviceuniqueId() + ";" + entry.getMsisdn() + ";" + entry.getServiceId() + " is W", TAG);
                    // A withdrawn entry is blanked rather than removed. Its empty lists clear
                    // existing event, address and email rows with no replacement, the empty image
                    // removes photos of an existing contact, and organization, status and URL are
                    // overwritten with empty values.
                    entry.setAddreses(new ArrayList<AddressInfo>());
                    entry.setEvents(new ArrayList<EventInfo>());
                    entry.setMails(new ArrayList<EmailInfo>());
                    entry.setImage("");
                    entry.setOrganization(new OrganizationInfo("", "", ""));
                    entry.setStatus("");
                    entry.setUrl("");
                    entry.setDevice_idx("");
                }
            }

            if (!TextUtils.isEmpty(entry.getMsisdn())) {
                // Entries whose number is not in the local contacts table are skipped before any
                // operation is queued; entries with no number go on.
                if (!AgentQueryHelper.contactExist(mContext, entry.getMsisdn())) {
                    CLog.d(" PhoneNumber : " + entry.getMsisdn() + " Not Exist in contacts table.", TAG);
                    continue;
                }
            }

            if (TextUtils.isEmpty(coreAppsRawId)) {
                //CoreAppsRawId is not exist, call insert
                backRef = ops.size();
                // backRef now equals the index the raw insert will take: with 12 operations
                // already queued, the insert lands at 12 and this entry's data rows reference 12.
                // DUIDs must be numeric, because parseLong throws otherwise and ends the whole
                // call.
                if(insertedDuidList.contains(Long.parseLong(entry.getDeviceuniqueId()))){
                    CLog.e("There is already duid",TAG);
                    continue;
                } else {
                    batchDUIDs.put(backRef, entry.getDeviceuniqueId());
                    insertedDuidList.add(Long.parseLong(entry.getDeviceuniqueId()));
                }

                // Allow an empty phone number so that the raw id is still created
                String msisdn = entry.getMsisdn();
                if (msisdn == null) {
                    msisdn = "";
                }

                ops.add(CustomCPO.newInsert("sync_raw_contacts")
                        .withValue("raw_contact_number", msisdn)
                        .withValue("raw_contact_duid", entry.getDeviceuniqueId())
                        .build());
            } else {
                // Existing contact: the operations below target coreAppsRawId directly, and the
                // DUID maps straight to it for the image pass.
                isDUIDAvailable = true;
                normalDUIDs.put(Long.parseLong(entry.getDeviceuniqueId()), coreAppsRawId);
            }

            //ServiceID
            if (entry.getServiceId() >= 0 || entry.getDeviceuniqueId() != null) {
                // Both branches above parse the DUID, so it is non-null by now and this mimetype 0
                // row is written for every entry that reaches here.
                CustomCPO.Builder builder;

                if (isDUIDAvailable) {
                    // For an existing contact the mimetype 0 row is updated in place when one
                    // exists and inserted otherwise.
                    if (AgentQueryHelper.isDataAvailable(mContext, coreAppsRawId, "mimetype", 0, null, null) == false) {
                        builder = CustomCPO.newInsert("sync_data");
                        builder.withValue("contact_id", coreAppsRawId);
                    } else {
                        builder = CustomCPO.newUpdate("sync_data");
                        builder.withSelection("contact_id = ? AND mimetype = ?",
                                new String[]{coreAppsRawId, String.valueOf(0)});
                    }
                } else {
                    // A new contact's row links to its raw insert by back reference, which is
                    // resolved when the batch is applied.
                    builder = CustomCPO.newInsert("sync_data")
                            .withValueBackReference("contact_id", backRef);
                }

                builder.withValue("mimetype", 0);
                // Columns of the mimetype 0 row: number, service id, status, DUID, name, device
                // index and type. The optional ones are set only when non-null or non-zero, so an
                // update leaves those columns as they were.
                builder.withValue("data1", entry.getMsisdn());
                builder.withValue("data2", entry.getServiceId());

                if (entry.getStatus() != null) {
                    builder.withValue("data3", entry.getStatus());
                }

                if (entry.getType() != 0) {
                    builder.withValue("data10", entry.getType());
                }

                if (entry.getDeviceuniqueId() != null) {
                    builder.withValue("data4", entry.getDeviceuniqueId());
                }

                if (entry.getName() != null) {
                    builder.withValue("data5", entry.getName());
                }

                if (entry.getDevice_idx() != null) {
                    builder.withValue("data6", entry.getDevice_idx());
                }

                ops.add(builder.build());
            }

            //Contact Type
            if (entry.getType() != 0 && isDUIDAvailable) {
                // Queued after the row write above, so for an existing contact this update is the
                // last to set type.
                CustomCPO.Builder builder = CustomCPO.newUpdate("sync_data");
                builder.withSelection("contact_id = ? AND mimetype = ?",
                        new String[]{coreAppsRawId, String.valueOf(0)});
                builder.withValue("data10", entry.getType());
                ops.add(builder.build());
            }


            //Name
            if (entry.getName() != null && isDUIDAvailable) {
                CustomCPO.Builder builder = CustomCPO.newUpdate("sync_data");
                builder.withSelection("contact_id = ? AND mimetype = ?",
                        new String[]{coreAppsRawId, String.valueOf(0)});
                // Applied after the row write, so for an existing contact an empty name ends up
                // stored as null rather than empty.
                builder.withValue("data5", TextUtils.isEmpty(entry.getName())? null : entry.getName());
                ops.add(builder.build());
            }

            //Event
            if (entry.getEvents() != null) {
                if (isDUIDAvailable) {
                    // Existing contacts lose all event rows first and the listed events are then
                    // reinserted, so the list replaces rather than merges, and an empty list
                    // clears them.
                    ops.add(AgentQueryHelper.buildDataOpForDelete(coreAppsRawId,
                            "mimetype", 3));
                }

                for (EventInfo event : entry.getEvents()) {
                    // Only events whose type string is "3" are stored; other events in the list
                    // are dropped.
                    if (TextUtils.equals(String.valueOf(3), event.getType())) {

                        CustomCPO.Builder builder;

                        if (!isDUIDAvailable) {
                            builder = CustomCPO.newInsert("sync_data")
                                    .withValueBackReference("contact_id", backRef)
                                    .withValue("mimetype", 3);
                        } else {
                            builder = CustomCPO.newInsert("sync_data")
                                    .withValue("contact_id", coreAppsRawId)
                                    .withValue("mimetype", 3);
                        }

                        builder.withValue("data1", event.getDate());
                        builder.withValue("data2", event.getType());
                        builder.withValue("data3", event.getLabel());
                        builder.withValue("data14", event.getD14());
                        builder.withValue("data15", event.getD15());
                        ops.add(builder.build());
                    }
                }
            } else {
                CLog.i("entry.getEvent()is null", TAG);
            }

            //Address
            if (entry.getAddresses() != null) {
                // Addresses follow the same delete-then-reinsert rule as events, but every listed
                // address is stored, with no type filter.
                if (isDUIDAvailable) {
                    ops.add(AgentQueryHelper.buildDataOpForDelete(coreAppsRawId,
                            "mimetype", 2));
                }

                for (AddressInfo addr : entry.getAddresses()) {

                    CustomCPO.Builder builder;

                    if (!isDUIDAvailable) {
                        builder = CustomCPO.newInsert("sync_data")
                                .withValueBackReference("contact_id", backRef)
                                .withValue("mimetype", 2);
                    } else {
                        builder = CustomCPO.newInsert("sync_data")
                                .withValue("contact_id", coreAppsRawId)
                                .withValue("mimetype", 2);
                    }

                    builder.withValue("data1", addr.getD1());
                    builder.withValue("data2", addr.getType());
                    builder.withValue("data3", addr.getLabel());
                    builder.withValue("data4", addr.getStreet());
                    builder.withValue("data5", addr.getPoBox());
                    builder.withValue("data6", addr.getD6());
                    builder.withValue("data7", addr.getCity());
                    builder.withValue("data8", addr.getRegion());
                    builder.withValue("data9", addr.getPostCode());
                    builder.withValue("data10", addr.getCountry());

                    ops.add(builder.build());
                }
            } else {
                CLog.i("entry.getEvent()is null", TAG);
            }

            //Email
            if (entry.getMails() != null) {
                // Emails likewise replace all existing email rows of an existing contact, and an
                // empty list clears them.
                if (isDUIDAvailable) {
                    ops.add(AgentQueryHelper.buildDataOpForDelete(coreAppsRawId,
                            "mimetype", 1));
                }

                for (EmailInfo mail : entry.getMails()) {

                    CustomCPO.Builder builder;

                    if (!isDUIDAvailable) {
                        builder = CustomCPO.newInsert("sync_data")
                                .withValueBackReference("contact_id", backRef)
                                .withValue("mimetype", 1);
                    } else {
                        builder = CustomCPO.newInsert("sync_data")
                                .withValue("contact_id", coreAppsRawId)
                                .withValue("mimetype", 1);
                    }

                    builder.withValue("data1", mail.getAddress());
                    builder.withValue("data2", mail.getType());
                    builder.withValue("data3", mail.getLabel());
                    ops.add(builder.build());
                }
            } else {
                CLog.i("entry.getMail()is null", TAG);
            }

            //Organization
            if (entry.getOrganization() != null) {
                CustomCPO.Builder builder;

                if (isDUIDAvailable) {

                    // The lookup requires data2 equal to 1, but the update below selects on
                    // contact id and mimetype 4 only, so it matches every organization row of the
                    // contact.
                    if (AgentQueryHelper.isDataAvailable(mContext, coreAppsRawId, "mimetype", 4, "data2", String.valueOf(1)) == false) {
                        builder = CustomCPO.newInsert("sync_data");
                        builder.withValue("contact_id", coreAppsRawId);
                    } else {
                        builder = CustomCPO.newUpdate("sync_data");
                        builder.withSelection("contact_id = ? AND mimetype = ?",
                                new String[]{coreAppsRawId, String.valueOf(4)});
                    }
                } else {
                    builder = CustomCPO.newInsert("sync_data");
                    builder.withValueBackReference("contact_id", backRef);
                }

                // data2 is fixed at 1 for the written row; position and department are set only
                // when non-null.
                builder.withValue("mimetype", 4)
                        .withValue("data2", 1)
                        .withValue("data1", entry.getOrganization().getCompany());

                if (entry.getOrganization().getPosition() != null) {
                    builder.withValue("data4", entry.getOrganization().getPosition());
                }

                if (entry.getOrganization().getDepartment() != null) {
                    builder.withValue("data5", entry.getOrganization().getDepartment());
                }
                ops.add(builder.build());
            } else {
                CLog.i("entry.getOrganization()is null", TAG);
            }

            //URL
            if (entry.getUrl() != null) {
                CustomCPO.Builder builder;

                if (isDUIDAvailable) {

                    // The URL row follows the same insert-or-update rule with mimetype 7; an empty
                    // string is stored as is.
                    if (AgentQueryHelper.isDataAvailable(mContext, coreAppsRawId, "mimetype", 7, null, null) == false) {
                        builder = CustomCPO.newInsert("sync_data");
                        builder.withValue("contact_id", coreAppsRawId);
                    } else {
                        builder = CustomCPO.newUpdate("sync_data");
                        builder.withSelection("contact_id = ? AND mimetype = ?",
                                new String[]{coreAppsRawId, String.valueOf(7)});
                    }
                } else {
                    builder = CustomCPO.newInsert("sync_data");
                    builder.withValueBackReference("contact_id", backRef);
                }

                ops.add(builder.withValue("mimetype", 7)
                        .withValue("data1", entry.getUrl())
                        .build());
            }


            //Status message
            if (entry.getStatus() != null && isDUIDAvailable) {
                CustomCPO.Builder builder = CustomCPO.newUpdate("sync_data");
                builder.withSelection("contact_id = ? AND mimetype = ?",
                        new String[]{coreAppsRawId, String.valueOf(0)});
                // Queued after the row write, so for an existing contact an empty status ends up
                // stored as null.
                builder.withValue("data3", TextUtils.isEmpty(entry.getStatus())? null : entry.getStatus());
                ops.add(builder.build());
            }
            // PROFILE Thumnail
            if (isDUIDAvailable && (entry.getImage() != null||entry.getImgs() != null)) {

                // Photo removal only applies to existing contacts. An empty main image deletes
                // every mimetype 6 row of the contact and this contact's image files.
                if (TextUtils.equals(entry.getImage(), "")) { // thumnail can be empty to remove the profile photo.
                    CustomCPO.Builder builder2 = CustomCPO.newDelete("sync_data");
                    builder2.withSelection("contact_id = ? AND mimetype = ?", new String[]{coreAppsRawId, String.valueOf(6)});
                    ops.add(builder2.build());
                    ImageFileManager.deleteUserProfile(mContext, coreAppsRawId);
                }

                if (entry.getImgs() != null) {                                                  //image id can be empty to remove specific image.
                    for (ImageInfo imageInfo : entry.getImgs()) {
                        // An image with an empty string deletes only the mimetype 6 row whose
                        // data3 equals that image's number, plus that image's file; non-empty
                        // images are stored later, in the image pass.
                        if (TextUtils.equals(imageInfo.getImage(), "")) {
                            CustomCPO.Builder builder3 = CustomCPO.newDelete("sync_data");
                            builder3.withSelection("contact_id = ? AND mimetype = ? AND data3 = ?",
                                    new String[]{coreAppsRawId, String.valueOf(6), String.valueOf(imageInfo.getNo())});
                            ops.add(builder3.build());
                            ImageFileManager.deleteUserProfile(mContext, coreAppsRawId, imageInfo.getNo());
                        }
                    }
                }

            }

            // Flushes once more than 250 operations are queued. The check runs only after a whole
            // entry, so an entry's back references stay within one batch. backRefRes holds one
            // result per operation index: a raw insert at index 12 for DUID 77 maps 77 to
            // backRefRes[12]. On failure the error is logged and the pending new DUIDs get no raw
            // id.
            if (ops.size() > 0 && ops.size() > 250) {
                try {
                    CLog.i("create rawid and insert details except presence, batch size is " + ops.size(), TAG);
                    long[] backRefRes = new CAgentProvider(mContext).applyBatchWithBackReference(ops);
                    CLog.i("finish some batch, " + ops.size(), TAG);
                    for (int i = 0; i < batchDUIDs.size(); i++) {
                        long backRefId = batchDUIDs.keyAt(i);
                        String DUID = batchDUIDs.get(backRefId);
                        normalDUIDs.put(Long.parseLong(DUID), String.valueOf(backRefRes[(int) backRefId]));
                    }
                    batchDUIDs.clear();
                } catch (Exception e) {
                    CLog.e(e, TAG);
                } finally {
                    batchDUIDs.clear();
                    ops.clear();
                }
            }
        }
        // Final flush of whatever stayed at or below the threshold, using the same mapping of new
        // raw ids.
        if (ops.size() > 0) {
            try {
                CLog.i("create rawid and insert details except presence, batch size is " + ops.size(), TAG);
                long[] backRefRes = new CAgentProvider(mContext).applyBatchWithBackReference(ops);
                CLog.i("finish some batch, " + ops.size(), TAG);
                for (int i = 0; i < batchDUIDs.size(); i++) {
                    long backRefId = batchDUIDs.keyAt(i);
                    String DUID = batchDUIDs.get(backRefId);
                    normalDUIDs.put(Long.parseLong(DUID), String.valueOf(backRefRes[(int) backRefId]));
                }
                batchDUIDs.clear();
            } catch (Exception e) {
                CLog.e(e, TAG);
            } finally {
                ops.clear();
            }
        }
        // Runs only after every batch, so new contacts have their ids by now. Images are recorded
        // only for DUIDs with a raw id, so entries skipped above or lost in a failed batch get
        // none. The main image is stored under number 1, and extra images under their own numbers.
        for (ContactResponse contact : contacts) {
            if (!TextUtils.isEmpty(contact.getImage())) {
                String coreAppsRawID = normalDUIDs.get(Long.parseLong(contact.getDeviceuniqueId()), null);
                if (!TextUtils.isEmpty(coreAppsRawID))
                {
                    AgentQueryHelper.insertProfileImageInfo(mContext, coreAppsRawID, 1, contact.getImage());
                }
            }
            if (contact.getImgs() != null && contact.getImgs().size() > 0) {
                String coreAppsRawID = normalDUIDs.get(Long.parseLong(contact.getDeviceuniqueId()), null);
                if (!TextUtils.isEmpty(coreAppsRawID))
                {
                    for(ImageInfo imageInfo : contact.getImgs())
                    {
                        AgentQueryHelper.insertProfileImageInfo(mContext, coreAppsRawID, imageInfo.getNo(), imageInfo.getImage());
                    }
                }
            }
        }

        // The returned list comes from a provider query on the context, not from the entries
        // passed in.
        return AgentQueryHelper.getImageInfoList(mContext);
    }

    /**
     * True only when the starred flag is set, getServiceStatus for 0 returns 1, and privacy is set
     * to favorites; a missing package counts as false.
     */
    public boolean ifOrNotUploadFavorites() {
        try {
            return isStarredChanged && EasySignUpInterface.getServiceStatus(mContext, 0) == 1 &&
                    CPref.getPrivacySettings() == PrivacyConstants.PRIVACY_FAVORITES;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    public void setStarredChanged(boolean isChanged){
        isStarredChanged=isChanged;
    }

    /**
     * Returns the integer value of the DUID's first six characters as the new id, so DUID
     * 0012345678 gives "1234". When id is non-null the DUID is still parsed, so it must be
     * non-null, at least six long and numeric there, or this throws. With both null, null is
     * returned.
     */
    private static String updateContactsId(String id, String duid) {
        if (id != null || duid != null) {
            int deviceId = Integer.parseInt(duid.substring(0, 6));
            id = Integer.toString(deviceId);
        }
        return id;
    }
}
