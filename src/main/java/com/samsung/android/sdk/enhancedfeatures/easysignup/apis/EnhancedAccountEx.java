/*
 * Static entry points for the account features, each working in the same way: most check that an
 * access token is stored for the current SIM's IMSI, put the request parameters into an Intent and
 * hand it, together with the caller's listener, to a transaction object that reports the outcome.
 * Failures raised before the transaction starts (SecurityException, NullPointerException) become
 * EnhancedAccountErrorResponse objects with codes from EnhancedAccountErrorCodes, handed to
 * CommonApplication.post. The plain query methods delegate to EasySignUpInterface, and some of
 * them catch exceptions and return false or null instead. A single service listener is held in a
 * static field and reached through the lazily created instance.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountMessageListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountPreviousDeviceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountServiceListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountUserListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccountMessageRequest;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.GetUserTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.IsValidTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.LoginTransaction;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.transaction.SendMessageTransaction;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.ServerInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

public class EnhancedAccountEx
{
    private static final String TAG = EnhancedAccountEx.class.getSimpleName();

    /**
     * Static, so one listener is shared by every instance; it is written only by
     * addServiceListener and read back by getServiceListener.
     */
    private static EnhancedAccountServiceListener mServiceListener;

    private static EnhancedAccountEx sInstance;

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static synchronized EnhancedAccountEx getInstance() {
        // Created on the first call only; the method is synchronized on the class so that
        // concurrent first callers all receive the same object.
        if (sInstance == null) {
            sInstance = new EnhancedAccountEx();
        }
        return sInstance;
    }

    /**
     * Delegates straight to EasySignUpInterface with no exception handling; the overload below
     * passes an IMSI explicitly instead of leaving the SIM choice to EasySignUpInterface.
     */
    public static String getAccessToken(@NonNull Context context) {
        return EasySignUpInterface.getAccessToken(context);
    }

    public static String getAccessToken(@NonNull Context context,String imsi) {
        return EasySignUpInterface.getAccessToken(context,imsi);
    }

    /**
     * Logs in again using the access token currently stored for this SIM's IMSI. A
     * SecurityException is reported to the listener as DEVICE_PERMISSIONS_DENIED. A
     * NullPointerException is logged and reported to the listener as DEVICE_NOT_AUTHENTICATE.
     */
    public static void refreshAccessToken(@NonNull final EnhancedFeatures ef, @NonNull final EnhancedAccountListener listener){
        try {
            Intent it = new Intent();
            it.setAction("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
            // The token sent is the one stored under the current SIM's IMSI, so changing the SIM
            // changes which stored token the login carries.
            it.putExtra("accessToken", AccountDBMgr.getAccessToken(SimUtil.getIMSI()));
            LoginTransaction loginTransaction = new LoginTransaction();
            // Builds the same login Intent as EnhancedAccountManager.login, but takes the Context
            // from the EnhancedFeatures object; the result reaches the caller only through the
            // listener.
            loginTransaction.login(ef.getContext(), it, listener);
        }catch (SecurityException se){
            SDKLog.e("security exception at refreshAccessToken "+se.getMessage(),TAG);
            // The error is not delivered on the caller's stack: it is wrapped in a Runnable and
            // given to CommonApplication.post, with the null check inside the Runnable.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                }
            });
        }catch(NullPointerException npe){
            SDKLog.e("NullPointer exception in refreshAccessToken "+npe.getMessage(),TAG);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE, null));
                    }
                }
            });
        }
    }

    public static void getUserInfo(@NonNull final EnhancedFeatures enhancedFeatures, @NonNull String msisdn, @NonNull final EnhancedAccountUserListener listener) {
        try {
            SDKLog.d("Device id: " + CommonPref.getDeviceId(), TAG);
            // TextUtils.isEmpty treats both null and "" as no token, so an unsigned device gets
            // DEVICE_NOT_AUTHENTICATE and no request is sent.
            if(TextUtils.isEmpty(AccountDBMgr.getAccessToken(SimUtil.getIMSI()))) {
                SDKLog.d("User not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE, null));
                        }
                    }
                });
            } else {
                // add request param
                Intent intent = new Intent();
                // The number to look up is sent together with the caller's service id read from
                // EnhancedFeatures.
                intent.putExtra("msisdn", msisdn);
                intent.putExtra("sid", enhancedFeatures.getServiceId());
                IsValidTransaction isValidTransaction = new IsValidTransaction();
                // IsValidTransaction reports success or failure through the user listener passed
                // in here.
                isValidTransaction.isValid(enhancedFeatures.getContext(), intent, listener);
            }
        }catch (SecurityException se){
            SDKLog.e("security exception at "+"isValidUser "+se.getMessage(),TAG);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                }
            });
        } catch (NullPointerException npe) {
            // Logged and reported to the listener as DEVICE_NOT_AUTHENTICATE.
            SDKLog.d("Getting NPE @ getUserInfo "+npe.getMessage(), TAG);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE, null));
                    }
                }
            });
        }
    }

    public static void getPreviousDeviceInfo(@NonNull final EnhancedFeatures enhancedFeatures, @NonNull String guid, @NonNull final EnhancedAccountPreviousDeviceListener listener) {

        try {
            // Same token guard as getUserInfo: with no stored token for the current IMSI, the
            // lookup is not attempted.
            if(TextUtils.isEmpty(AccountDBMgr.getAccessToken(SimUtil.getIMSI()))) {
                SDKLog.d("User not authenticated", TAG);
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE, null));
                        }
                    }
                });
            } else {
                // add request param
                Intent intent = new Intent();
                intent.putExtra("guid", guid);
                // The previous-device lookup needs only the guid; GetUserTransaction.getUserV2
                // answers through the previous-device listener.
                GetUserTransaction isValidTransaction = new GetUserTransaction();
                isValidTransaction.getUserV2(enhancedFeatures.getContext(), intent, listener);
            }
        }catch (SecurityException se){
            SDKLog.e("security exception at "+"isValidUser "+se.getMessage(),TAG);
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_PERMISSIONS_DENIED, null));
                    }
                }
            });
        } catch(NullPointerException npe){
            // This NullPointerException is reported as DEVICE_NOT_AUTHENTICATE without being
            // logged, unlike the one in getUserInfo.
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(new EnhancedAccountErrorResponse(EnhancedAccountErrorCodes.DEVICE_NOT_AUTHENTICATE, null));
                    }
                }
            });
        }
    }

    public void addServiceListener(@NonNull EnhancedAccountServiceListener listener){
        // Replaces rather than adds: only the most recent listener is kept, and because the field
        // is static the new value is seen through every instance.
        mServiceListener = listener;
    }

    public EnhancedAccountServiceListener getServiceListener() {
        return mServiceListener;
    }

    public static String getServerUrl(@NonNull Context context, @NonNull String type) {
        return EasySignUpInterface.getUrl(context,type);
    }

    /**
     * Check Account is authenticated in CoreApps or not.
     *
     * @param context The client context.
     * @return Returns whether it is true or false.
     */
    public static boolean isCoreAppsAuthenticated(@NonNull Context context) {
        // Starts as false, so a SecurityException from EasySignUpInterface.isAuth makes the method
        // return false instead of throwing.
        boolean isAuth =false;
        try {
            isAuth = EasySignUpInterface.isAuth(context);
        }catch (SecurityException se){
            SDKLog.e("security exception at isCoreAppsAuthenticated "+se.getMessage(),TAG);
        }
        return isAuth;
    }

    public static boolean isServiceEnabledInCoreApps(@NonNull Context context) {
        boolean isAuth = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                    ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    // The service id comes from the app's manifest meta-data; Bundle.getInt
                    // returns 0 when the key is absent, and a missing meta-data bundle throws a
                    // NullPointerException that is caught below.
                    int sid = info.metaData.getInt("com.samsung.android.enhancedfeatures.sdk.service");
                    SDKLog.d("service ID: : " + sid, TAG);
                    // Whether the service is enabled is decided per SIM, by the IMSI together with
                    // the service id.
                    isAuth = EasySignUpInterface.isSDKServiceEnable(context, SimUtil.getIMSI(), sid);
            }
        }catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage(), TAG);
        }catch (SecurityException se){
            SDKLog.e("security exception at isCoreAppsAuthenticated "+se.getMessage(),TAG);
        }catch (NullPointerException npe){
            SDKLog.e("Null pointer exception occus  "+npe.getMessage(),TAG);
        }
        // A null PackageManager or any of the three caught exceptions leaves the result at false.
        return isAuth;
    }

    public static void sendMessage(@NonNull Context context, @NonNull EnhancedAccountMessageRequest messageInfo, @NonNull EnhancedAccountMessageListener listener) {
        final SendMessageTransaction smt = new SendMessageTransaction();
        // The Intent carries only the action name; the message content travels in the request
        // object passed alongside it.
        smt.sendMessage(context, new Intent("ACTION_SEND_MESSAGE"), messageInfo, listener);
    }


    public static String getServerType(@NonNull Context context) {
        try {
            // If the shared application context has not been set yet, CommonPref is initialised
            // with the application context before the server environment is read.
            if(CommonApplication.getContext() == null){
                CommonPref.init(context.getApplicationContext());
            }
                return  ServerInterface.getServerEnv();
        }catch (SecurityException se){
            SDKLog.d("Security excepiton in getServerInfo.. "+se.getMessage(), TAG);
        }
        // Reached only when a SecurityException was caught, so the caller receives null in that
        // case.
        return null;
    }

    public static boolean getContactSyncAgreement(@NonNull Context context){
        // Plain delegation with no exception handling, so any exception from EasySignUpInterface
        // reaches the caller.
        return EasySignUpInterface.getContactSyncAgreement(context);
    }
}
