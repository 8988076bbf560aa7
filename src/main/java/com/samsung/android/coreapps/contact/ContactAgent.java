package com.samsung.android.coreapps.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.android.coreapps.contact.transaction.ContactService;

/**
 * Shared intent actions, extra keys, result codes and request tokens for the contact service. Also
 * holds helpers that start the service and map tokens and enum codes.
 */
public final class ContactAgent {

    public static final String AUTHORITY = "com.samsung.android.coreapps.contact";

    /**
     * Refresh a list by sync
     */
    public static final String ACTION_CONTACT_START_SYNC = "com.samsung.android.coreapps.contact.ACTION_CONTACT_START_CONTACT_SYNC";

    /**
     * Request an other client of one_contact_name to request original image
     * Callback to ACTION_CONTACT_IMAGE_RESULT(String, Integer)
     */
    public static final String ACTION_CONTACT_ORIGINAL_IMAGE = "com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE";

    /**
     * Result an other client of one_contact_name to request original image
     * Callback Parameters : Target DUID(String), Target Path(Integer: EasysignUpContract.ImagePathType)
     */
    public static final String ACTION_CONTACT_IMAGE_RESULT = "com.samsung.android.coreapps.contact.ACTION_CONTACT_ORIGINAL_IMAGE_RESULT";

    /**
     * Result an other client of one_contact_name to update me profile
     * Callback Parameters : DUID(String), Profile Image Bytes[](byte[]),
     * status(String), Name(String), DUID name (String)
     */
    public static final String ACTION_CONTACT_CHANGED_ME_PROFILE = "com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_ME_POFILE";

    /**
     * Result an other client of one_contact_name to update a contact profile
     */
    public static final String ACTION_CONTACT_CHANGED_CONTACT = "com.samsung.android.coreapps.contact.ACTION_CONTACT_CHANGED_CONTACT";

    /**
     * Result an other client of one_contact_name to update me privacy
     * Callback Parameters : DUID(String), Privacy of profile(String), Privacy of picture(String)
     */
    public static final String ACTION_CONTACT_UPDATE_ME_PRIVACY = "com.samsung.android.coreapps.contact.ACTION_CONTACT_UPDATE_ME_PRIVACY";

    /**
     * Re-login ESU server when create ESU activity
     */
    public static final String ACTION_ESU_RE_LOGIN = "com.samsung.android.coreapps.contact.ACTION_ESU_RE_LOGIN";

    /**
     * Login done the service login status changed to on
     */
    public static final String ACTION_ESU_AUTH_DONE = "com.samsung.android.coreapps.contact.intent.ACTION_ESU_AUTH_DONE";

    /**
     * Login done the service login status changed to off
     */
    public static final String ACTION_ESU_AUTH_FAILED = "com.samsung.android.coreapps.contact.intent.ACTION_ESU_AUTH_FAILED";

    /**
     * Re-login ESU server during active service
     */
    public static final String ACTION_NOT_AUTHENTICATED = "com.samsung.android.coreapps.contact.ACTION_NOT_AUTHENTICATED";

    /**
     * My phone number is changed to another client of one_contact_name
     */
    public static final String ACTION_PHONE_NUMBER_CHANGED = "com.samsung.android.coreapps.contact.PHONE_NUMBER_CHANGE";

    /**
     * Get current my phone number for manual login
     */
    public static final String ACTION_MANUAL_GET_MSISDN = "com.samsung.android.coreapps.contact.PHONE_NUMBER_GET";

    /**
     * Set new my phone number for manual login
     */
    public static final String ACTION_MANUAL_CONTACT_SYNC = "com.samsung.android.coreapps.contact.PHONE_NUMBER_SYNC";

    /**
     * One contact (one_contact_name) picker app accessor
     */
    public static final String ACTION_CONTACT_PICKER = "intent.action.INTERACTION_TOPMENU";

    /**
     * One contact (one_contact_name) completed to cache one adddress book picture
     */
    public static final String ACTION_NOTI = "com.samsung.android.coreapps.contact.ACTION_NOTI";

    /**
     * One contact (one_contact_name) is completed to request contact check sync
     */
    public static final String ACTION_CONTACT_SYNC_END = "com.samsung.android.coreapps.contact.CONTACT_SYNC_END";

    /**
     * Clear the contact DB
     */
    public static final String ACTION_CONTACT_CLEAR_DB = "com.samsung.android.coreapps.contact.ACTION_CONTACT_CLEAR_DB";

    public static final String INTENT_KEY_FINISH_ACTIVITY_ON_SAVE_COMPLETED = "finishActivityOnSaveCompleted";

    /**
     * This action string and the next are spelled "POFILE". Intent actions match by exact string,
     * so senders and receivers must use these constants rather than a retyped name.
     */
    public static final String ACTION_CONTACT_GET_POFILE_SERVICE = "com.samsung.android.coreapps.contact.ACTION_CONTACT_GET_POFILE_SERVICE";

    public static final String ACTION_CONTACT_GET_POFILE_GROUP = "com.samsung.android.coreapps.contact.ACTION_CONTACT_GET_POFILE_GROUP";

    /**
     * Receiver intent to request Agent from other client of one contact DUID : Target DUID
     */
    public static final String ACTION_GET_CONTACT_PRESENCE = "com.samsung.android.coreapps.contact.ACTION_GET_CONTACT_PRESENCE";

    /**
     * Receiver intent to request Agent from other client of one contact Target DUID Presence status : Sender Presence Status SenderDUID : Sender DUID
     */
    public static final String ACTION_SET_CONTACT_PRESENCE = "com.samsung.android.coreapps.contact.ACTION_SET_CONTACT_PRESENCE";

    /**
     * Same string as the platform's Intent.ACTION_LOCALE_CHANGED broadcast.
     */
    public static final String ACTION_LOCALE_CHANGE = "android.intent.action.LOCALE_CHANGED";

    /**
     * This is the contact-namespace action. Constant.ACTION_ADDED_ACCOUNT is a different string,
     * so the two are separate actions.
     */
    public static final String ACTION_ESU_ADDED_ACCOUNT = "com.samsung.android.coreapps.contact.ACTION_ESU_ADDED_ACCOUNT";

    public static final String ACTION_ESU_REMOVED_ACCOUNT = "com.samsung.android.coreapps.contact.ACTION_ESU_REMOVED_ACCOUNT";

    public static final int DEFAULT_THUMBNAIL_SIZE = 96;

    public static final String EXTRA_MANUAL_CONTACT_SYNC = "extra_manual_contact_sync";

    public static final String EXTRA_CONTACT_SYNC = "extra_contact_sync";

    public static final String EXTRA_EXIT_SYNC = "extra_exit_sync";

    public static final String EXTRA_GET_CONTACT_FROM_SERVER = "extra_get_contact_from_server";

    public static final String EXTRA_GET_POLLING = "extra_get_polling";

    public static final String EXTRA_OLD_MSISDN = "oldMsisdn";

    public static final String EXTRA_NEW_MSISDN = "newMsisdn";

    public static final String EXTRA_CONTACT_BUTTON_TYPE = "button_type";

    public static final String EXTRA_CONTACT_NAME = "extra_contact_name";

    public static final String EXTRA_CONTACT_MSISDN = "contact_msisdn";

    public static final String EXTRA_CONTACT_DUID = "contact_duid";

    public static final String EXTRA_CONTACT_IMAGE = "extra_contact_image";

    public static final String EXTRA_CONTACT_STATUS = "extra_contact_status";

    /**
     * The constant is named IAMGE, but the key string itself is "image_urls".
     */
    public static final String EXTRA_IAMGE_URLS = "image_urls";

    public static final String EXTRA_IMAGE_COUNT = "extra_image_count";

    public static final String EXTRA_IMAGE_NO = "imageNo";

    public static final String EXTRA_IMAGE_URL = "imgUrl";

    public static final String EXTRA_IMAGE_PATH = "imagePath";

    public static final String EXTRA_PHONENUMBER = "PHONENUMBER";

    public static final String EXTRA_DISPLAY_NAME = "displayName";

    public static final String EXTRA_ME_PRIVACY = "extra_me_privacy";

    public static final String EXTRA_CONTACT_PRESNCE = "extra_contact_presence";

    public static final String EXTRA_SERVICE_PROFILE_MSISDNLIST = "extra_contact_msisdn_list";

    public static final String EXTRA_SERVICE_PROFILE_DUIDLIST = "extra_contact_duid_list";

    public static final String EXTRA_SERVICE_PROFILE_SIDLIST = "extra_contact_sid_list";

    public static final String EXTRA_GET_PRESENCE_LIST = "extra_contact_presence_list_result";

    public static final String EXTRA_SET_PRESENCE_LIST = "extra_contact_presence_list_request";

    public static final String EXTRA_SET_PRESENCE_SID = "extra_contact_presence_sid";

    public static final String EXTRA_RECOVERY_AGENT_DB = "extra_recovery_agent_db";

    public static final String EXTRA_IS_AGENT = "extra_is_agent";

    public static final String EXTRA_CLIENT_CALLBACK = "extra_client_callback";

    public static final String EXTRA_ADDITIONAL = "additional";

    public static final String EXTRA_ACTION_SERVICE_ON = "extra_action_service_on";

    public static final String EXTRA_ACTION_SERVICE_OFF = "extra_action_service_off";

    public static final String EXTRA_ACTION_REVISE_CONTACT = "extra_action_revise_contact";

    public static final String EXTRA_HAS_RESULT = "has_result";

    public static final String SIM_ACCOUNT_TYPE = "vnd.sec.contact.sim";

    public static final String MIME_TYPE = "vnd.sec.cursor.item/samsung_easysignup";

    public static final String KEY_MARK_DEFAULT = "markasdefault";

    public static final String KEY_PHOTO_MODE = "photomode";

    /**
     * These negative result codes are kept apart from Constant.RESULT_SUCCESS (0) and
     * RESULT_FAILED (1).
     */
    public static final int RESULT_BAD_ACCESS_TOKEN = -3;

    public static final int RESULT_AUTH_ERROR = -13;

    public static final int RESULT_LOCAL_TIMEOUT = -14;

    // To check Enhanced Service Profile
    public static final int TOKEN_REQ_GET_PROFILE_SERVICE = 2009;

    // To check Enhanced Group Profile
    public static final int TOKEN_REQ_GET_PROFILE_GROUP = 2010;

    // To check Contact Presence
    public static final int TOKEN_REQ_GET_CONTACT_PRESENCE = 2011;

    // To set Contact Presence
    public static final int TOKEN_REQ_SET_CONTACT_PRESENCE = 2012;

    // To locale changed
    public static final int TOKEN_REQ_LOCALE_CHANGE = 2013;

    // To notification
    public static final int TOKEN_NOTI = 1400;

    // To request Original Image
    public static final int TOKEN_REQ_CONTACT_ORIGINAL_IMAGE = 1300;

    // To download image
    public static final int TOKEN_REQ_CONTACT_DOWNLOAD_IMAGE = 1302;

    // Request DB clear in contact sync
    public static final int TOKEN_REQ_CLEAR_DB = 1007;

    // Response ESU failed
    public static final int TOKEN_RESP_ESU_AUTH_FAILED = 1600;

    // Response ESU done
    public static final int TOKEN_RESP_ESU_AUTH_DONE = 1601;

    // Added account
    public static final int TOKEN_NOTI_ADDED_ACCOUNT = 1801;

    // Removed account
    public static final int TOKEN_NOTI_REMOVED_ACCOUNT = 1800;

    // for set/withdraw/delete contact service
    public static final int TOKEN_REQ_REVISE_CONTACT = 1900;

    // To re-login
    public static final int TOKEN_REQ_ESU_RE_LOGIN = 1700;

    // REQUEST TOKEN
    public static final int TOKEN_EMPTY = 9999;

    // Response Accept ok
    public static final int TOKEN_RESP_REGISTER_DEVICE = 1001;

    // To need additional server authenication for ESU v2
    public static final int TOKEN_RESP_SPP_REG_DONE = 1003;

    // To update my profile and privacy
    public static final int TOKEN_REQ_CHANGED_ME_PROFILE = 2001;

    // To Sync
    public static final int TOKEN_REQ_SYNC = 2002;

    // To update my profile and privacy
    public static final int TOKEN_CONTACT_UPDATE_ME_PRIVACY = 2003;

    // To warning message in loading
    public static final int TOKEN_TIMEOUT = 1500;
    // To update Contact profile
    public static final int TOKEN_REQ_CHANGED_CONTACT = 2007;

    /**
     * Returns the token's constant name, for logging. Only the tokens listed below are named. Any
     * other value yields "", including the profile, presence and locale tokens (2009 to 2013) and
     * the account tokens (1800, 1801). Example: tokenToString(2002) gives "TOKEN_REQ_SYNC", while
     * tokenToString(2011) gives "".
     */
    public static String tokenToString(int token) {

        String result = "";
        // Case labels must be distinct values. Giving two listed tokens the same number would stop
        // this switch from compiling.
        switch (token) {
            case TOKEN_REQ_CONTACT_ORIGINAL_IMAGE:
                result = "TOKEN_REQ_CONTACT_ORIGINAL_IMAGE";
                break;
            case TOKEN_REQ_CONTACT_DOWNLOAD_IMAGE:
                result = "TOKEN_REQ_CONTACT_DOWNLOAD_IMAGE";
                break;
            case TOKEN_REQ_ESU_RE_LOGIN:
                result = "TOKEN_REQ_ESU_RE_LOGIN";
                break;
            case TOKEN_RESP_ESU_AUTH_DONE:
                result = "TOKEN_RESP_ESU_AUTH_DONE";
                break;
            case TOKEN_RESP_ESU_AUTH_FAILED:
                result = "TOKEN_RESP_ESU_AUTH_FAILED";
                break;
            case TOKEN_REQ_CHANGED_ME_PROFILE:
                result = "TOKEN_REQ_CHANGED_ME_PROFILE";
                break;
            case TOKEN_REQ_CHANGED_CONTACT:
                result = "TOKEN_REQ_CHANGED_CONTACT";
                break;
            case TOKEN_REQ_SYNC:
                result = "TOKEN_REQ_SYNC";
                break;
            case TOKEN_REQ_REVISE_CONTACT:
                result = "TOKEN_REQ_REVISE_CONTACT";
                break;
            case TOKEN_RESP_REGISTER_DEVICE:
                result = "TOKEN_RESP_REGISTER_DEVICE";
                break;
            case TOKEN_RESP_SPP_REG_DONE:
                result = "TOKEN_RESP_SPP_REG_DONE";
                break;
            case TOKEN_REQ_CLEAR_DB:
                result = "TOKEN_REQ_CLEAR_DB";
                break;
            case TOKEN_CONTACT_UPDATE_ME_PRIVACY:
                result = "TOKEN_CONTACT_UPDATE_ME_PRIVACY";
                break;
            case TOKEN_NOTI:
                result = "TOKEN_NOTI";
                break;
            case TOKEN_TIMEOUT:
                result = "TOKEN_TIMEOUT";
                break;
            case TOKEN_EMPTY:
                result = "TOKEN_EMPTY";
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    /**
     * Starts ContactService with the action only and no extras.
     */
    public static void startServiceWithAction(Context context, String hookingAction) {
        startServiceWithAction(context, hookingAction, null);
    }

    /**
     * Sends an explicit intent to ContactService with hookingAction as its action. A null extra
     * leaves the intent without extras; otherwise the bundle's entries are added.
     */
    public static void startServiceWithAction(Context context, String hookingAction, Bundle extra) {
        Intent intent = new Intent(context, ContactService.class);
        if (extra != null) intent.putExtras(extra);
        intent.setAction(hookingAction);

        // Under the platform's background-start limits, startService called while the app is in
        // the background can throw IllegalStateException.
        context.startService(intent);
    }

    /**
     * One-letter codes for delete, set, withdraw and update requests. getValue returns the code;
     * for example, WITHDRAW gives "W".
     */
    public static enum SetContactType {
        DELETE("D"), SET("S"), WITHDRAW("W"), UPDATE("U");
        private String value;

        SetContactType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Each constant's value equals its ordinal, 0 to 4 in declaration order. fromInt and
     * fromString index the values() array directly, so reordering or renumbering the constants
     * changes what they return.
     */
    public static enum PrivacyConstants {
        PRIVACY_PUBLIC(0), PRIVACY_PRIVATE(1), PRIVACY_LIMITED_PUBLIC(2),
        PRIVACY_SELECTED(3), PRIVACY_FAVORITES(4);

        private int value;

        /**
         * values() returns a new array on each call, so the array is cached on first lookup.
         */
        private static PrivacyConstants[] values = null;

        private PrivacyConstants(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks up by array index, so an i outside 0 to 4 throws ArrayIndexOutOfBoundsException.
         */
        public static PrivacyConstants fromInt(int i) {
            if (values == null) {
                values = PrivacyConstants.values();
            }
            return values[i];
        }

        /**
         * Parses a decimal string. Null, non-numeric text (including text with surrounding spaces)
         * and numbers outside 0 to 4 all fall back to PRIVACY_LIMITED_PUBLIC. Example: "1" gives
         * PRIVACY_PRIVATE, while "7" and "abc" give PRIVACY_LIMITED_PUBLIC.
         */
        public static PrivacyConstants fromString(String value) {
            if (values == null) {
                values = PrivacyConstants.values();
            }

            int privacy = 0;
            if (value == null)
                return fromInt(PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue());

            try {
                privacy = Integer.valueOf(value);

                // The upper bound 4 is the highest defined value. A new constant would stay
                // unreachable here unless this bound is raised.
                if (privacy < 0 || privacy > 4) {
                    privacy = PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue();
                }
            } catch (NumberFormatException e) {
                return fromInt(PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue());
            }

            // privacy is within 0 to 4 at this point, so the index is in range.
            return values[privacy];
        }
    }
}
