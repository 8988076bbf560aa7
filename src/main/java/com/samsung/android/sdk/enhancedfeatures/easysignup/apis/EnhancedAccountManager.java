package com.samsung.android.sdk.enhancedfeatures.easysignup.apis;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.ExpireToken;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.HeartBeatTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.LoginTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.UpdateTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

import java.util.ArrayList;

/**
 * <code>EnhancedAccountManager</code> provides common APIs to use ACCOUNT service.
 * <p/>
 * In order to use EnhancedAccountManager, you must declare feature service id as below in your <strong>AndroidMainifest.xml</strong>:
 * <code><pre>
 * &lt;application android:name="com.sec.android.easyMover.MyApplication"
 *               android:allowBackup="true"
 *               android:icon="@drawable/ic_launcher"
 *               android:label="@string/app_name"
 *               android:theme="@style/AppTheme"&gt;
 *     <strong>&lt;meta-data android:name="com.samsung.android.enhancedfeatures.sdk.service"
 *               android:value="1" /&gt;</strong>
 *     &lt;activity android:name="com.sec.android.easyMover.MainActivity"
 *               android:label="@string/app_name" &gt;
 *         &lt;intent-filter&gt;
 *             &lt;action android:name="android.intent.action.MAIN" /&gt;
 *             &lt;category android:name="android.intent.category.LAUNCHER" /&gt;
 *         &lt;/intent-filter&gt;
 *     &lt;/activity&gt;
 * &lt;application&gt;
 * </pre></code>
 */
public class EnhancedAccountManager {

    /**
     * Log tag; the simple class name keeps log lines short.
     */
    private static final String TAG = EnhancedAccountManager.class.getSimpleName();

    /**
     * Invalidates Access Token.
     *
     * @param context The client context.
     * @param listener the object for handling Access Token invalidation
     */
    public void invalidateAccessToken(@NonNull Context context, @NonNull final EnhancedAccountListener listener){
        try {
            Intent it = new Intent();
            it.putExtra("imsi", SimUtil.getIMSI());
            // The "type" extra selects which token expires; invalidateRefreshAccessToken sends
            // "refresh_token" instead.
            it.putExtra("type", "access_token");
            ExpireToken expireToken = new ExpireToken();
            expireToken.expireToken(context, it, listener);
        }catch (SecurityException se){
            SDKLog.e("security exception at invalidateAccessToken "+se.getMessage(),TAG);
            // The listener is checked for null before posting, so a null listener just drops the
            // error.
            if(listener!=null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                });
            }
        }
    }

    /**
     * Invalidates Refresh Access Token.
     *
     * @param context The client context.
     * @param listener the object for handling Access Token invalidation
     */
    public void invalidateRefreshAccessToken(@NonNull Context context, @NonNull final EnhancedAccountListener listener){
        try {
            Intent it = new Intent();
            it.putExtra("imsi", SimUtil.getIMSI());
            it.putExtra("type", "refresh_token");
            ExpireToken expireToken = new ExpireToken();
            expireToken.expireToken(context, it, listener);
        }catch (SecurityException se){
            SDKLog.e("security exception at invalidateRefreshAccessToken "+se.getMessage(),TAG);
            if(listener!=null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                });
            }
        }
    }

    /**
     * Starts heart beat.
     *
     * @param context The client context.
     */
    public void startHeartBeat(@NonNull Context context){
        // The stored last beat time is cleared to 0 on every start, before the service runs, so
        // the service never sees a time left from an earlier run.
        EPref.putLong("last_heart_beat_time", 0L);
        Intent it = new Intent(context, HeartBeatTransaction.class);
        // Lets the intent also reach components of packages in the stopped state. setFlags
        // replaces any flags already on the intent.
        it.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.startService(it);
    }

    /**
     * Login Easy Signup.
     *
     * @param context The client context.
     * @param listener the object for handling login
     */
    public void login(@NonNull Context context,@NonNull final EnhancedAccountListener listener){
        try {
            Intent it = new Intent();
            it.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
            it.putExtra("accessToken", AccountDBMgr.getAccessToken(SimUtil.getIMSI()));
            LoginTransaction loginTransaction = new LoginTransaction();
            loginTransaction.login(context, it, listener);
        }catch (SecurityException se){
            SDKLog.e("security exception at invalidateRefreshAccessToken "+se.getMessage(),TAG);
            if(listener!=null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                });
            }
        }
    }

    /**
     * Update GCM Id.
     * @param context The client context.
     * @param listener the object for handling Easy Signup Error response
     */
    public void updateGcmId(@NonNull Context context,@NonNull final EnhancedAccountListener listener){
        try {
            Intent it = new Intent();
            it.putExtra("imsi", SimUtil.getIMSI());
            UpdateTransaction updateTransaction = new UpdateTransaction();
            updateTransaction.updateGCMID(context , it, listener);
        }catch (SecurityException se){
            SDKLog.e("security exception at invalidateRefreshAccessToken "+se.getMessage(),TAG);
            if(listener!=null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                });
            }
        }
    }

    /**
     * Update Services.
     *
     * @param context The client context.
     * @param joinServiceList The service id list.
     * @param listener the object for handling Easy Signup Error, response
     */
    public void updateService(@NonNull Context context  , ArrayList<Integer> joinServiceList, @NonNull final EnhancedAccountListener listener){
        try {
            // This goes through the same updateGCMID call as updateGcmId. Only the ACTION_JOIN
            // action and the service id list set it apart.
            Intent it = new Intent("com.samsung.android.coreapps.easysignup.ACTION_JOIN");
            it.putExtra("imsi", SimUtil.getIMSI());
            it.putIntegerArrayListExtra("service_id_list", joinServiceList);
            UpdateTransaction updateTransaction = new UpdateTransaction();
            updateTransaction.updateGCMID(context , it, listener);
        }catch (SecurityException se){
            SDKLog.e("security exception at invalidateRefreshAccessToken "+se.getMessage(),TAG);
            if(listener!=null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                });
            }
        }
    }
}
