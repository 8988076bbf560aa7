/*
 * Sends result broadcasts for service on, service off, deregistration and an unauthenticated
 * device to one fixed target package, each limited to receivers holding a permission. Each intent
 * carries the service id from EnhancedFeatures.getInstance, or 0 when no instance exists. The on
 * and off results also carry the boolean outcome and are sent only when
 * CommonFeature.supportCoreAppsJoinAuth allows it, while the other two are always sent.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;

public class BroadcasterToCoreapps {

    private final static String TAG = BroadcasterToCoreapps.class.getSimpleName();

    /**
     * When the join check fails it only logs. For example, sendBroadcastServiceOnResult(ctx, true)
     * with an instance whose id is 5 sends extra_result true and service_id 5.
     */
    public static void sendBroadcastServiceOnResult(Context context, boolean result) {
        if (!CommonFeature.supportCoreAppsJoinAuth(context)) {
            ELog.i("can't send broadcast", TAG);
        } else {            
            // 0 is the service id sent when no EnhancedFeatures instance is available.
            int sid = 0;            
            EnhancedFeatures inst = EnhancedFeatures.getInstance(context);
            if(inst != null) {                
                sid = inst.getServiceId();
            }
            ELog.i("broadcast service on " + result + " " + sid, TAG);
            Intent intent = new Intent(
                    "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_ON");
            intent.setPackage("com.samsung.android.coreapps");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the target package even while
            // it is in the stopped state. setFlags replaces all earlier flags, so any further flag
            // must be added with addFlags after this line.
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.putExtra("extra_result", result);
            intent.putExtra("service_id", sid);
            // The second argument requires receivers to hold this permission; a receiver without
            // it does not get the result.
            context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
        }
    }

    public static void sendBroadcastServiceOffResult(Context context, boolean result) {
        if (!CommonFeature.supportCoreAppsJoinAuth(context)) {
            ELog.i("can't send broadcast", TAG);
        } else {            
            int sid = 0;            
            EnhancedFeatures inst = EnhancedFeatures.getInstance(context);
            if(inst != null) {
                sid = inst.getServiceId();
            }
            ELog.i("broadcast service off " + result + " " + sid, TAG);
            Intent intent = new Intent(
                    "com.samsung.android.coreapps.easysignup.ACTION_SDK_SERVICE_OFF");
            intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.setPackage("com.samsung.android.coreapps");
            intent.putExtra("extra_result", result);
            intent.putExtra("service_id", sid);
            context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
        }
    }
    
    /**
     * Unlike the on and off results, this method and sendBroadcastDeviceNotAuthenticated skip the
     * supportCoreAppsJoinAuth check and carry only service_id.
     */
    public static void sendBroadcastDeregisterResult(Context context) {
        int sid = 0;        
        EnhancedFeatures inst = EnhancedFeatures.getInstance(context);
        if(inst != null) {
            sid = inst.getServiceId();
        }
        ELog.i("broadcast deregister " + sid, TAG);
        Intent intent = new Intent(
                "com.samsung.android.coreapps.easysignup.ACTION_SDK_DEREGISTER_RESULT");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.samsung.android.coreapps");
        intent.putExtra("service_id", sid);
        context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }
    
    public static void sendBroadcastDeviceNotAuthenticated(Context context) {
        int sid = 0;        
        EnhancedFeatures inst = EnhancedFeatures.getInstance(context);
        if(inst != null) {
            sid = inst.getServiceId();
        }
        ELog.i("broadcast device not authenticated " + sid, TAG);
        Intent intent = new Intent(
                "com.samsung.android.coreapps.easysignup.ACTION_SDK_DEVICE_NOT_AUTHENTICATED");
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setPackage("com.samsung.android.coreapps");
        intent.putExtra("service_id", sid);
        context.sendBroadcast(intent, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }   
}
