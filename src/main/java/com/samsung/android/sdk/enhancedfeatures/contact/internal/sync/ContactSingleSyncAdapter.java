/*
 * Runs one contact sync pass chosen by boolean flags in a Bundle and returns a
 * ContactSyncResponse. The response code is 0 on success, -1 when the service is not registered or
 * a server read fails, and -2 when an upload fails or an exception is caught. Uploads get a delta
 * of local contacts from ContactComparator and send it as a create (first upload) or an update.
 * Only after the server accepts it is the queued local batch applied and the first-upload flag
 * cleared. Downloads read the server list, store its timestamp, insert the contacts and pass their
 * image metadata to downloadContactImage, while a bad access token is reported through the
 * inherited sync listener.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.sync;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfileErrorCodes;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.listener.DownloadImageListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.ProfileErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.response.ContactSyncResponse;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.sync.data.ImageMetaList;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.transaction.ToastMsgManager;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.contact.ContactsManager;
import com.samsung.android.sdk.ssf.contact.io.ContactReadResponse;
import com.samsung.android.sdk.ssf.contact.io.ContactRequestInfo;
import com.samsung.android.sdk.ssf.contact.io.ContactsListResponse;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.contact.server.ContactServerResultCode;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ContactSingleSyncAdapter extends ContactSyncAdapter {
    private static final String TAG = ContactSingleSyncAdapter.class.getSimpleName();

    /**
     * Passed unchanged into every syncContactList and getContactFromServer call, so images
     * downloaded in any branch are reported to the same caller.
     */
    private DownloadImageListener listener;

    public ContactSingleSyncAdapter(Context context, DownloadImageListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Flags are tested in a fixed priority: recovery, then exit, set, get and agent, and otherwise
     * a full sync. A bundle with both extra_set_contact and extra_get_contact therefore only
     * uploads. Recovery skips super.onPerformSync and always reports code 0, whatever happened
     * inside recoveryAgentDB.
     */
    @Override
    public ContactSyncResponse onPerformSync(Bundle extras) {
        ContactSyncResponse result;
        if (extras.getBoolean("extra_recovery_agent_db", false)) {
            recoveryAgentDB();

            result = new ContactSyncResponse(0, "Success");
        } else {
            // Runs before every non-recovery branch, including the exit branch, and its return
            // value is not used.
            super.onPerformSync(extras);

            // Returns -1 without reading or uploading any contacts.
            if (extras.getBoolean("extra_exit_sync", false)) {
                result = new ContactSyncResponse(-1, "Service not registered");
            } else if (extras.getBoolean("extra_set_contact", false)) {
                try {
                    CLog.i("This device cannot support multi sim", TAG);

                    ActionContactChanged actionContactChanged = new ActionContactChanged();
                    // A false result maps to -2, the same code used for a caught exception, so
                    // callers cannot tell the two apart by code.
                    if (syncContactList(actionContactChanged, this.listener)) {
                        result = new ContactSyncResponse(0, "Set Contact Success");
                    } else {
                        result = new ContactSyncResponse(-2, "Set Contact Fails");
                    }
                } catch (Exception e) {
                    CLog.e(e, TAG);
                    result = new ContactSyncResponse(-2, e.toString());
                } finally {
                    CLog.i("onPerformSync - exited", TAG);
                }
            } else if (extras.getBoolean("extra_get_contact", false)) {
                try {
                    // Neither polling nor service-on is requested here, so this is a plain read of
                    // the server list.
                    if (getContactFromServer(false, false, this.listener)) {
                        CLog.i("Get Contact from server - success getContactFromServer", TAG);

                        result = new ContactSyncResponse(0, "Success");
                    } else {
                        CLog.i("Get Contact from server - error from getContactFromServer", TAG);

                        result = new ContactSyncResponse(-1, "getContact - error from getContactFromServer");
                    }
                } catch (Exception e) {
                    CLog.e(e, TAG);
                    result = new ContactSyncResponse(-2, e.toString());
                } finally {
                    CLog.i("onPerformSync - exited", TAG);
                }
            } else if (extras.getBoolean("extra_is_agent", false)) {
                result = performSyncAgent(extras);
            } else {
                try {
                    CLog.i("This device cannot support multi sim", TAG);

                    ActionContactChanged actionContactChanged = new ActionContactChanged();
                    // In the full sync the upload result is ignored. Only the download decides the
                    // response, so a failed upload followed by a successful read still reports 0.
                    syncContactList(actionContactChanged, this.listener);

                    // The me profile is uploaded only when isContactServiceEnabled returns
                    // non-zero. This happens after the list upload and before the download.
                    if (EnhancedProfile.isContactServiceEnabled(mContext) != 0) {
                        uploadMeProfile();
                    } else {
                        CLog.i("Sync contacts - contact service is off", TAG);
                    }

                    if (getContactFromServer(extras.getBoolean("extra_get_polling", false), false, this.listener)) {

                        result = new ContactSyncResponse(0, "Success");
                    } else {
                        CLog.i("onPerformSync - error from getContactFromServer", TAG);
                        result = new ContactSyncResponse(-1, "onPerformSync - error from getContactFromServer");
                    }
                } catch (Exception e) {
                    CLog.e(e, TAG);
                    result = new ContactSyncResponse(-2, e.toString());
                } finally {
                    CLog.i("onPerformSync - exited", TAG);
                }
            }
        }

        return result;
    }

    /**
     * With extra_get_contact_from_server it downloads, and uploads first only while CPref still
     * marks a first upload. Without that flag it always uploads and never downloads. A failed
     * download returns -1 early, but a failed upload still ends with code 0. Any exception gives
     * -2.
     */
    private ContactSyncResponse performSyncAgent(Bundle extras) {
        ContactSyncResponse result;
        try {
            if (extras.getBoolean("extra_get_contact_from_server", false)) {
                CLog.i("only get changed contacts infos", TAG);

                if (CPref.isFirstUpload()) {
                    CLog.i("onPerformSync - isFirstUpload : true", TAG);
                    // Privacy is synced before the first contact list is created, in both branches
                    // of this method.
                    syncMePrivacy();
                    ActionContactChanged actionContactChanged = new ActionContactChanged();
                    // The inherited sync listener is attached before compareNumber fills the
                    // holder with local changes.
                    actionContactChanged.setSyncListener(mSyncListener);
                    if (syncContactList(actionContactChanged, this.listener)) {
                        // Favorites are uploaded only after the list upload succeeded and the
                        // change holder reports that they should be.
                        if (actionContactChanged.ifOrNotUploadFavorites()) {
                            uploadFavorites();
                        }
                    }
                }
                // extra_action_service_on is forwarded, but getContactFromServer only logs it.
                if (!getContactFromServer(extras.getBoolean("extra_get_polling", false),
                        extras.getBoolean("extra_action_service_on", false), this.listener)) {
                    CLog.i("onPerformSync - error from getContactFromServer", TAG);
                    return new ContactSyncResponse(-1, "onPerformSync - error from getContactFromServer");
                }
            } else {
                CLog.i("Run sync contact lists", TAG);
                if (CPref.isFirstUpload()) {
                    CLog.d("contactSingleSyncAdapter syncMePrivacy();", TAG);
                    syncMePrivacy();
                }
                ActionContactChanged actionContactChanged = new ActionContactChanged();
                actionContactChanged.setSyncListener(mSyncListener);
                if (syncContactList(actionContactChanged, this.listener)) {
                    if (actionContactChanged.ifOrNotUploadFavorites()) {
                        uploadFavorites();
                    }
                }
            }
            result = new ContactSyncResponse(0, "Success");
        } catch (Exception e) {
            CLog.e(e, TAG);
            result = new ContactSyncResponse(-2, e.toString());
        } finally {
            CLog.i("onPerformSync - exited", TAG);
        }

        return result;
    }

    /**
     * Compares local numbers and applies the resulting batch locally without sending the delta to
     * the server, then clears the first-upload flag. A RemoteException or
     * OperationApplicationException is only printed. If one is thrown during comparison or
     * applyBatch, the flag stays set.
     */
    private void recoveryAgentDB() {
        ArrayList<ContactRequestInfo> deltaContacts = null;
        ActionContactChanged actionContactChanged = new ActionContactChanged();
        actionContactChanged.setSyncListener(mSyncListener);
        try {
            deltaContacts =
                    (ArrayList<ContactRequestInfo>) ContactComparator.compareNumber(mContext, actionContactChanged, CPref.isFirstUpload());

            actionContactChanged.applyBatch();
            // Reached only when applyBatch did not throw.
            CPref.setFirstUpload(false);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

        if (deltaContacts != null) {
            CLog.i("Delta Contacts size: " + deltaContacts.size(), TAG);
        }
    }

    /**
     * Returns false only when no HTTP 200 response is available, either because an exception left
     * the response null or because the status was not 200. Before returning false it shows a
     * toast. It returns true otherwise, including when the server list is null. The request always
     * carries timestamp 0.
     */
    private boolean getContactFromServer(boolean isPolling, boolean isServiceOn, DownloadImageListener listener) throws RemoteException, OperationApplicationException {
        if (isPolling) {
            CLog.i("This is polling contact", TAG);
        }

        Long timeStamp = 0L;
        CLog.e("getContactFromServer timeStamp = " + timeStamp + ", isServiceOn = " + isServiceOn, TAG);

        ContactReadResponse response = null;
        try {
            // Each caught exception leaves response null and falls into the failure branch. A bad
            // token is reported here from the exception, and the failure branch checks response
            // for null, so the token is reported once.
            response = ContactsManager.readContactList(CommonApplication.getSsfClient(null), isPolling, timeStamp);
        } catch (ContactException ce) {
            CLog.e("ContactException" + ce.toString(), TAG);
            if (ce.getErrorCode() == ContactServerResultCode.CONTACT_BAD_ACCESS_TOKEN) {
                sendBadAccessTokenErrorResponse();
            }
        } catch (InterruptedException ie) {
            CLog.e("InterruptedException" + ie.toString(), TAG);
        } catch (ExecutionException ee) {
            CLog.e("ExecutionException" + ee.toString(), TAG);
        }

        // The condition reduces to response != null and status 200, so the inner status check
        // always holds once inside.
        if (response != null && (response == null || response.httpStatusCode == 200)) {
            if (response.httpStatusCode == 200) {
                CLog.i("GetContactsInfo : SUCCESS getContactsList : " + response.getContactsList(), TAG);

                // The stacked-push flag is cleared and the server timestamp is stored before the
                // list is inspected. A null list therefore still advances the stored timestamp.
                CPref.setStackedPush(false);

                CPref.setTimeStamp(response.getTimeStamp());

                if (response.getContactsList() != null) {
                    CLog.i("getContactsList size: " + response.getContactsList().size(), TAG);
                } else {
                    CLog.e("getContactsList size is null !!", TAG);
                    return true;
                }

                ActionContactChanged actionContactChanged = new ActionContactChanged();
                actionContactChanged.setSyncListener(mSyncListener);
                // The sync listener sees the server list first and may return app-side image
                // metadata. insertCoreAppsContact then stores the list with its get flag true.
                // Images are downloaded only when the core list has images, with the app list
                // added if one was returned.
                ImageMetaList imageUrlApp = notifyReponseToSyncListener(response.getContactsList());
                ImageMetaList imageUrl = ActionContactChanged.insertCoreAppsContact(response.getContactsList(), true /* get request */);
                if (imageUrl.getImageList() != null) {
                    downloadContactImage(imageUrl.getImageList(), imageUrlApp != null ? imageUrlApp.getImageList() : null, listener);
                }
            }
        } else {
            CLog.e("network error occured", TAG);
            // Shown for every failure, including exceptions and non-200 statuses.
            ToastMsgManager.getInstance().showToastMsg(0, null, null);
            if (response != null && response.resultCode == ContactServerResultCode.CONTACT_BAD_ACCESS_TOKEN) {
                CLog.e("This error is occured by bad access token. So request re-login", TAG);
                sendBadAccessTokenErrorResponse();
            }
            return false;
        }

        return true;
    }

    /**
     * compareNumber both builds the delta and queues local changes into actionContactChanged. On a
     * first upload the delta is sent with createContactList, otherwise with updateContactList. It
     * returns true on a 200 response and false on any other outcome. The one exception is an empty
     * delta outside a first upload, which returns true at once.
     */
    private boolean syncContactList(ActionContactChanged actionContactChanged, DownloadImageListener listener) throws RemoteException, OperationApplicationException {
        CLog.i("Contact sync - entered", TAG);

        ContactsListResponse response = null;
        boolean returnValue = false;
        ArrayList<ContactRequestInfo> deltaContacts = (ArrayList<ContactRequestInfo>) ContactComparator.compareNumber(mContext, actionContactChanged, CPref.isFirstUpload());

        if (deltaContacts != null) {
            CLog.e("Delta Contacts size: " + deltaContacts.size(), TAG);
        }

        // Server exceptions leave the response null and the call returns false without applying
        // the batch; only a bad access token is reported to the sync listener.
        try {
            if (CPref.isFirstUpload()) {
                response = ContactsManager.createContactList(CommonApplication.getSsfClient(null), deltaContacts);
            } else {
                if (deltaContacts != null && deltaContacts.size() <= 0) {
                    // Returns success without a server call and without applying
                    // actionContactChanged's batch. A null delta does not stop here and is passed
                    // to updateContactList.
                    return true;
                }
                response = ContactsManager.updateContactList(CommonApplication.getSsfClient(null), deltaContacts);
            }
        } catch (ContactException ce) {
            if (ce.getErrorCode() == ContactServerResultCode.CONTACT_BAD_ACCESS_TOKEN) {
                sendBadAccessTokenErrorResponse();
            }
        } catch (InterruptedException ie) {
            /* Ignore */
        } catch (ExecutionException ee) {
            /* Ignore */
        }

        // As in getContactFromServer, this reduces to response != null and status 200.
        if (response != null && (response == null || response.httpStatusCode == 200)) {
            if (response.httpStatusCode == 200) {
                // Only the first upload stores the server timestamp; updates leave the stored
                // value unchanged.
                if (CPref.isFirstUpload()) {
                    CLog.e("syncContactList response tt = " + response.getTimeStamp(), TAG);
                    CPref.setTimeStamp(response.getTimeStamp());
                }
                // The local batch is applied only after the server has accepted the upload. Any
                // failure path returns before this, leaving the batch unapplied.
                actionContactChanged.applyBatch();

                ImageMetaList imageUrlApp = notifyReponseToSyncListener(response.getContactsList());

                // The get flag is false here, unlike the download path, marking the contacts as
                // coming from an upload response.
                ImageMetaList imageUrl = ActionContactChanged.insertCoreAppsContact(response.getContactsList(), false /* get request */);
                CLog.i("syncContactList : SUCCESS getContactsList : " + response.getContactsList(), TAG);

                if (response.getContactsList() != null) {
                    CLog.i("syncContactList size: " + response.getContactsList().size(), TAG);
                }

                if (imageUrl.getImageList() != null) {
                    downloadContactImage(imageUrl.getImageList(), imageUrlApp != null ? imageUrlApp.getImageList() : null, listener);
                }

                // Cleared last, so if applyBatch or the image handling throws, the flag stays set.
                // The next sync then again creates the full list instead of updating it.
                CPref.setFirstUpload(false);
            }

            CLog.i("Contact sync - ended", TAG);
            returnValue = true;
        } else {
            CLog.e("network error occured", TAG);
            if (response != null && response.resultCode == ContactServerResultCode.CONTACT_BAD_ACCESS_TOKEN) {
                CLog.e("This error is occured by bad access token. So request re-login", TAG);
                sendBadAccessTokenErrorResponse();
            }
            return false;
        }
        return returnValue;
    }

    /**
     * Does nothing when no sync listener is set; otherwise reports SERVER_BAD_ACCESS_TOKEN through
     * it.
     */
    private void sendBadAccessTokenErrorResponse() {
        if (mSyncListener != null) {
            mSyncListener.onError(new ProfileErrorResponse(EnhancedProfileErrorCodes.SERVER_BAD_ACCESS_TOKEN, "Server Bad Access Token"));
        }
    }

}
