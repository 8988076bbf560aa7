/*
 * Keeps the contact agent's settings in two layers: static fields that cache server URLs, device
 * id, access token and API version in memory, and a private SharedPreferences file for values that
 * must outlive the process. init must run first, because every method that touches preferences
 * goes through sCtx and throws NullPointerException while it is null. getAuthResult fills the
 * in-memory layer from EasySignUpInterface, getAPIVersion and getSentPushTimeStamp load lazily
 * from the file, and clearAllPreference wipes the file and most cached fields.
 */
package com.samsung.android.coreapps.contact.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.CommonFeature;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.coreapps.contact.ContactAgent;
import com.samsung.android.coreapps.local.EasySignUpInterface;

public class CPref {

    private static final String PREF_FILE = "contact_pref";
    private static final String SHARED_FILE = "SharedItem";

    private static final String TIME_STAMP = "timestamp";
    private static final String IS_STACKED_PUSH = "is_stacked_push";
    private static final String SENT_PUSH_TIME_STAMP = "sentpush_timestamp";
    private static final String STATUS_MESSAGE = "status_message";
    private static final String TAG = CPref.class.getSimpleName();
    private static final String CONTACT_AGENT_IS_FIRST_UPLOAD = "is_first_upload";
    private static final String PRIVACY_INDEX = "showMyProfile_index";
    private static final String PRIVACY_VALUE = "privacy_value";
    private static final String CONTACT_API_VERSION = "contact_api_version";

    /**
     * me profile preference sync value
     */
    public static boolean meProfileSync = false;

    public static boolean mePrivacySync = false;

    /**
     * Set only by init and null until then.
     */
    static Context sCtx;

    private static String sDuid = null;
    private static String sOrsServer = null;
    private static String sOrcaServer = null;
    private static String sAccessToken = null;
    private static long sTimeStamp = -1;
    /**
     * -1 marks "not loaded yet"; volatile so the unlocked first check in getSentPushTimeStamp sees
     * writes made under the class lock.
     */
    private static volatile long sSentPushTimeStamp = -1;
    private static String sAPIVersion = null;
    /**
     * Evaluated once at class load, before init runs, so it does not depend on sCtx.
     */
    private static String sContactPackageName = FloatingFeatureRef.getContactPackageName();

    public static void init(Context context) {
        sCtx = context;
    }

    public static void setAccessToken(String accessToken) {
        sAccessToken = accessToken;
    }

    public static String getAccessToken() {
        return sAccessToken;
    }

    public static synchronized String getDuid() {
        return sDuid;
    }

    public static synchronized void setDuid(String duid) {
        sDuid = duid;
    }

    /**
     * Memory is updated first and the file is written asynchronously by apply(), so a read in this
     * process sees the new value at once.
     */
    public static synchronized void setSentPushTimeStamp(long time) {
        sSentPushTimeStamp = time;
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(SENT_PUSH_TIME_STAMP, time);
        editor.apply();
    }

    /**
     * Double-checked loading: the outer test skips the lock once a value is cached, and the inner
     * test stops two threads from both reading the file. If the file has no entry, the default -1
     * is stored back, so every call re-reads until a timestamp is set.
     */
    public static long getSentPushTimeStamp() {
        if (sSentPushTimeStamp == -1) {
            synchronized (CPref.class) {
                if (sSentPushTimeStamp == -1) {
                    long time = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getLong(SENT_PUSH_TIME_STAMP, -1);
                    sSentPushTimeStamp = time;
                }
            }
        }

        return sSentPushTimeStamp;
    }

    /**
     * The in-memory sent-push timestamp and the two sync flags are left as they are, so
     * getSentPushTimeStamp keeps returning its last cached value after this call.
     */
    public static synchronized void clearAllPreference() {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
        sAccessToken = null;
        sDuid = null;
        sTimeStamp = -1;
        sOrsServer = null;
        sOrcaServer = null;
        sAPIVersion = null;
    }

    public static boolean contains(String key) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.contains(key);
    }

    public static synchronized String getOrcaServer() {
        return sOrcaServer;
    }

    public static synchronized void setOrcaServer(String orcaServer) {
        sOrcaServer = orcaServer;
    }

    public static synchronized String getOrsServer() {
        return sOrsServer;
    }

    public static synchronized void setOrsServer(String orsServer) {
        sOrsServer = orsServer;
    }

    /**
     * EasySignUpInterface is queried only while no orca URL is cached; once one is set, later
     * calls return true without checking the ors URL again. Both URLs must be non-empty or neither
     * is stored: orca present but ors empty leaves both fields null and returns false.
     */
    public static boolean setServer() {
        boolean result = false;
        if (getOrcaServer() == null) {
            String orcaUrl = EasySignUpInterface.getUrl(sCtx, "orca");
            String orsUrl = EasySignUpInterface.getUrl(sCtx, "ors");

            if (!TextUtils.isEmpty(orcaUrl) && !TextUtils.isEmpty(orsUrl)) {
                setOrcaServer(orcaUrl);
                setOrsServer(orsUrl);
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Always re-queries the sign-up interface. If either the token or the duid is empty, nothing
     * is overwritten, so earlier cached values survive and false is returned.
     */
    public static boolean setAuthInfo() {
        boolean result = false;

        String accessToken = EasySignUpInterface.getAccessToken(sCtx);
        String duid = EasySignUpInterface.getDuid();

        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(duid)) {
            setDuid(duid);
            setAccessToken(accessToken);
            result = true;
        }

        return result;
    }

    /**
     * A missing key reads as true, so a fresh install or a cleared file reports a first upload
     * until setFirstUpload(false) is stored.
     */
    public static boolean isFirstUpload() {
        boolean isFirstTime = false;
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        isFirstTime = pref.getBoolean(CONTACT_AGENT_IS_FIRST_UPLOAD, true);
        CLog.d("isFirstUpload() - CONTACT_AGENT_IS_FIRST_UPLOAD : " + isFirstTime, TAG);
        return isFirstTime;
    }

    public static void setFirstUpload(boolean b) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(CONTACT_AGENT_IS_FIRST_UPLOAD, b);
        CLog.d("setFirstUpload() - CONTACT_AGENT_IS_FIRST_UPLOAD : " + b, TAG);
        editor.apply();
    }

    /**
     * A missing key, or any stored number other than 0 to 4, yields PRIVACY_LIMITED_PUBLIC.
     */
    public static ContactAgent.PrivacyConstants getPrivacy() {

        // setPrivacy writes getValue() under the same key, and the switch below maps the number
        // back; a stored 4, for example, becomes PRIVACY_FAVORITES.
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        int nPrivacyOn = pref.getInt(PRIVACY_VALUE, ContactAgent.PrivacyConstants.PRIVACY_LIMITED_PUBLIC
                .getValue());

        ContactAgent.PrivacyConstants privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_LIMITED_PUBLIC;

        switch(nPrivacyOn) {
            case 0:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_PUBLIC;
                break;
            case 1:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_PRIVATE;
                break;
            case 2:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
            case 3:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_SELECTED;
                break;
            case 4:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_FAVORITES;
                break;
            default:
                break;
        }

        return privacyConstant;
    }

    public static void setPrivacy(ContactAgent.PrivacyConstants privacyValue) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PRIVACY_VALUE, privacyValue.getValue());
        editor.apply();
    }

    /**
     * Both lookups run before the &&, so auth info is refreshed even when the server lookup fails;
     * the result is true only if both succeeded.
     */
    public static boolean getAuthResult() {
        boolean result = setServer();
        boolean authInfoResult = setAuthInfo();
        result = result && authInfoResult;
        return result;
    }

    /**
     * Resolves in three steps: the cached field, then the stored string, then checkApiVersion,
     * whose answer is persisted so later processes skip that step. On a fresh install the first
     * call therefore stores and returns "v1".
     */
    public static synchronized String getAPIVersion() {
        if (sAPIVersion == null) { // nothing in memory
            String apiVersion = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(CONTACT_API_VERSION, null);
            if (apiVersion != null) {
                sAPIVersion = apiVersion;
                return sAPIVersion;
            } else {
                String serverApiVersion = checkApiVersion();
                setAPIVersion(serverApiVersion);
                sAPIVersion = serverApiVersion;
            }
        }
        return sAPIVersion;
    }

    public static void setAPIVersion(String APIVersion) {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(CONTACT_API_VERSION, APIVersion);
        editor.apply();
        return;
    }

    /**
     * Reads a string index, not the int under PRIVACY_VALUE that getPrivacy uses. When
     * CommonFeature.getIsSupportedSamsungDevice() is true, the source is the SharedItem file of
     * the package named by sContactPackageName, and createPackageContext throws
     * NameNotFoundException if that package is absent.
     */
    public static ContactAgent.PrivacyConstants getPrivacySettings() throws PackageManager.NameNotFoundException{

        String nPrivacyOn = "";
        SharedPreferences pref;
        if(CommonFeature.getIsSupportedSamsungDevice()) {
            Context coreContext = sCtx.createPackageContext(sContactPackageName, 0);
            pref = coreContext.getSharedPreferences(SHARED_FILE,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            nPrivacyOn = pref.getString(PRIVACY_INDEX, "");
        } else {
             pref = sCtx.getSharedPreferences(PREF_FILE,
                    Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);
            nPrivacyOn = pref.getString(PRIVACY_INDEX, "");
        }

        // An empty or missing index is replaced by a number, but a non-numeric stored string still
        // reaches Integer.valueOf and throws NumberFormatException.
        if (TextUtils.isEmpty(nPrivacyOn)) {
            nPrivacyOn = String.valueOf(ContactAgent.PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue());
        }

        int privacyOn = Integer.valueOf(nPrivacyOn);
        ContactAgent.PrivacyConstants privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_LIMITED_PUBLIC;

        switch(privacyOn) {
            case 0:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_PUBLIC;
                break;
            case 1:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_PRIVATE;
                break;
            case 2:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
            case 3:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_SELECTED;
                break;
            case 4:
                privacyConstant = ContactAgent.PrivacyConstants.PRIVACY_FAVORITES;
                break;
            default:
                break;
        }

        return privacyConstant;
    }

    /**
     * Returns a fixed "v1" without contacting any server; getAPIVersion persists whatever this
     * returns.
     */
    public static String checkApiVersion(){
        String apiVersion = "v1";
        return apiVersion;
    }
}
