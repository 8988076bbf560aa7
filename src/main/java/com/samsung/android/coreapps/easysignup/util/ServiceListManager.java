/*
 * Keeps lists of integer service IDs, stored through AuthDbMgr as JSON array text keyed by the
 * current IMSI and a list type such as the two constants here. Each change is a read-modify-write:
 * loadServiceList parses the stored text into an int array, the caller rebuilds a new JSONArray
 * from it, and the whole text is written back. getServiceList stands apart from storage and asks
 * EasySignUpInterface which of services 0 to 2 can still be joined.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.content.Context;
import android.provider.Telephony;

import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.CommonUtils;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.coreapps.easysignup.db.AuthDbMgr;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;

public class ServiceListManager {
    private static final String TAG = "ServiceListManager";

    public static final String TNC_AGREE_SERVICE_LIST = "tnc_agree_service_list";
    public static final String SDK_SERVICE_ON_LIST = "sdk_service_on_list";

    /**
     * Replaces the whole stored list with sid_list in its order; a null list writes nothing and
     * returns false, while an empty list writes "[]".
     */
    public static boolean saveServiceList(String listType, ArrayList<Integer> sid_list){
        boolean result = false;

        if(sid_list == null){
            result = false;
        }else{
            JSONArray jArray = new JSONArray();
            for(int i = 0;i<sid_list.size();i++){
                jArray.put(sid_list.get(i));
            }
            ELog.i("saveServiceList " + listType + " " + jArray.toString(), TAG);
            AuthDbMgr.updateService(SimUtil.getIMSI(), listType, jArray.toString());
            result = true;
        }

        return result;
    }

    /**
     * The result may be null; every caller here checks for null and then treats the list as empty.
     */
    public static int[] loadServiceList(String listType){
        String jsonString = AuthDbMgr.getService(SimUtil.getIMSI(), listType);
        int sid_list[] = CommonUtils.convertToIntArray(jsonString);
        ELog.i("loadServiceList " + listType + " " + Arrays.toString(sid_list), TAG);
        return sid_list;
    }

    /**
     * Appends sid unless it is already stored, in which case it returns false and writes nothing.
     * Example: stored [0,2] with sid 1 writes [0,2,1]; sid 2 returns false.
     */
    public static boolean saveService(String listType, int sid){
        int sid_list[] = loadServiceList(listType);
        JSONArray jArray = new JSONArray();

        if(sid_list != null){
            for(int i=0;i<sid_list.length;i++){
                if(sid_list[i] == sid){
                    ELog.e("Already this service was added...", TAG);
                    return false;
                }
                jArray.put(sid_list[i]);
            }
        }
        jArray.put(sid);

        ELog.i("saveService " + listType + " " + jArray.toString(), TAG);
        AuthDbMgr.updateService(SimUtil.getIMSI(), listType, jArray.toString());
        return true;
    }

    /**
     * Linear scan; returns false when nothing is stored.
     */
    public static boolean findService(String listType, int sid){
        boolean result = false;
        int sid_list[] = loadServiceList(listType);
        if(sid_list != null){
            ELog.i("findService " + listType + " " + Arrays.toString(sid_list), TAG);

            for(int i=0;i<sid_list.length;i++){
                if(sid == sid_list[i]){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Rewrites the list without any copy of sid, so [0,1,2,1] with sid 1 becomes [0,2]. When the
     * stored list loads as null nothing is written, yet the method still returns true.
     */
    public static boolean removeService(String listType, int sid){
        int sid_list[] = loadServiceList(listType);
        JSONArray jArray = new JSONArray();

        if(sid_list != null){
            for(int i=0;i<sid_list.length;i++){
                if(sid_list[i] != sid){
                    jArray.put(sid_list[i]);
                }
            }
            ELog.i("removeService " + listType + " " + jArray.toString(), TAG);
            AuthDbMgr.updateService(SimUtil.getIMSI(), listType, jArray.toString());
        }
        return true;
    }

    public static void removeAllService(String listType){
        ELog.i("removeAllService " + listType, TAG);
        // Clears the list for the current IMSI by storing an empty string.
        AuthDbMgr.updateService(SimUtil.getIMSI(), listType, "");
    }

    public static void reset(){
        removeAllService(TNC_AGREE_SERVICE_LIST);
        removeAllService(SDK_SERVICE_ON_LIST);
    }

    /**
     * Reads from CommonPref, a store separate from the AuthDbMgr lists; with no entry the text
     * "[]" is returned.
     */
    public static String getServiceListFromPref(String listType){
        String raw_str = CommonPref.getString(listType, "[]");
        return raw_str;
    }

    public static void deletePref(String listType){
        CommonPref.remove(listType);
    }

    /**
     * Checks services 0, 1 and 2 in that order and keeps those that are supported and not yet
     * joined; for example, if service 2 is joined and service 1 fails its default-SMS check, the
     * result is [0].
     */
    public static ArrayList<Integer> getServiceList(Context context, int joinServiceId){
        ArrayList<Integer> serviceIdList = new ArrayList<Integer>();
        if(isAddableService(context, 0)){
            serviceIdList.add(0);
        }
        // service 1 is only added when the preloaded message app is the default SMS app
        if(isAddableService(context, 1)
                && FloatingFeatureRef.getMessagePackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))){
            serviceIdList.add(1);
        }
        if(isAddableService(context, 2)){
            serviceIdList.add(2);
        }
        ELog.i("request service list : " + serviceIdList, TAG);

        return serviceIdList;
    }

    /**
     * A service counts as addable when getSupportedFeatures returns 0 or more and isJoined is
     * false; a negative value excludes it.
     */
    private static boolean isAddableService(Context context, int serviceId){
        return EasySignUpInterface.getSupportedFeatures(context, serviceId) >= 0
                                        && !EasySignUpInterface.isJoined(context, serviceId);
    }
}
