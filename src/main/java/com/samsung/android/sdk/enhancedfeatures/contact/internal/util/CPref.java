/*
 * Reads and writes the contact agent's settings in the private "contact_pref" SharedPreferences
 * file, through static methods that all share the Context given to init. Three values, the
 * timestamp, the sent-push timestamp and the API version, are also cached in static fields. Their
 * getters load a value from the file only while the cache holds its sentinel (-1 or null), and
 * clearAllPreference resets those sentinels so the next read goes back to the file. The privacy
 * getters and the individual-item flags read from the contacts package's "SharedItem" preferences
 * on supported devices, and from contact_pref on other devices.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.PrivacyConstants;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.FloatingFeatureRef;

/**
 * Managing the Contact Agent SharedPreference 
 */
public class CPref {
    private static final String TAG = CPref.class.getSimpleName();

    private static final String PREF_FILE = "contact_pref";
    private static final String TIME_STAMP = "timestamp";
    private static final String KEY_CONTACT_TOKEN = "contact_token";
    private static final String KEY_CONTACT_TIME_STAMP = "contact_timestamp";
    private static final String SENT_PUSH_TIME_STAMP = "sentpush_timestamp";

    private static final String STATUS_MESSAGE = "status_message";
    private static final String PRIVACY_VALUE = "privacy_value";
    /**
     * Set only by init. Every accessor calls getSharedPreferences on it, so init must run before
     * any other method, or the call throws a NullPointerException.
     */
    static Context sCtx;

    /**
     * -1 means not loaded yet. It is volatile so the unsynchronized first check in getTimeStamp
     * sees a value written under the lock by another thread.
     */
    private static volatile long sTimeStamp = -1;
    private static long contactTokenTimeStamp = -1;
    private static String contactToken = null;
    private static long sSentPushTimeStamp = -1;
    private static final String CONTACT_API_VERSION="contact_api_version";
    private static final String CONTACT_AGENT_IS_FIRST_UPLOAD="is_first_upload";
    private static final String IS_STACKED_PUSH = "is_stacked_push";
    private static String sAPIVersion = null;
    /**
     * Resolved once, when the class is loaded, and used as the package whose context the privacy
     * readers open on supported devices.
     */
    private static String sContactPackageName = FloatingFeatureRef.getContactPackageName();

    public static void init(Context ctx) {
        sCtx = ctx;
    }

    /**
     * The cache is updated before the asynchronous apply, so getTimeStamp returns the new value
     * right away, even before the file is written.
     */
    public static synchronized void setTimeStamp(long timestamp) {
        sTimeStamp = timestamp;
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(TIME_STAMP, sTimeStamp);
        editor.apply();
    }

    /**
     * Double-checked loading: the outer check skips the lock once a value is cached, and the inner
     * check stops two threads that both saw -1 from reading the file twice. If the key is absent
     * the cache stays -1, so each later call reads the file again until a value is stored.
     */
    public static long getTimeStamp() {
        if(sTimeStamp == -1) {
            synchronized (CPref.class) {
                if(sTimeStamp == -1) {
                    long tiemstamp = (sCtx.getSharedPreferences(PREF_FILE,
                            Context.MODE_PRIVATE)).getLong(TIME_STAMP, -1);
                    sTimeStamp = tiemstamp;
                }
            }
        }

        return sTimeStamp;
    }

    /**
     * Writes the token and its timestamp together in one apply, so a reader sees either both new
     * values or both old ones. The static fields contactToken and contactTokenTimeStamp are not
     * touched.
     */
    public static synchronized void setContactToken(long timeStamp, String contactToken) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_CONTACT_TIME_STAMP, timeStamp);
        editor.putString(KEY_CONTACT_TOKEN, contactToken);
        editor.apply();
    }

    /**
     * Always reads the file and never the static fields, which the locals of the same name hide
     * here.
     */
    public static String getContactToken(long timeStamp) {
        synchronized (CPref.class) {
            SharedPreferences pref = sCtx.getSharedPreferences(
                    PREF_FILE, Context.MODE_PRIVATE);
            long contactTokenTimeStamp = pref.getLong(KEY_CONTACT_TIME_STAMP, -1);
            String contactToken;
            // The comparison is strict. With a stored timestamp of 500, an argument of 400 returns
            // the token, and 500 or 600 returns null. A missing entry reads as -1, so it returns
            // null for any argument of -1 or more.
            if (contactTokenTimeStamp > timeStamp) {
                contactToken = pref.getString(KEY_CONTACT_TOKEN, null);
            } else {
                contactToken = null;
            }

            return contactToken;
        }
    }

    /**
     * Same cache-then-persist order as setTimeStamp, so getSentPushTimeStamp returns the new value
     * at once.
     */
    public static synchronized void setSentPushTimeStamp(long sentPushTimeStamp) {
        sSentPushTimeStamp = sentPushTimeStamp;
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(SENT_PUSH_TIME_STAMP, sSentPushTimeStamp);
        editor.apply();
    }

    /**
     * Same double-checked loading as getTimeStamp. A missing key keeps -1 and is read again on the
     * next call.
     */
    public static long getSentPushTimeStamp() {
        if(sSentPushTimeStamp == -1) {
            synchronized (CPref.class) {
                if(sSentPushTimeStamp == -1) {
                    long sentPushTimeStamp = (sCtx.getSharedPreferences(PREF_FILE,
                            Context.MODE_PRIVATE)).getLong(SENT_PUSH_TIME_STAMP, -1);
                    sSentPushTimeStamp = sentPushTimeStamp;
                }
            }
        }

        return sSentPushTimeStamp;
    }

    /**
     * The cached sTimeStamp, sSentPushTimeStamp and sAPIVersion are reset here.
     */
    public static synchronized void clearAllPreference() {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        // The caches must be reset with the file, or the getters would keep returning the cleared
        // values. After this, getAPIVersion recomputes the version and stores it again.
        sTimeStamp = -1;
        sSentPushTimeStamp = -1;
        sAPIVersion = null;
    }

    /**
     * Takes any key of contact_pref, including the individual-item keys written by
     * setContactAgentIndividualItemsEnabled. None of the caches are reset, so removing a cached
     * key leaves its getter returning the old value.
     */
    public static synchronized void remove(String key) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        editor.apply();
    }

    public static boolean contains(String key) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    public static boolean isFirstUpload() {
        final SharedPreferences pref =
                sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // Returns true when the flag has never been written, including after clearAllPreference.
        return pref.getBoolean(CONTACT_AGENT_IS_FIRST_UPLOAD, true);
    }

    public static void setFirstUpload(boolean b) {
        SharedPreferences pref =
                sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(CONTACT_AGENT_IS_FIRST_UPLOAD, b);

        editor.apply();
    }

    //For Contact Agent
    public static PrivacyConstants getPrivacy() {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // An absent value reads as the numeric value of PRIVACY_LIMITED_PUBLIC, so that level is
        // the default.
        int privacyValue = pref.getInt(PRIVACY_VALUE, PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue());
        PrivacyConstants privacy;
        // Any stored value other than 0 to 4 falls back to PRIVACY_LIMITED_PUBLIC.
        switch (privacyValue){
            case 0 :
                privacy = PrivacyConstants.PRIVACY_PUBLIC;
                break;
            case 1 :
                privacy = PrivacyConstants.PRIVACY_PRIVATE;
                break;
            case 2 :
                privacy = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
            case 3 :
                privacy = PrivacyConstants.PRIVACY_SELECTED;
                break;
            case 4 :
                privacy = PrivacyConstants.PRIVACY_FAVORITES;
                break;
            default :
                privacy = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
        }
        return privacy;
    }

    public static void setPrivacy(PrivacyConstants privacy) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // privacy must not be null. A later getPrivacy gives back the same constant only when
        // getValue returns the number that getPrivacy's switch maps to it.
        editor.putInt(PRIVACY_VALUE, privacy.getValue());
        editor.apply();
    }

    /**
     * Returns null when no status message has been stored.
     */
    public static String getStatusMessage(){
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.getString(STATUS_MESSAGE, null);
    }

    public static void setStatusMessage(String statusMessage){
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(STATUS_MESSAGE, statusMessage);
        editor.apply();
    }

    /**
     * Every call takes the class lock, which also guards the load-compute-store sequence. If
     * nothing is stored, the value from checkApiVersion is persisted and cached, so later calls
     * and later process starts reuse it.
     */
    public static String getAPIVersion() {
        synchronized (CPref.class) {
            if(sAPIVersion == null) {
                SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                String apiVersion = pref.getString(CONTACT_API_VERSION, null);
                if(apiVersion != null) {
                    sAPIVersion = apiVersion;
                } else {
                    String newApiVersion = checkApiVersion();
                    setAPIVersion(newApiVersion);
                    sAPIVersion = newApiVersion;
                }
            }

            return sAPIVersion;
        }
    }


    /**
     * Writes only the file. The cached sAPIVersion keeps its current value until
     * clearAllPreference resets it, so a value set here shows in getAPIVersion only when nothing
     * is cached yet.
     */
    public static void setAPIVersion(String APIVersion) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONTACT_API_VERSION, APIVersion);
        editor.apply();
    }

    /**
     * The privacy index is stored as a string under "showMyProfile_index", unlike getPrivacy's int
     * under its own key. The two getters therefore read independent values.
     */
    public static PrivacyConstants getPrivacySettings() throws PackageManager.NameNotFoundException {
        Context otherAppsContext = null;
        String  privacy = null;
        if(CommonFeature.getIsSupportedSamsungDevice()) {
            // createPackageContext throws NameNotFoundException when the contacts package is not
            // installed, and this method passes it to the caller.
            otherAppsContext = sCtx.createPackageContext(sContactPackageName, 0);
            SharedPreferences sharedPreferences = otherAppsContext.getSharedPreferences("SharedItem", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            privacy = sharedPreferences.getString("showMyProfile_index", "");
        }else {
             // On other devices the same key is read from this SDK's own file, where
             // setContactAgentPrivacySettings writes it.
             privacy = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).
                            getString("showMyProfile_index", "");
        }

        // A missing or empty value becomes the string form of PRIVACY_LIMITED_PUBLIC's value, so
        // parsing always has a number to work with in that case.
        if (TextUtils.isEmpty(privacy))
            privacy = String.valueOf(PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue());

        // A stored string that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        int privacyValue = Integer.valueOf(privacy);
        PrivacyConstants privacyType;
        // Values other than 0 to 4 map to PRIVACY_LIMITED_PUBLIC, the same mapping as
        // getPrivacy.
        switch (privacyValue) {
            case 0:
                privacyType = PrivacyConstants.PRIVACY_PUBLIC;
                break;
            case 1:
                privacyType = PrivacyConstants.PRIVACY_PRIVATE;
                break;
            case 2:
                privacyType = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
            case 3:
                privacyType = PrivacyConstants.PRIVACY_SELECTED;
                break;
            case 4:
                privacyType = PrivacyConstants.PRIVACY_FAVORITES;
                break;
            default:
                privacyType = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
        }
        return privacyType;
    }

    /**
     * Reads an int flag under the given key from the same source that getPrivacySettings uses on
     * this device type.
     */
    public static boolean isIndividualItemsEnabled(String key) throws PackageManager.NameNotFoundException {
        boolean isMode = false;
        int mode = 0;
        if (CommonFeature.getIsSupportedSamsungDevice()) {
            Context otherAppsContext = sCtx.createPackageContext(sContactPackageName, 0);
            SharedPreferences sharedPreferences = otherAppsContext.getSharedPreferences("SharedItem", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            mode = sharedPreferences.getInt(key, 0);
        } else {
            mode = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
                    .getInt(key, 0);
        }
        // Only exactly 1 counts as enabled. A missing key reads as 0, and 0, 2 or any other value
        // all give false.
        if (mode == 1) {
            CLog.i("isIndividualItemsEnabled() key is " + key + " on",TAG);

            isMode = true;
        } else {
            CLog.i("isIndividualItemsEnabled() key is " + key + " off",TAG);

            isMode = false;
        }
        return isMode;
    }


    public static void setContactAgentPrivacySettings(String strValue){
        // Writes only on devices that are not supported Samsung devices. On supported devices
        // getPrivacySettings reads the contacts package instead, so a value written here would
        // never be read, and the method only logs.
        if(!CommonFeature.getIsSupportedSamsungDevice()) {
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("showMyProfile_index", strValue);
            editor.apply();
            CLog.d("setContactAgentPrivacySettings privacy is " + strValue,TAG);
        } else {
            CLog.i("This device is supported coreapps",TAG);
        }

    }

    public static void setContactAgentIndividualItemsEnabled(String key, int value) {
        // Same device split as setContactAgentPrivacySettings. Pass 1 for a key that
        // isIndividualItemsEnabled should report as enabled.
        if(!CommonFeature.getIsSupportedSamsungDevice()) {
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.apply();

            CLog.d("setContactAgentIndividualItemsEnabled key : " + key ," mode : " + value,TAG);
        } else {
            CLog.i("This device is supported coreapps",TAG);
        }
    }

    /**
     * Stored in contact_pref, so clearAllPreference erases it along with the other keys.
     */
    public static void setStackedPush(boolean isStackedPush) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_STACKED_PUSH, isStackedPush);
        editor.apply();
    }

    /**
     * Always returns "v1". getAPIVersion uses it only when no version is stored.
     */
    public static String checkApiVersion() {
        return "v1";
    }


}
