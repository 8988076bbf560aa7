/*
 * Runs one contact sync pass on the calling thread, and provides helper steps for profile and
 * privacy uploads. onPerformSync first checks the shared client. It then acts on boolean flags in
 * the extras bundle in a fixed order: revise core-app contacts from a JSON user list, clear local
 * agent tables, then upload the changed parts of the Me profile. The result is a
 * ContactSyncResponse with code 0 on success, -1 when the client check fails, and -2 when the
 * upload fails or a step throws. Privacy uploads compare the wanted privacy setting with the last
 * uploaded one. Revised contacts are passed to an optional local sync listener.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.PrivacyConstants;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.ContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.LocalContactSyncListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.LocalContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileDetails;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.Constant;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaInfo;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.DownloadImageTransaction;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.ToastMsgManager;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.Utils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.datainterface.ContactType;
import com.samsung.android.sdk.ssf.contact.ProfileManager;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactResponse;
import com.samsung.android.sdk.ssf.contact.io.CoreAppUserData;
import com.samsung.android.sdk.ssf.contact.io.CoreAppUserList;
import com.samsung.android.sdk.ssf.contact.io.PrivacyRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ProfileInfo;
import com.samsung.android.sdk.ssf.contact.server.ContactException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ContactSyncAdapter {

    private static final String TAG = ContactSyncAdapter.class.getSimpleName();
    protected Context mContext;
    /**
     * Shared by onPerformSync and uploadMeProfile: uploadMeProfile writes its outcome here, and
     * onPerformSync reads it back to choose the response code.
     */
    protected boolean isSuccess = false;
    /**
     * Stays null until setSyncListener receives a LocalContactSyncListener; while it is null,
     * revised contacts are reported to no one.
     */
    protected LocalContactSyncListener mSyncListener;

    public ContactSyncAdapter(final Context context) {
        mContext = context;
    }

    public void setSyncListener(ContactSyncListener listener) {
        // Only the local variant is kept; any other ContactSyncListener, including null, leaves
        // the previously stored listener in place.
        if(listener instanceof LocalContactSyncListener){
            mSyncListener = (LocalContactSyncListener) listener;
        }

    }

    /**
     * Runs the actions requested in the extras and reports the result.
     */
    public ContactSyncResponse onPerformSync(Bundle extras) {

        CLog.i("onPerformSync - entered",TAG);

        ContactSyncResponse syncResponse;

        // If the client check throws, no flag in the extras is acted on: the bundle is marked with
        // extra_exit_sync and code -1 is returned.
        try {
           CommonApplication.getSsfClient(null).validateInstance();
        } catch (Exception e){
            CLog.e("Failed to get ESU auth info from esu provider",TAG);
            extras.putBoolean("extra_exit_sync", true);
            syncResponse = new ContactSyncResponse(-1, "Service not registered");
            return syncResponse;
        }

        try {
            // Revision runs before the service-off step, so when both flags are set, revision
            // happens first and the clearing follows in the same pass.
            if (extras.getBoolean("extra_action_revise_contact", false)) {
                CLog.d("Constant.EXTRA_ACTION_REVISE_CONTACT", TAG);
                reviseContact(extras);
            }

            AgentQueryHelper.printCoreAppsContacts(mContext);

            if (extras.getBoolean("extra_action_service_off", false)) {
                AgentQueryHelper.clearProfileTable(mContext);
                AgentQueryHelper.clearSyncDataTable(mContext);
                AgentQueryHelper.clearSyncRawTable(mContext);
                CLog.d("Constant.EXTRA_ACTION_SERVICE_OFF", TAG);
                CPref.setStatusMessage(null);
            }


            // Without the upload flag the pass reports code 0 even if no other flag was set. With
            // it, the code follows uploadMeProfile, which also returns true when there is nothing
            // to upload.
            if (extras.getBoolean("extra_action_upload_profile_on", false)) {
                CLog.d("Constant.EXTRA_ACTION_SERVICE_ON", TAG);
                isSuccess = uploadMeProfile();
                if (isSuccess) {
                    syncResponse = new ContactSyncResponse(0, "Upload Profile Success");
                } else {
                    syncResponse = new ContactSyncResponse(-2, "Upload Profile Fail");
                }
            } else {
                syncResponse = new ContactSyncResponse(0, "Sync Success");
            }

        } catch (Exception e) {
            // Any exception from the revise, clear or upload steps ends the pass with code -2 and
            // the exception text as the message, and marks the bundle with extra_exit_sync.
            extras.putBoolean("extra_exit_sync", true);
            CLog.e(e, TAG);
            syncResponse = new ContactSyncResponse(-2, e.toString());
        }
        return syncResponse;
    }

    protected void  downloadContactImage(ArrayList<ImageMetaInfo> imageMetaInfoArrayList,
            ArrayList<ImageMetaInfo> imageMetaApp, DownloadImageListener downloadImageListener){
        // The transaction is started only for a non-empty list; a null or empty list is only
        // logged, and no listener callback is made from here.
        if (imageMetaInfoArrayList != null && imageMetaInfoArrayList.size() > 0
                ) {
            DownloadImageTransaction downloadImageTransaction = new DownloadImageTransaction(
                    mContext, 0, imageMetaInfoArrayList, imageMetaApp, downloadImageListener);
            downloadImageTransaction.start();
        } else {
            CLog.i("downloadContactImage totalList: " + imageMetaInfoArrayList, TAG);
        }
    }

    /**
     * Uploads the parts of the "Me" profile that have changed locally to the server.
     * @throws android.os.RemoteException
     * @throws android.content.OperationApplicationException
     */
    protected boolean uploadMeProfile() throws RemoteException, OperationApplicationException {
        CLog.i("uploadMeProfile - entered",TAG);

        // The same instance is used for the comparison and, after a successful upload, for
        // applyBatch.
        ActionProfileChanged profileAction = new ActionProfileChanged();
        ProfileInfo profile = ProfileComparator.compareProfile(profileAction);
        // A null result, which compareProfile also returns when a cursor cannot be opened, is
        // treated as nothing to upload and counts as success without contacting the server.
        if (profile != null) {
            // The image is cleared before sending, so this call uploads no photo data.
            profile.setImage(null);
            isSuccess = false;
            try {
                // Any of the caught exceptions leaves isSuccess false, which takes the failure
                // branch below and shows the toast.
                isSuccess = ProfileManager.updateProfileInfo(
                        CommonApplication.getSsfClient(null), profile);
            } catch (ContactException | InterruptedException | ExecutionException e) {
            }
            if (isSuccess) {
                // applyBatch runs only after the server accepted the update; on failure it is
                // skipped.
                profileAction.applyBatch();
                CLog.i("uploadMeProfile - SUCCESS",TAG);
            }
            else {
                ToastMsgManager
                        .getInstance()
                        .showToastMsg(0, null,
                                null);
                CLog.i("uploadMeProfile - FAILED", TAG);
            }
            return isSuccess;
        } else {
            CLog.i("No profile diff to upload", TAG);
            return true;
        }

    }

    /**
     * Create a group of all favorite phone number and upload it to server as 'privacy = Favorites"
     * privacy list.
     *
     * @throws android.os.RemoteException
     * @throws android.content.OperationApplicationException
     */
    protected void uploadFavorites() throws RemoteException,
            OperationApplicationException {

        CLog.i("uploadFavorites - entered",TAG);

        ArrayList<ContactRequestInfo> privacyArray = new ArrayList<ContactRequestInfo>();

        // The privacy value is sent as its numeric value converted to a string.
        String strPrivacy = String.valueOf(PrivacyConstants.PRIVACY_FAVORITES.getValue());

        // Firstly get list of favorite phone numbers.
        ArrayList<String> pnArray = ContactQueryHelper
                .getPhonenumbersForFavorites(mContext);

        // With no favorites, an empty list is still uploaded under the Favorites privacy value;
        // the call is not skipped.
        if (pnArray == null || pnArray.size() == 0) {
            CLog.i("Privacy 'Favorites' but list is null",TAG);
            privacyArray = new ArrayList<ContactRequestInfo>();
        } else {
            // Each phone number becomes one ContactRequestInfo carrying only that number; repeated
            // numbers in the query result are sent as they are.
            for (Iterator<String> li = pnArray.iterator(); li.hasNext();) {
                ContactRequestInfo cre = new ContactRequestInfo();
                cre.setPhoneNumber(li.next());
                privacyArray.add(cre);
            }

        }

        PrivacyRequestInfo entry = new PrivacyRequestInfo(strPrivacy,privacyArray);

        boolean isSuccess = false;
        try {
            // Any exception leaves isSuccess false and only the failure log follows.
            isSuccess = ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null),
                    entry);
        } catch (Exception e) {}
        if (isSuccess) {
            CLog.i("uploadMyFavorites - SUCCESS",TAG);
            // setPrivacy is called only on success, so after a failed upload the comparison in
            // syncMePrivacy still finds a difference.
            CPref.setPrivacy(PrivacyConstants.PRIVACY_FAVORITES);
        } else {
            CLog.i("uploadMyFavorites - FAILED", TAG);
        }
    }

    /**
     * Create a group of all selected phone number and upload it to server as "Selected List"
     * privacy list.
     *
     * @throws android.os.RemoteException
     * @throws android.content.OperationApplicationException
     */
    protected void uploadSeletedContact() throws RemoteException,
            OperationApplicationException {

        CLog.i("uploadSeletedContact - entered",TAG);

        ArrayList<ContactRequestInfo> privacyArray = new ArrayList<ContactRequestInfo>();

        String strPrivacy = String.valueOf(PrivacyConstants.PRIVACY_SELECTED.getValue());

        // Firstly get list of selected phone numbers.

        ArrayList<String> pnArray = AgentQueryHelper
                .getPhonenumbersForSelectedList(mContext);

        // Same flow as uploadFavorites, except the numbers come from AgentQueryHelper instead of
        // ContactQueryHelper and success records PRIVACY_SELECTED.
        if (pnArray == null || pnArray.size() == 0) {
            CLog.i("Privacy 'Selected but list is null",TAG);
            privacyArray = new ArrayList<ContactRequestInfo>();
        } else {
            for (Iterator<String> li = pnArray.iterator(); li.hasNext();) {
                ContactRequestInfo cre = new ContactRequestInfo();
                cre.setPhoneNumber(li.next());
                privacyArray.add(cre);
            }

        }

        PrivacyRequestInfo entry = new PrivacyRequestInfo(strPrivacy,privacyArray);

        boolean isSuccess = false;
        try {
            isSuccess = ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null),
                    entry);
        } catch (Exception e) {}
        if (isSuccess) {
            CLog.i("uploadSeletedContact - SUCCESS", TAG);
            CPref.setPrivacy(PrivacyConstants.PRIVACY_SELECTED);
        } else {
            CLog.i("uploadSeletedContact - FAILED", TAG);
        }
    }

    /**
     * Perform sync privacy setting between phone and server.
     *
     * @throws android.os.RemoteException
     * @throws android.content.OperationApplicationException
     */
    protected void syncMePrivacy() throws RemoteException,
            OperationApplicationException, PackageManager.NameNotFoundException {

        CLog.i("syncMePrivacy - entered",TAG);

        // The wanted setting from getPrivacySettings is compared by enum identity with the value
        // stored after the last successful upload; equal values mean nothing is sent.
        if (CPref.getPrivacySettings() == CPref.getPrivacy()) {
            CLog.i("syncMePrivacy - no diff to upload privacy",TAG);
            CLog.i("syncMePrivacy - exit",TAG);
        } else {
            PrivacyConstants privacyContstants = CPref.getPrivacySettings();
            // Favorites and Selected carry a phone-number list and use their own upload methods;
            // any other setting is sent as the privacy value alone.
            if (privacyContstants == PrivacyConstants.PRIVACY_FAVORITES) {
                uploadFavorites();
            } else if (privacyContstants == PrivacyConstants.PRIVACY_SELECTED) {
                uploadSeletedContact();
            } else {

                // This constructor takes only the privacy value, so no phone numbers go with it.
                PrivacyRequestInfo privacyEntry = new PrivacyRequestInfo(
                        String.valueOf(privacyContstants.getValue()));

                boolean isSuccess = false;
                try {
                    isSuccess = ProfileManager.updatePrivacy(CommonApplication.getSsfClient(null),
                            privacyEntry);
                } catch (Exception e) {}
                if (isSuccess) {
                    CLog.i("syncMePrivacy - SUCCESS", TAG);
                    // Storing the new value makes the next call take the no-difference branch.
                    CPref.setPrivacy(privacyContstants);
                } else {
                    CLog.i("syncMePrivacy - FAILED", TAG);
                }
            }
            CLog.i("syncMePrivacy - exit",TAG);
        }
    }

    protected void reviseContact(Bundle extras) {
        new ActionContactChanged();
        Gson gson = new Gson();
        String strUserList = extras.getString("users_list", null);
        // A missing or empty users_list extra ends revision with only a log line, and
        // onPerformSync continues with its other flags.
        if(TextUtils.isEmpty(strUserList)) {
            CLog.e("reviseContact - EXTRA_USERS_LIST is null",TAG);
            return;
        }

        // Gson returns null for input such as the literal JSON null, hence the check; malformed
        // JSON throws instead and is caught by onPerformSync.
        CoreAppUserList userList = gson.fromJson(strUserList, CoreAppUserList.class);
        if(userList == null) {
            CLog.e("reviseContact - userList is null",TAG);
            return;
        }

        List<CoreAppUserData> users = userList.getCoreAppUserData();
        if(users != null && users.size() > 0) {

            List<ContactResponse> list = new ArrayList<>();

            // A user is skipped when it has no duid, when no core-app contact row matches that
            // duid, or when no msisdn is found for it.
            for (CoreAppUserData user : users) {
                if (TextUtils.isEmpty(user.getDuid())) {
                    CLog.e("reviseContact - duid is null", TAG);
                    continue;
                }

                String alreadyRawID = AgentQueryHelper.getCoreAppsContactRawIdByDUID(mContext,
                        user.getDuid());
                if (TextUtils.isEmpty(alreadyRawID)) {
                    CLog.e("reviseContact - no my contact", TAG);
                    continue;
                }

                String msisdn = AgentQueryHelper.getMsisdnByDUID(mContext, user.getDuid());
                if (TextUtils.isEmpty(msisdn)) {
                    CLog.e("reviseContact - msisdn is null", TAG);
                    continue;
                }

                ContactResponse entry = new ContactResponse();
                entry.setDeviceuniqueId(user.getDuid());
                entry.setMsisdn(msisdn);

                // Delete requests need no service check; every other type is treated as a service
                // status change.
                if (TextUtils.equals(user.getType(), ContactType.DELETE.getValue())) {
                    entry.setTy(Constant.SetContactType.DELETE.getValue());
                } else {
                    // Service ids form a bitmask with one bit per service id. Example: current 5
                    // (binary 101) with service id 1 and status 1 gives 5 | 2 = 7, so the entry is
                    // sent with 7. With status 0 it gives 5 & ~2 = 5, equal to current, so the
                    // user is skipped.
                    int currentSids = AgentQueryHelper.getSidsByDUID(mContext, user.getDuid());
                    int changedSids = 0;
                    if (user.getServiceStatus() == 1) {
                        changedSids = currentSids | (1 << user.getServiceID());
                    } else {
                        changedSids = currentSids & ~(1 << user.getServiceID());
                    }
                    if (changedSids == currentSids) {
                        CLog.i("sids is same, just continue", TAG);
                        continue;
                    } else {
                        CLog.i("sids is changed. " + currentSids + "->" + changedSids, TAG);
                        entry.setTy(Constant.SetContactType.SET.getValue());
                        entry.setServiceId(changedSids);
                    }
                }

                list.add(entry);

            }

            // Rows are inserted and the listener notified only when at least one entry passed the
            // checks; the ImageMetaList returned by the listener is not used here.
            if (list != null && list.size() > 0) {
               ActionContactChanged.insertCoreAppsContact(list,false);
               notifyReponseToSyncListener(list);
            }
        } else {
            CLog.e("reviseContact - users is null or size is 0",TAG);
        }
    }

    /**
     * Returns whatever the local listener returns for the converted list, or null when no listener
     * is set.
     */
    protected ImageMetaList notifyReponseToSyncListener(List<ContactResponse> contactResponseList) {
        if(mSyncListener != null){
            ArrayList<ProfileDetails> responseList = contactResponseToProfileData(contactResponseList);
            return mSyncListener.onInsertContact(new LocalContactSyncResponse(responseList));
        }

        return null;
    }

    /**
     * Returns null, not an empty list, for null or empty input, and drops null elements, so the
     * listener can receive a shorter list or a response built from null.
     */
    private ArrayList<ProfileDetails> contactResponseToProfileData(List<ContactResponse> contactResponseList) {
        ArrayList<ProfileDetails> list = null;
        if(contactResponseList != null && contactResponseList.size() > 0) {
            list = new ArrayList<>();
            for(ContactResponse contactResponse: contactResponseList){
                if(contactResponse != null) {
                    ProfileDetails profileDetails = Utils.contactResponseToProfileDetails(contactResponse);
                    list.add(profileDetails);
                }
            }
        }
        return list;
    }

}
