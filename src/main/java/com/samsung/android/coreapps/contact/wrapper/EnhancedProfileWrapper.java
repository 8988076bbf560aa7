/*
 * Static entry points that forward contact-agent requests to the enhanced profile SDK returned by
 * SDKInterface.getEnhancedProfile(). Most methods unpack a Bundle into request arguments, create
 * the listener that receives the SDK's reply, and make one SDK call. Several first check CPref for
 * a successful auth result, a configured server, or both, and only log when a check fails. The
 * three contact-sync entry points share the same two listener types and differ only in sync type
 * and bundle flags. The remaining methods return SDK results directly, including Cursors left open
 * for the caller to close.
 */
package com.samsung.android.coreapps.contact.wrapper;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.samsung.android.coreapps.common.SDKInterface;
import com.samsung.android.coreapps.common.util.NumberUtils;
import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.contact.sync.ContactQueryHelper;
import com.samsung.android.coreapps.contact.util.CLog;
import com.samsung.android.coreapps.contact.util.CPref;
import com.samsung.android.coreapps.contact.wrapper.listener.GetGroupProfileInfoListener;
import com.samsung.android.coreapps.contact.wrapper.listener.GetPresenceInfoListener;
import com.samsung.android.coreapps.contact.wrapper.listener.GetProfile4CallListener;
import com.samsung.android.coreapps.contact.wrapper.listener.GetServiceProfileInfoListener;
import com.samsung.android.coreapps.contact.wrapper.listener.ProfilePushListener;
import com.samsung.android.coreapps.contact.wrapper.listener.SetPresenceInfoListener;
import com.samsung.android.coreapps.contact.wrapper.listener.SetUserPrivacyListener;
import com.samsung.android.coreapps.contact.wrapper.listener.SyncLocalContactDownloadImageListener;
import com.samsung.android.coreapps.contact.wrapper.listener.SyncLocalContactListener;
import com.samsung.android.coreapps.contact.wrapper.listener.UploadMeProfileListener;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.PrivacyConstants;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.request.GroupProfileRequest;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.request.ServiceProfileRequest;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.Presence;
import com.samsung.android.sdk.enhancedfeatures.contact.apis.response.PresenceInfo;

import java.util.ArrayList;
import java.util.Locale;

public class EnhancedProfileWrapper {

    private static final String TAG = EnhancedProfileWrapper.class.getSimpleName();

    /**
     * Each call registers a new ProfilePushListener instance with the SDK.
     */
    public static void addProfilePushListener(Context context) {
        ProfilePushListener profilePushListener = new ProfilePushListener(context);
        SDKInterface.getEnhancedProfile().addProfilePushListener(profilePushListener);
    }

    public static void syncContactSinceLastSync(Context context) {
        // Push-triggered sync: it marks the request as coming from the agent, asks for contacts
        // from the server, and uses SYNC_TYPE_PUSH so the listener can tell it apart from normal
        // and recovery syncs.
        SyncLocalContactListener listener = new SyncLocalContactListener(context, SyncLocalContactListener.SYNC_TYPE_PUSH);

        SyncLocalContactDownloadImageListener imageListener =
                new SyncLocalContactDownloadImageListener(context);

        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_agent", true);
        bundle.putBoolean("extra_get_contact_from_server", true);
        SDKInterface.getEnhancedProfile().syncLocalContact(bundle, listener, imageListener);
    }

    public static void syncLocalContact(Context context, Bundle bundle) {
        SyncLocalContactListener listener = new SyncLocalContactListener(context, SyncLocalContactListener.SYNC_TYPE_NORMAL);

        SyncLocalContactDownloadImageListener imageListener =
            new SyncLocalContactDownloadImageListener(context);

        // The caller's bundle is changed in place to add the agent flag before it is passed on.
        bundle.putBoolean("extra_is_agent", true);
        SDKInterface.getEnhancedProfile().syncLocalContact(bundle, listener, imageListener);
    }

    public static void uploadMeProfile(Context context) {
        UploadMeProfileListener listener = new UploadMeProfileListener();
        SDKInterface.getEnhancedProfile().syncProfile(listener);
    }

    public static void setProfileSetting(Bundle bundle) {
        // Each flag is true only when its key holds exactly 1; a missing key reads as -1 and gives
        // false.
        boolean bEmail = (bundle.getInt("email_checking", -1) == 1) ? true : false;
        boolean bOrg = (bundle.getInt("organisation_checking", -1) == 1) ? true : false;
        boolean bAddr = (bundle.getInt("address_checking", -1) == 1) ? true : false;
        boolean bEvent = (bundle.getInt("date_checking", -1) == 1) ? true : false;

        // The SDK takes the flags in the order email, address, event, organisation, which differs
        // from the order in which they are read above.
        SDKInterface.getEnhancedProfile().setProfileSetting(bEmail, bAddr, bEvent, bOrg);
    }

    public static void clearDB() {
        SDKInterface.getEnhancedProfile().clearDB();
    }

    public static void setUserPrivacy(Context context,Bundle bundle) {
        SetUserPrivacyListener listener = new SetUserPrivacyListener();
        String privacyString = bundle.getString("extra_me_privacy");
        int privacyInt = 0;
        ArrayList<String> pnArray = null;
        if (!TextUtils.isEmpty(privacyString)) {
            // A two-character value keeps only its second character, so "03" becomes "3" and is
            // parsed as 3; a non-numeric value makes parseInt throw.
            if (privacyString.length() == 2) {
                privacyString = privacyString.substring(1);
                CLog.i("privacyString length is 2, change : " + privacyString, TAG);
            }
            privacyInt = Integer.parseInt(privacyString);
            // The setting is stored in CPref before the auth and server checks, so it is saved
            // even when the request below is not sent.
            CPref.setPrivacy(ContactAgent.PrivacyConstants.fromInt(privacyInt));
            // Only the selected-list and favorites levels send a phone number list; every other
            // level, and an empty privacy string (level 0), sends null.
            switch (PrivacyConstants.fromInt(privacyInt)) {
                case PRIVACY_SELECTED:
                    pnArray = ContactQueryHelper.getPhonenumbersForSelectedList(context);
                    break;
                case PRIVACY_FAVORITES:
                    pnArray = ContactQueryHelper.getPhonenumbersForFavorites(context);
                    break;
                default:
                    break;
            }
        }
        if(!CPref.getAuthResult()) {
            CLog.e("setUserPrivacy Not Auth", TAG);
        } else if (CPref.getOrcaServer() != null) {
            SDKInterface.getEnhancedProfile().setUserPrivacy(
                    PrivacyConstants.fromInt(privacyInt), pnArray, listener);

        } else {
            CLog.e("getOrcaServer is null", TAG);
        }
    }

    public static void getPresenceInfo(Bundle bundle) {
        CLog.d("getPresenceInfo.", TAG);
        GetPresenceInfoListener listener
                = new GetPresenceInfoListener(bundle);
        ArrayList<String> duidList = bundle.getStringArrayList(
                "extra_contact_duid_list");

        // When CPref.setServer() returns false, the case is logged as a missing server and no
        // request is made.
        if (CPref.setServer()) {
            SDKInterface.getEnhancedProfile().getPresenceInfo(duidList, listener);
        } else {
            CLog.e("getOrcaServer is null", TAG);
        }
    }

    public static void setPresence(int token, Bundle bundle) {
        SetPresenceInfoListener listener = new SetPresenceInfoListener(token, bundle);
        ArrayList<Presence> presenceList = new ArrayList<Presence>();
        // Bundle.getInt gives 0 when the service ID extra is absent.
        int serviceId = bundle.getInt("extra_contact_presence_sid");
        CLog.d("setPresence. token:" + token + ", serviceId:" + serviceId, TAG);
        // A locale-change request sends one entry with id "lang" and the default locale, for
        // example "en_US". A set-contact-presence request sends the entries parsed from the JSON
        // extra, and any other token sends an empty list.
        if (token == ContactAgent.TOKEN_REQ_LOCALE_CHANGE) {
            Presence locale = new Presence();
            locale.id = "lang";
            locale.val = Locale.getDefault().toString();
            presenceList.add(locale);
        } else if (token == ContactAgent.TOKEN_REQ_SET_CONTACT_PRESENCE) {
            String jsonString = bundle.getString("extra_contact_presence_list_request");
            if (jsonString != null) {
                Gson gson = new Gson();
                PresenceInfo presenceInfo =
                        gson.fromJson(jsonString, PresenceInfo.class);
                presenceList.addAll(presenceInfo.prsc);
            }
        }

        if (CPref.setServer()) {
            SDKInterface.getEnhancedProfile().setPresence(serviceId, presenceList, listener);
        } else {
            CLog.e("getOrcaServer is null", TAG);
        }
    }

    public static void getServiceProfileInfo(Bundle bundle) {
        GetServiceProfileInfoListener listener
                = new GetServiceProfileInfoListener(bundle);
        ServiceProfileRequest serviceProfileRequest = new ServiceProfileRequest();
        ArrayList<String> msisdnList = bundle.getStringArrayList(
                "extra_contact_msisdn_list");
        serviceProfileRequest.setMsisdnList(msisdnList);
        // Without auth, the client's Messenger from extra_client_callback is sent
        // RESULT_AUTH_ERROR, so the client gets that answer in place of the listener's result.
        if (CPref.getAuthResult()) {
            SDKInterface.getEnhancedProfile().getServiceProfileInfo(
                    serviceProfileRequest, 0, listener);
        } else {
            CLog.e("getServiceProfileInfo Not Auth", TAG);
            Messenger callback = (Messenger) bundle.getParcelable("extra_client_callback");
            Message message = Message.obtain();
            message.what = ContactAgent.RESULT_AUTH_ERROR;
            try {
                callback.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static void getGroupProfileInfo(String duid) {
        CLog.d("getGroupProfileInfo. duid:" + duid, TAG);
        GetGroupProfileInfoListener listener
                = new GetGroupProfileInfoListener();
        // The single DUID is wrapped in a one-element list and requested with group type "FAM".
        ArrayList<String> duidList = new ArrayList<String>();
        duidList.add(duid);

        GroupProfileRequest groupProfileRequest = new GroupProfileRequest();
        groupProfileRequest.setDuidList(duidList);
        groupProfileRequest.setType("FAM");

        SDKInterface.getEnhancedProfile().getGroupProfileInfo(groupProfileRequest, 0, listener);
    }

    public static void setMeProfileNumber(String msisdn, ArrayList<String> duidList) {
        // No listener is passed, so no result of this update reaches the caller.
        SDKInterface.getEnhancedProfile().setMeProfileNumber(msisdn, duidList, null);
    }

    /**
     * Returns the SDK's image bytes directly to the caller.
     */
    public static byte[] downLoadProfileImage(String imgUrl) {
        return SDKInterface.getEnhancedProfile().downLoadProfileImage(imgUrl);
    }

    public static void getProfile4Call(Context context, Bundle bundle) {
        if(!CPref.getAuthResult()) {
            CLog.e("getProfile4Call Not Auth", TAG);
        } else {
            String phone = bundle.getString("PHONENUMBER");
            // The raw phone is converted to an MSISDN, and an empty result stops the request. Both
            // values go to the SDK, and the raw phone also goes to the listener.
            String msisdn = NumberUtils.convertMsisdn(phone);
            if (TextUtils.isEmpty(msisdn)) {
                CLog.e("msisdn is null - stop GetProfile4Call", TAG);
            } else {
                GetProfile4CallListener listener = new GetProfile4CallListener(context, phone);
                SDKInterface.getEnhancedProfile().getProfile4Call(null, phone, msisdn, listener);
            }
        }
    }

    public static void recoveryContactAgentDb(Context context) {
        SyncLocalContactListener listener = new SyncLocalContactListener(context, SyncLocalContactListener.SYNC_TYPE_RECOVERY);

        SyncLocalContactDownloadImageListener imageListner =
                new SyncLocalContactDownloadImageListener(context);

        Bundle extras = new Bundle();
        // Recovery sync sends only the recovery flag, without the agent flag that the other two
        // sync methods set.
        extras.putBoolean("extra_recovery_agent_db", true);

        SDKInterface.getEnhancedProfile().syncLocalContact(extras, listener, imageListner);
    }

    /**
     * Returns the SDK's long result for linking an image URL and number to the given raw contact
     * ID; NotificationViewForSave calls it after inserting a contact.
     */
    public static long insertContactImageUrl(String _id, String imgUrl,
            int image_no) {
        return SDKInterface.getEnhancedProfile().insertContactImageUrl(_id,
                imgUrl, image_no);
    }

    public static Cursor readAgentContactTable() {
        // Reads the whole agent contact table sorted by contacts_id ascending.
        return SDKInterface.getEnhancedProfile().readAgentContactTable(null, null, null,
                "contacts_id ASC");
    }

    public static String getProfileImageUrl(String duid, int imageNo) {
        return SDKInterface.getEnhancedProfile().getProfileImageUrlByDuid(duid, imageNo);
    }

    public static Cursor readAgentContactDataByMsisdn(String msisdn) {
        Cursor contactListCursor = null, buddyCursor = null;
        int contactId = 0;
        buddyCursor = SDKInterface.getEnhancedProfile().getBuddyInfo(msisdn,0);
        if (buddyCursor != null) {
            // Only the first buddy row's contact_id is used. With no rows, contactId stays 0 and
            // the list query still runs for contact_id 0.
            if (buddyCursor.getCount() > 0 && buddyCursor.moveToFirst()) {
                contactId  = buddyCursor.getInt(buddyCursor.getColumnIndex("contact_id"));
            }
            // The buddy cursor is closed here, while the returned contact list cursor stays open
            // for the caller to close.
            buddyCursor.close();

            StringBuilder where = new StringBuilder();
            where.append("contact_id");
            where.append(" = ? ");
            contactListCursor = SDKInterface.getEnhancedProfile().readContactList(null, where.toString(),
                    new String[] { String.valueOf(contactId) }, null);
        }

        // Returns null when getBuddyInfo returned null, since the list query is then skipped.
        return contactListCursor;
    }
}
