/*
 * Sends the results of sign-up, authentication, service on and off, deauthorisation, push and
 * validity checks to other components as intents. init must run first, because every sender that
 * builds an intent dereferences the static sContext. Most results go out as ordered broadcasts,
 * several restricted to receivers holding the ENHANCED_FEATURES permission; sendJoinResult stays
 * inside the process through LocalBroadcastManager, and sendBroadcastAuthResp can target a single
 * package. The list overloads loop over the single-ID senders, sending one broadcast per ID.
 */
package com.samsung.android.coreapps.easysignup.wrapper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.SimUtil;
import com.samsung.android.coreapps.easysignup.util.ELog;
import com.samsung.android.coreapps.local.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;

import java.util.ArrayList;

public class Broadcaster {
    public static int SDK_REQ_AUTH_RESP_FAIL = -1;
    public static int SDK_REQ_AUTH_RESP_REGISTER = 0;
    public static int SDK_REQ_AUTH_RESP_TNC = 1;

    private static final String TAG = "Broadcaster";
    /**
     * Set by init and shared by every sender; it stays null until init runs.
     */
    private static Context sContext = null;
    private static final String ACCESS_PUSH_PERMISSION = "com.samsung.android.coreapps.permission.ACCESS_PUSH";

    public static void init(Context context){
        sContext = context;
    }

    /**
     * The IMSI comes from the current SIM, not from a parameter. The ordered broadcast reaches
     * only receivers holding ENHANCED_FEATURES, and without FLAG_INCLUDE_STOPPED_PACKAGES, unlike
     * the other overload, apps in the stopped state do not get it.
     */
    public static void sendLoginResult(int sid, int authResult){
        ELog.i("Broadcaster.sendLoginResult : serviceId = " + sid + " , result = " + authResult, TAG);
        Intent loginResultIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT");
        loginResultIntent.putExtra("imsi", SimUtil.getIMSI());

        // -1 means the result is not bound to a single service
        if (sid != -1) {
            loginResultIntent.putExtra("service_id", sid);
        }
        loginResultIntent.putExtra("extra_login_result", authResult);

        sContext.sendOrderedBroadcast(loginResultIntent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    public static void sendServiceOnResult(ArrayList<Integer> serviceIdList) {
        ELog.i("Broadcaster.sendServiceOnResult : serviceIdList = " + serviceIdList, TAG);
        // Sends one broadcast per ID, in list order.
        for (int sid : serviceIdList) {
            sendServiceOnResult(sid);
        }
    }

    /**
     * Status 1 sends result 0 and any other status sends 1. No receiver permission is set.
     */
    public static void sendServiceOnResult(int serviceId){
        int status = EasySignUpInterface.getServiceStatus(sContext, serviceId);
        int result = status == 1 ? 0 : 1;

        ELog.i("Broadcaster.sendServiceOnResult : serviceId = " + serviceId + ", result = " + result, TAG);
        Intent serviceOnResultIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON_RESULT");
        // Also delivers to apps in the stopped state, which broadcasts skip by default.
        serviceOnResultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceOnResultIntent.putExtra("service_id", serviceId);
        serviceOnResultIntent.putExtra("extra_service_on_result", result);
        // Ordered delivery goes to one receiver at a time by priority; no final result receiver is
        // passed.
        sContext.sendOrderedBroadcast(serviceOnResultIntent, null);
    }

    public static void sendServiceOffResult(ArrayList<Integer> serviceIdList) {
        ELog.i("Broadcaster.sendServiceOffResult : serviceIdList = " + serviceIdList, TAG);
        for (int sid : serviceIdList) {
            sendServiceOffResult(sid);
        }
    }

    /**
     * Status 0 sends result 0 and any other status sends 1.
     */
    public static void sendServiceOffResult(int serviceId){
        int status = EasySignUpInterface.getServiceStatus(sContext, serviceId);
        int result = status == 0 ? 0 : 1;

        ELog.i("Broadcaster.sendServiceOffResult : serviceId = " + serviceId + ", result = " + result, TAG);
        Intent serviceOffResultIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF_RESULT");
        serviceOffResultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        serviceOffResultIntent.putExtra("service_id", serviceId);
        serviceOffResultIntent.putExtra("extra_service_off_result", result);
        sContext.sendOrderedBroadcast(serviceOffResultIntent, null);
    }

    public static void sendHeartBeatResult(){
        //do nothing
    }

    /**
     * A null or empty imsi gives an empty list, so the broadcast carries no imsi_list.
     */
    public static void sendDeauthResult(int result, String imsi){
        ArrayList<String> imsiList = new ArrayList<String>();

        if(!TextUtils.isEmpty(imsi)){
            imsiList.add(imsi);
        }
        sendDeauthResult(result, imsiList);
    }

    public static void sendDeauthResult(int result, ArrayList<String> imsiList){
        ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT " + result, TAG);

        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_DEAUTH_RESULT");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        intent.putExtra("extra_deauth_result", result);
        // The IMSI list is attached only when result is 0 and the list has at least one entry; a
        // non-zero result never carries it.
        if(result == 0 && imsiList != null && !imsiList.isEmpty()){
            intent.putStringArrayListExtra("imsi_list", imsiList);
        }

        sContext.sendOrderedBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    /**
     * Goes to any receiver, carrying the service ID and the result code as extras.
     */
    public static void sendDeleteServiceResult(int result, int sid){
        ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_DELETE_SERVICE_RESULT " + result + " " + sid, TAG);
        Intent loginResultIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_DELETE_SERVICE_RESULT");
        loginResultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        loginResultIntent.putExtra("service_id", sid);
        loginResultIntent.putExtra("extra_result", result);
        sContext.sendOrderedBroadcast(loginResultIntent, null);
    }

    /**
     * Local broadcast: only receivers registered with LocalBroadcastManager in this process get
     * it, so no permission or stopped-package flag applies.
     */
    public static void sendJoinResult(int type, int result, String imsi){
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN_RESULT");
        intent.putExtra("imsi", imsi);
        intent.putExtra("extra_join_type", type);
        intent.putExtra("extra_join_result", result);

        LocalBroadcastManager.getInstance(sContext).sendBroadcast(intent);
    }

    /**
     * Sends nothing when any ID is 5 or lower, e.g. [7,3] returns silently while [7,8] is
     * broadcast. A null list passes the filter and is put into the intent as null.
     */
    public static void sendUpdateResult(int result, String imsi, ArrayList<Integer> serviceIdList){
        if (hasPreloadedServiceId(serviceIdList)) {
            return;
        }

        ELog.i("BR : com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT_EX " + result, TAG);

        if(serviceIdList != null && serviceIdList.size() > 0){
            ELog.i("serviceIdList :" + serviceIdList.toString(), TAG);
        }else{
            ELog.i("serviceIdList contains nothing.", TAG);
        }

        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT_EX");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("imsi", imsi);
        intent.putExtra("extra_auth_result", result);
        intent.putIntegerArrayListExtra("service_id_list", serviceIdList);
        sContext.sendOrderedBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    // ids up to 5 belong to preloaded services
    private static boolean hasPreloadedServiceId(ArrayList<Integer> serviceIdList) {
        // Negative IDs also count, since only <= 5 is tested; a null or empty list returns false.
        if (serviceIdList != null) {
            for (int i=0; i<serviceIdList.size(); ++i) {
                if (serviceIdList.get(i) <= 5) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only pushType "reqAuthV3" selects the V3 action; any other value, null included, selects the
     * other action. Only receivers holding ACCESS_PUSH_PERMISSION get it.
     */
    public static void sendPushReqBroadcast(String pushType, String authType, String mn, String code){
        Intent intent = new Intent();

        if("reqAuthV3".equals(pushType)){
            intent.setAction("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH_V3");
        }else{
            intent.setAction("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_REQ_PUSH");
        }

        ELog.i("BR : " + intent.getAction() + " " + authType, TAG);
        intent.putExtra("push_type", pushType);
        intent.putExtra("auth_type", authType);
        intent.putExtra("mn", mn);
        intent.putExtra("auth_code", code);

        sContext.sendBroadcast(intent, ACCESS_PUSH_PERMISSION);
    }

    /**
     * Plain broadcast with no receiver permission, unlike sendPushReqBroadcast.
     */
    public static void sendPushResultBroadcast(String authType, int result, String authDevice){
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_2FA_AUTH_RESULT");

        ELog.i("BR : " + intent.getAction() + " " + result, TAG);
        intent.putExtra("auth_type", authType);
        intent.putExtra("result", result);
        intent.putExtra("auth_device", authDevice);

        sContext.sendBroadcast(intent);
    }


    /**
     * Despite the name, the action is the contact PHONE_NUMBER_CHANGE one, and duid is passed as
     * contact_duid.
     */
    public static void sendSamsungAccountResult(String duid){
        Intent intent = new Intent("com.samsung.android.coreapps.contact.PHONE_NUMBER_CHANGE");

        ELog.i("BR : " + intent.getAction() + " " + duid, TAG);
        intent.putExtra("contact_duid", duid);

        sContext.sendBroadcast(intent);
    }

    /**
     * With a package name, setPackage limits delivery to that one app; with null, every matching
     * receiver gets it.
     */
    public static void sendBroadcastAuthResp(int tnc, String pkg){
        ELog.i("sendBroadcastAuthResp " + tnc + " " + pkg, TAG);

        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SDK_REQ_AUTH_RESULT");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("tnc", tnc);

        if (pkg != null) {
            intent.setPackage(pkg);
        }

        sContext.sendBroadcast(intent);
    }

    /**
     * extra_result_code is 0 on success and 1 on failure. Only on success are STATUS and one extra
     * per service added, keyed "SERVICE_" plus the ID, so ID 3 gives SERVICE_3; a repeated ID
     * overwrites the earlier value.
     */
    public static void sendIsValidBroadcast(String msisdn, int status, ArrayList<EnhancedAccountUserResponse.ServiceInfo> res, boolean isSuccess){
        Intent intent = new Intent("com.samsung.android.coreapps.easysignup.intent.IS_VALID");
        intent.putExtra("msisdn", msisdn);
        int result = isSuccess ? 0 : 1;
        intent.putExtra("extra_result_code", result);

        ELog.d("debugStr " + CommonLog.debugStr(msisdn), TAG);
        ELog.d("is success : " + isSuccess, TAG);

        if(isSuccess){
            intent.putExtra("STATUS", status);

            if(res != null){
                for(int i=0;i<res.size();i++){
                    ELog.d("resp.svc s : " + res.get(i).getSerivceId() + " : " +  res.get(i).getServiceCondition(), TAG);
                    intent.putExtra("SERVICE_" + res.get(i).getSerivceId(), res.get(i).getServiceCondition());
                }
            }
        }

        sContext.sendBroadcast(intent);
    }

    /**
     * Like sendUpdateResult but with no filter on low IDs and its own action, so every list is
     * broadcast.
     */
    public static void sendAuthResult(int result, String imsi, ArrayList<Integer> sid_list) {
        Intent authResultIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_AUTH_RESULT");
        authResultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        authResultIntent.putExtra("imsi", imsi);
        authResultIntent.putExtra("extra_auth_result", result);
        authResultIntent.putIntegerArrayListExtra("service_id_list", sid_list);
        sContext.sendOrderedBroadcast(authResultIntent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    /**
     * This overload takes the IMSI as a parameter instead of reading the SIM's, carries no
     * service_id, and also reaches stopped apps.
     */
    public static void sendLoginResult(int result, String imsi) {
        Intent loginResultIntent = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LOGIN_RESULT");
        loginResultIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        loginResultIntent.putExtra("imsi", imsi);
        loginResultIntent.putExtra("extra_login_result", result);

        sContext.sendOrderedBroadcast(loginResultIntent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

}
