/*
 * Caches, per SIM IMSI, a Profile holding the user's duid, msisdn and per-service access tokens,
 * filled on demand from EasySignUpInterface. Every read and write of the shared sProfile list
 * happens under the ProfileManager class lock. The lookup methods call setAuthInfo while holding
 * that lock, which works because the lock is reentrant. Each lookup by imsi or duid first scans
 * the cache, then refreshes either one IMSI or every SIM slot, scans once more, and returns null
 * when both scans miss. clearAuthInfo and removeAuthInfo empty the cache wholly or token by token.
 */
package com.samsung.android.coreapps.chat.model.profile;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.FLog;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.MultiSimManagerRef;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class ProfileManager {

    private static final String TAG = ProfileManager.class.getSimpleName();

    /**
     * setAuthInfo adds an entry only after removing or not finding one for that IMSI, so it keeps
     * at most one profile per IMSI. Order matters because lookups with an empty IMSI fall back to
     * the first element.
     */
    private static ArrayList<Profile> sProfile = new ArrayList<Profile>();

    /**
     * Refreshes the cached profile for one IMSI and service. Returns false for an empty imsi or
     * duid, and true once a non-empty duid is obtained, even if the access token or msisdn is
     * empty; those cases are only logged.
     */
    public static boolean setAuthInfo(Context context, String imsi, int svcId) {
        boolean retVal = false;

        if ((imsi == null) || (imsi.length() == 0)) {
            FLog.e("setAuthInfo with invalid imsi", TAG);
            return retVal;
        }

        String myDuid = EasySignUpInterface.getDuid(imsi);
        String accessToken = EasySignUpInterface.getAccessToken(context, imsi, svcId);
        if (TextUtils.isEmpty(myDuid)) {
            FLog.e("setAuthInfo fail, myDuid : " + myDuid, TAG);
            FLog.d("with imsi: " + imsi, TAG);
            return retVal;
        }

        synchronized (ProfileManager.class) {
            int cnt = 0;
            Iterator<Profile> iterator = sProfile.iterator();
            while (iterator.hasNext()) {
                Profile profile = iterator.next();
                if (TextUtils.equals(profile.mImsi, imsi)) {
                    // Removing the old token first yields the count of other services left.
                    // Example: {1=a} refreshed for svcId 1 gives 0, so the profile is dropped and
                    // rebuilt below with a fresh duid and msisdn. {1=a, 2=b} gives 1, so only
                    // svcId 1's token is replaced and the cached duid and msisdn stay.
                    cnt = profile.removeAccessToken(svcId);
                    if (cnt == 0) {
                        iterator.remove();
                    } else {
                        // The token is stored even if empty, and hasAuthInfo and the lookups then
                        // treat this service as having no token.
                        profile.addAccessToken(svcId, accessToken);
                        FLog.d("setAuthInfo add accessToken, imsi=" + imsi + ", svcId=" + svcId + ", profile = "
                                + profile.toString(), TAG);
                        if (TextUtils.isEmpty(accessToken)) {
                            FLog.e("setAuthInfo invalid accessToken, imsi=" + imsi + ", svcId=" + svcId, TAG);
                        }
                    }
                }
            }
            // cnt is still 0 when no profile had this IMSI or the matching one was just removed,
            // so exactly one fresh profile takes its place.
            if (cnt == 0) {
                String msisdn = EasySignUpInterface.getMsisdn(context, imsi);
                Profile profile = new Profile(imsi, myDuid, svcId, accessToken, msisdn);
                FLog.d("setAuthInfo, imsi=" + imsi + ", svcId=" + svcId + ", profile = " + profile.toString(), TAG);

                if (TextUtils.isEmpty(accessToken)) {
                    FLog.e("setAuthInfo invalid accessToken, imsi=" + imsi + ", svcId=" + svcId, TAG);
                } else if (TextUtils.isEmpty(msisdn)) {
                    FLog.e("setAuthInfo invalid msisdn, imsi=" + imsi + ", svcId=" + svcId, TAG);
                }
                // The profile is added even when its token or msisdn is empty; only the log
                // differs.
                sProfile.add(profile);
            }

            retVal = true;
        }

        return retVal;
    }

    public static boolean setAuthInfo(Context context, int svcId) {
        boolean retVal = false;

        synchronized (ProfileManager.class) {
            // On multi-SIM devices every slot is refreshed, and retVal is true if any slot
            // succeeded. The nested lock on the same class is reentrant.
            if (DeviceUtils.isMultiSimDevice()) {
                int slotCount = MultiSimManagerRef.getSimSlotCount();
                for (int slotId = 0; slotId < slotCount; slotId++) {
                    String slotImsi = SimUtil.getImsiUsingSlotId(slotId);
                    retVal |= setAuthInfo(context, slotImsi, svcId);
                }
            } else {
                // Single-SIM devices use the account IMSI; if it is empty, the call returns false.
                String imsi = SimUtil.getAccountIMSI(context);
                retVal = setAuthInfo(context, imsi, svcId);
            }
        }

        return retVal;
    }

    /**
     * True only if a profile for this IMSI holds a non-empty token for svcId. This method never
     * refreshes the cache.
     */
    public static boolean hasAuthInfo(String imsi, int svcId) {
        synchronized (ProfileManager.class) {
            for (Profile profile : sProfile) {
                if (TextUtils.equals(profile.mImsi, imsi)) {
                    if (!TextUtils.isEmpty(profile.getAccessToken(svcId))) {
                        return true;
                    }
                }
            }

            FLog.i("hasAuthInfo with imsi FALSE", TAG);
            return false;
        }
    }

    public static void clearAuthInfo() {
        synchronized (ProfileManager.class) {
            FLog.i("clearAuthInfo", TAG);
            sProfile.clear();
        }
    }

    /**
     * Finds the first profile holding this token and removes that one entry. The profile leaves
     * the list when that was its last token. Returns false when no profile has the token.
     */
    public static boolean removeAuthInfo(String accessToken) {
        synchronized (ProfileManager.class) {
            Profile profileTemp = null;

            for (Profile profile : sProfile) {
                if (profile.mMap.containsValue(accessToken)) {
                    profileTemp = profile;
                    break;
                }
            }

            if (profileTemp == null) {
                FLog.i("removeAuthInfo false", TAG);
                return false;
            }

            if (profileTemp.removeAccessToken(accessToken) == 0) {
                sProfile.remove(profileTemp);
            }
            FLog.i("removeAuthInfo true", TAG);
            return true;
        }
    }

    public static String getMyDuid(Context context, String imsi) {
        synchronized (ProfileManager.class) {
            if (TextUtils.isEmpty(imsi)) {
                // With no IMSI given, every SIM slot is refreshed for service 1 when the cache is
                // empty or its first profile lacks a duid, and the first profile's IMSI is then
                // used.
                if (sProfile.size() == 0 || TextUtils.isEmpty(sProfile.get(0).mMyDuid)) {
                    setAuthInfo(context, 1);
                }
                if (sProfile.size() == 0) {
                    FLog.e("getMyDuid. profileList is not set yet.", TAG);
                    return null;
                }
                imsi = sProfile.get(0).mImsi;
            }

            for (Profile profile : sProfile) {
                if (TextUtils.equals(profile.mImsi, imsi)) {
                    FLog.d("getMyDuid : " + profile.toString(), TAG);
                    // A cached duid counts only if this profile has at least one non-empty token
                    // for any service; otherwise the refresh below runs.
                    for (int key:profile.mMap.keySet()) {
                        if (!TextUtils.isEmpty(profile.getAccessToken(key))) {
                            return profile.mMyDuid;
                        }
                    }
                }
            }

            // After the refresh, the duid is returned even if no token was obtained, because
            // setAuthInfo succeeds on a duid alone.
            if (setAuthInfo(context, imsi, 1)) {
                for (Profile profile : sProfile) {
                    if (TextUtils.equals(profile.mImsi, imsi)) {
                        FLog.d("getMyDuid : " + profile.toString(), TAG);
                        return profile.mMyDuid;
                    }
                }
            }

            FLog.e("getMyDuid, wrong imsi, please check again", TAG);
        }

        return null;
    }

    /**
     * Follows the same flow as getMyDuid but keyed on svcId. The empty-IMSI refresh runs when the
     * first profile has no token for svcId, and a cached hit needs a non-empty token for that
     * service.
     */
    public static String getAccessToken(Context context, String imsi, int svcId) {
        synchronized (ProfileManager.class) {
            if (TextUtils.isEmpty(imsi)) {
                if (sProfile.size() == 0 || TextUtils.isEmpty(sProfile.get(0).getAccessToken(svcId))) {
                    setAuthInfo(context, svcId);
                }
                if (sProfile.size() == 0) {
                    FLog.e("getAccessToken. profileList is not set yet.", TAG);
                    return null;
                }
                imsi = sProfile.get(0).mImsi;
            }

            for (Profile profile : sProfile) {
                if (TextUtils.equals(profile.mImsi, imsi)) {
                    FLog.d("getAccessToken : " + profile.toString(), TAG);
                    if (!TextUtils.isEmpty(profile.getAccessToken(svcId))) {
                        return profile.getAccessToken(svcId);
                    }
                }
            }

            // After this IMSI is refreshed, the token is returned as stored, which may be null or
            // empty.
            if (setAuthInfo(context, imsi, svcId)) {
                for (Profile profile : sProfile) {
                    if (TextUtils.equals(profile.mImsi, imsi)) {
                        FLog.d("getAccessToken : " + profile.toString(), TAG);
                        return profile.getAccessToken(svcId);
                    }
                }
            }

            FLog.e("getAccessToken, wrong imsi, please check again", TAG);
        }

        return null;
    }

    /**
     * Looks up by duid instead of IMSI. An empty myDuid returns null without touching the cache or
     * refreshing.
     */
    public static String getAccessToken(String myDuid, Context context, int svcId) {
        if (!TextUtils.isEmpty(myDuid)) {
            synchronized (ProfileManager.class) {
                for (Profile profile : sProfile) {
                    // A matching duid ends the search only when that profile has a token for
                    // svcId; otherwise a refresh runs.
                    if (TextUtils.equals(profile.mMyDuid, myDuid)
                            && !TextUtils.isEmpty(profile.getAccessToken(svcId))) {
                        FLog.d("getAccessToken : " + profile.toString(), TAG);
                        return profile.getAccessToken(svcId);
                    }
                }

                // Refreshes every SIM slot for svcId, then returns the token of the first profile
                // with this duid, whether empty or not.
                if (setAuthInfo(context, svcId)) {
                    for (Profile profile : sProfile) {
                        if (TextUtils.equals(profile.mMyDuid, myDuid)) {
                            FLog.d("getAccessToken : " + profile.toString(), TAG);
                            return profile.getAccessToken(svcId);
                        }
                    }
                }

                FLog.e("getAccessToken, wrong myDuid: " + myDuid + ", please check again", TAG);
            }
        }

        return null;
    }

    /**
     * Looks up the IMSI for a duid and refreshes every slot for service 1 on a miss. setAuthInfo
     * never stores a profile with an empty duid, so an empty duid ends with null after that
     * refresh.
     */
    public static String getImsi(Context context, String duid) {
        synchronized (ProfileManager.class) {
            for (Profile profile : sProfile) {
                if (TextUtils.equals(profile.mMyDuid, duid)) {
                    FLog.d("getImsi : " + profile.toString(), TAG);
                    return profile.mImsi;
                }
            }

            if (setAuthInfo(context, 1)) {
                for (Profile profile : sProfile) {
                    if (TextUtils.equals(profile.mMyDuid, duid)) {
                        FLog.d("getImsi : " + profile.toString(), TAG);
                        return profile.mImsi;
                    }
                }
            }

            FLog.e("getImsi, wrong duid: " + duid + ", please check again", TAG);
        }

        return null;
    }

    /**
     * Returns the cached msisdn for a duid. The value can be empty, because setAuthInfo stores
     * profiles without one. An empty duid returns null with no refresh.
     */
    public static String getMsisdn(Context context, String myDuid) {
        if (!TextUtils.isEmpty(myDuid)) {
            synchronized (ProfileManager.class) {
                for (Profile profile : sProfile) {
                    if (TextUtils.equals(profile.mMyDuid, myDuid)) {
                        FLog.d("getMsisdn : " + profile.toString(), TAG);
                        return profile.mMsisdn;
                    }
                }

                if (setAuthInfo(context, 1)) {
                    for (Profile profile : sProfile) {
                        if (TextUtils.equals(profile.mMyDuid, myDuid)) {
                            FLog.d("getMsisdn : " + profile.toString(), TAG);
                            return profile.mMsisdn;
                        }
                    }
                }

                FLog.e("getMsisdn, wrong myDuid, please check again", TAG);
            }
        }

        return null;
    }

    /**
     * Copies the duids while holding the lock and returns null rather than an empty list when
     * nothing is cached. No refresh is attempted.
     */
    public static ArrayList<String> getAvailableMyDuid() {
        ArrayList<String> myDuidList = new ArrayList<String>();

        synchronized (ProfileManager.class) {
            for (Profile profile : sProfile) {
                myDuidList.add(profile.mMyDuid);
            }
        }

        if (myDuidList.size() < 1) {
            myDuidList = null;
        }

        return myDuidList;
    }

    /**
     * Same as getAvailableMyDuid but for msisdns; entries may be null or empty, since profiles are
     * stored without checking them.
     */
    public static ArrayList<String> getAvailableMyMsisdn() {
        ArrayList<String> myMsisdnList = new ArrayList<String>();

        synchronized (ProfileManager.class) {
            for (Profile profile : sProfile) {
                myMsisdnList.add(profile.mMsisdn);
            }
        }

        if (myMsisdnList.size() < 1) {
            myMsisdnList = null;
        }

        return myMsisdnList;
    }

    /**
     * Returns the shared list itself, not a copy, so changes made through it affect every lookup
     * here.
     */
    public static ArrayList<Profile> getProfile() {
        synchronized (ProfileManager.class) {
            return sProfile;
        }
    }
}
