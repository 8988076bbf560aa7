/*
 * Holds the SDK's single process-wide instance, which carries the app's credentials and push IDs.
 * It routes pushes and register/deregister events to feature objects kept in a static map keyed by
 * service ID. The nested Builder writes each setting to CommonPref straight away, and build()
 * reads them back, so values persist across launches and build() returns null if any of five
 * required strings was never stored. Enabled features are a bitmask in CommonPref, which
 * restoreEnhancedClasses turns into reflective getInstance calls that pass the static sInstance.
 * getInstance checks the phone state permission before it builds.
 */
package com.samsung.android.sdk.enhancedfeatures;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.EasySignUp;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.RecentPushList;
import com.samsung.android.sdk.enhancedfeatures.internal.common.transaction.SppAckService;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PermissionUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.Dimensions;
import com.samsung.android.sdk.ssf.common.CommonServerInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of Enhanced Features SDK.
 */
public class EnhancedFeatures {
    private static final String TAG = EnhancedFeatures.class.getSimpleName();

    private static EnhancedFeatures sInstance;
    /**
     * Static, so it is shared by every EnhancedFeatures object and keeps its entries when
     * sInstance is replaced; it is filled only through registerFeature.
     */
    private static HashMap<Integer, EnhancedFeatureInterface> mEnhancedFeatureMap = new HashMap<Integer, EnhancedFeatureInterface>();

    private String mAppId; // CIC App ID
    private String mAppSecret; // CIC App Secret
    /**
     * Read from the manifest meta-data in build(), not set by the Builder; stays 0 when that
     * lookup fails.
     */
    private int mServiceId; // CIC Service ID
    private String mCid; // CIC  CID
    private String mSppId; // SPP ID
    private String mGcmId; // GCM ID
    /**
     * When built through getInstance this is the application context, because Builder stores
     * context.getApplicationContext().
     */
    private Context mContext;
    private boolean mIsProfileSync;

    /**
     * Method to register feature class by service ID. This method is for CCC framework.
     *
     * @param serviceID
     * @param enhancedFeatureInterface
     */
    public void registerFeature(int serviceID, EnhancedFeatureInterface enhancedFeatureInterface) {
        // A second registration for the same service ID replaces the earlier entry without notice.
        mEnhancedFeatureMap.put(serviceID, enhancedFeatureInterface);
        SDKLog.i("registerFeature : " + serviceID + enhancedFeatureInterface, TAG);
    }

    /**
     * Returns the feature for a service ID, or null; a miss triggers one attempt to reload the
     * enabled feature classes before giving up.
     */
    private EnhancedFeatureInterface getEnhancedFeature(int server) {
        EnhancedFeatureInterface efi = null;
        if (mEnhancedFeatureMap.containsKey(server)){
            efi = mEnhancedFeatureMap.get(server);
            SDKLog.i("getEnhancedFeature : " + server + " class : " + efi, TAG);
        }
        else
        {

            // The stored mask uses bit (1 << serviceId) for each service. For example, server 3
            // tests 1 << 3 = 8, the shop bit, and server 7 tests 0x80, the group bit. Shift binds
            // tighter than &, so this is (1 << server) & usingClass, and Java uses only the low
            // five bits of the shift count.
            int usingClass = CommonPref.getInt("em_feature_class", 0);
            if ((1 << server & usingClass) != 0) {
                // Reloading runs every enabled loader, not just the one for this server. The map
                // is then read again, so efi is still null if nothing registered that ID.
                restoreEnhancedClasses(mContext);
                efi =  mEnhancedFeatureMap.get(server);
                SDKLog.i("getEnhancedFeature : restore" + server + " class : " + efi, TAG);
            } else {
                SDKLog.i("can not get the server : " + server, TAG);
            }
        }
        return efi;
    }

    /**
     * Method to process received Intent from CIC client. Do not call
     * this method by your own.
     *
     * @param context
     * @param intent
     */
    public void processReceivedPush(Context context, Intent intent, int type){


        SDKLog.i("processReceivedPush : " + type, TAG);

        // type 0 is an SPP push
        if(type == EnhancedFeatureInterface.SPP_PUSH) {
            // The SPP acknowledgement is sent before the duplicate check below, so a repeated SPP
            // push that asks for an ack is still acknowledged.
            String notiId = intent.getStringExtra("notificationId");
            boolean ack = intent.getBooleanExtra("ack", false);
            if (ack) {
                SDKLog.i("send ack for SPP", TAG);
                Intent pushAck = new Intent(context, SppAckService.class);
                pushAck.putExtra("notificationId", notiId);
                context.startService(pushAck);
            }
        }

        // Duplicates are dropped here, so the feature's onPushReceive is never called twice for
        // the same push.
        if(RecentPushList.isDuplicated(intent))
            return;

        String sessionInfo = intent.getStringExtra("sessionInfo");
        if(sessionInfo != null){
            // A non-numeric sessionInfo makes Integer.valueOf throw NumberFormatException, which
            // is not caught here.
            int sessionInfoInt = Integer.valueOf(sessionInfo);
            // Values of 100000 or more carry the server in their upper digits, so "2500028" gives
            // 25. Smaller values are used as the server directly, so "28" gives 0 and then 28 %
            // 100000 = 28.
            int server = sessionInfoInt / 100000;
            if(server > 0)
            {
                //request from external server
            }
            else
            {
                //request from CCC server
                server = sessionInfoInt % 100000;
            }


            SDKLog.i("sessionInfoInt : " + sessionInfo + "server : " + server, TAG);

            EnhancedFeatureInterface efi = null;

            // A NullPointerException from the lookup or from the reload is logged together with
            // every registered key. efi then stays null, so the push is not dispatched.
            try {
                efi =  getEnhancedFeature(server);
            } catch (NullPointerException e) {
                SDKLog.i("serviceID is not available id is : " + sessionInfo + "server : " + server, TAG);
                for(int a :  mEnhancedFeatureMap.keySet()) {
                    SDKLog.i("mEnhancedFeatureMap server is : " + a, TAG);
                }
                e.printStackTrace();
            }


            // When no feature is found the push is ignored with no error to the caller.
            if(efi != null)
                efi.onPushReceive(context, intent, type);

        }
    }


    /**
     * Factory method to get instance of EnhancedFeatures with context
     *
     * @param context the application context
     * @return EnhancedFeatures object, or null if the caller app has not phone state permission;
     * check permission and retry!
     * @see Builder
     */
    public static synchronized EnhancedFeatures getInstance(Context context) {
        // The null check comes first, because the permission check and the Builder both
        // dereference context.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        // A null result is not cached, so a later call after the permission is granted goes on to
        // build normally.
        if (!hasPhoneStatePermission(context)) {
            SDKLog.e("Phone state permission  not available." ,TAG);
            return null;
        }

        // build() can return null when a required string is missing from CommonPref. sInstance
        // then stays null and each later call tries to build again.
        if (sInstance == null) {
            sInstance= new EnhancedFeatures.Builder(context.getApplicationContext()).build();
        }

        return sInstance;
    }


    /**
     * Constructor of EnhancedFeatures.
     *
     * @param app_id
     * @param app_secret
     * @param service_id
     * @param cid
     * @see Builder
     */

    private EnhancedFeatures(Context context, String app_id, String app_secret, int service_id, String cid, String spp_id, String gcm_id, boolean isProfileSync) {
        this.mAppId = app_id;
        this.mAppSecret = app_secret;
        this.mServiceId = service_id;

        this.mContext = context;
        this.mCid = cid;
        this.mSppId = spp_id;
        this.mGcmId = gcm_id;
        this.mIsProfileSync = isProfileSync;

        // The new object is handed to CommonApplication before sInstance is assigned, since
        // build() assigns the field only after this constructor returns.
        new CommonApplication(this);
        EasySignUp.init(context);

    }

    /**
     * notifyRegister to clases
     */
    public void notifyRegister(){
        SDKLog.i("notifyRegister", TAG);
        // The enabled classes are reloaded first, so every feature enabled in the mask has had its
        // getInstance called before the broadcast. Only entries present in the map are notified.
        restoreEnhancedClasses(mContext);
        for(Map.Entry<Integer, EnhancedFeatureInterface> entry : mEnhancedFeatureMap.entrySet()){
            entry.getValue().onRegister();
        }
    }
    /**
     * notifyDeregister to clases
     */
    public void notifyDeregister(){
        SDKLog.i("notifyDeregister", TAG);
        // This uses the same reload-then-broadcast order as notifyRegister, but calls
        // onDeregister.
        restoreEnhancedClasses(mContext);
        for(Map.Entry<Integer, EnhancedFeatureInterface> entry : mEnhancedFeatureMap.entrySet()){
            entry.getValue().onDeregister();
        }

    }

    /**
     * Maps each bit of the stored mask to one feature class: 1 profile, 2 chat, 4 share, 8 shop,
     * 0x80 group. Bits 0x10 to 0x40 have no class and are ignored. A mask of 0 loads nothing.
     */
    private void restoreEnhancedClasses(Context context) {
        int usingClass = CommonPref.getInt("em_feature_class", 0);
        SDKLog.i("build usingClass : " + usingClass, TAG);

        String enhancesclassString = null;
        if ((usingClass & 1) != 0) {
            enhancesclassString = "com.samsung.android.sdk.enhancedfeatures.contact.apis.EnhancedProfile";
            // Profile, shop and group each need their own loader because their getInstance takes
            // extra arguments read from CommonPref. Chat and share use the single-argument form.
            loadEnhancedProfile(context, enhancesclassString);
        }
        if ((usingClass & 2) != 0) {
            enhancesclassString = "com.samsung.android.sdk.enhancedfeatures.EnhancedChat";
            loadEnhancedClass(context, enhancesclassString);
        }
        if ((usingClass & 4) != 0) {
            enhancesclassString = "com.samsung.android.sdk.enhancedfeatures.rshare.apis.EnhancedShare";
            loadEnhancedClass(context, enhancesclassString);
        }
        if ((usingClass & 8) != 0) {
            enhancesclassString = "com.samsung.android.sdk.enhancedfeatures.shop.apis.EnhancedShop";
            loadEnhancedShop(context, enhancesclassString);
        }

        if ((usingClass & 0x80) != 0) {
            enhancesclassString = "com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup";
            loadEnhancedGroup(context, enhancesclassString);
        }
    }

    private void loadEnhancedProfile(Context context, String ehclass){

        // Classes are resolved through the context's class loader, so a feature module that is not
        // packaged simply logs ClassNotFoundException.
        ClassLoader cl = context.getClassLoader();

        // Integer.MIN_VALUE is the marker for no version stored by addEnhancedProfile.
        int versionApi = CommonPref.getInt("em_profile_api_version", Integer.MIN_VALUE);

        try {
            Class<?> EnhancedClass = cl.loadClass(ehclass);
            Method get = null ;
            try {
                // The signature must match exactly, with a boxed Integer rather than int, or
                // getMethod throws NoSuchMethodException and nothing is invoked.
                get = EnhancedClass.getMethod("getInstance", EnhancedFeatures.class, Integer.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedProfile : " + ehclass + ", can not find method getInstance", TAG);
                e.printStackTrace();
            }
            if(get != null && versionApi != Integer.MIN_VALUE){
                try {
                    // The static sInstance is passed, not this, so the loaders must run only after
                    // build() has assigned it. Without a stored version the profile class is not
                    // loaded.
                    get.invoke(EnhancedClass, sInstance, Integer.valueOf(versionApi));
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e("loadEnhancedProfile : " + ehclass + ", can not execute getInstance", TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedProfile : " + ehclass + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedProfile : " + ehclass , TAG);
    }


    private void loadEnhancedShop(Context context, String ehclass){

        ClassLoader cl = context.getClassLoader();

        // Both the service name and the sizes come from values saved by addEnhancedShop. The name
        // is null if it was never saved.
        String serviceName = CommonPref.getString("em_shop_servicename", null);

        // Any size that addEnhancedShop(String, Dimensions) did not store falls back to the
        // CommonServerInterface default for that position. The order of em_shop_dimen_1..8 must
        // match the Dimensions constructor.
        Dimensions dimen = new Dimensions(
                CommonPref.getInt("em_shop_dimen_1", CommonServerInterface.CONTENT_WIDTH_VALUE),
                CommonPref.getInt("em_shop_dimen_2", CommonServerInterface.CONTENT_HEIGHT_VALUE),
                CommonPref.getInt("em_shop_dimen_3", CommonServerInterface.PANEL_WIDTH_VALUE),
                CommonPref.getInt("em_shop_dimen_4", CommonServerInterface.PANEL_HEIGHT_VALUE),
                CommonPref.getInt("em_shop_dimen_5", CommonServerInterface.THUMBNAIL_WIDTH_VALUE),
                CommonPref.getInt("em_shop_dimen_6", CommonServerInterface.THUMBNAIL_HEIGHT_VALUE),
                CommonPref.getInt("em_shop_dimen_7", CommonServerInterface.PREVIEW_WIDTH_VALUE),
                CommonPref.getInt("em_shop_dimen_8", CommonServerInterface.PREVIEW_HEIGHT_VALUE));

        try {
            Class<?> EnhancedClass = cl.loadClass(ehclass);
            Method get = null;
            try {
                // The lookup needs the three exact parameter types. A failure is logged and skips
                // the invoke, but it is not reported to callers.
                get = EnhancedClass.getMethod("getInstance", EnhancedFeatures.class, String.class, Dimensions.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedShop : " + ehclass + ", can not find method getInstance", TAG);
                e.printStackTrace();
            }
            if(get != null){
                try {
                    // The first argument to invoke is ignored for a static method, so passing the
                    // Class object works only because getInstance is static.
                    get.invoke(EnhancedClass, sInstance, serviceName, dimen);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e("loadEnhancedShop : " + ehclass + ", can not execute getInstance", TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedShop : " + ehclass + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedShop : " + ehclass , TAG);
    }


    private void loadEnhancedGroup(Context context, String ehclass){

        ClassLoader cl = context.getClassLoader();

        // Both IDs are null when the group was enabled through addEnhancedGroup() without
        // arguments.
        String custom = CommonPref.getString("em_group_custom_id", null);
        String optional = CommonPref.getString("em_group_optional_id", null);

        try {
            Class<?> EnhancedClass = cl.loadClass(ehclass);
            Method get = null;
            try {
                // This is the same reflective pattern as the shop loader, with two String
                // parameters.
                get = EnhancedClass.getMethod("getInstance", EnhancedFeatures.class, String.class, String.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedGroup : " + ehclass + ", can not find method getInstance", TAG);
                e.printStackTrace();
            }
            if(get != null){
                try {
                    get.invoke(EnhancedClass, sInstance, custom, optional);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e("loadEnhancedGroup : " + ehclass + ", can not execute getInstance", TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedGroup : " + ehclass + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedGroup : " + ehclass , TAG);
    }


    /**
     * Shared loader for features whose getInstance takes only the EnhancedFeatures object; chat
     * and share use it.
     */
    private void loadEnhancedClass(Context context, String ehclass){

        ClassLoader cl = context.getClassLoader();

        try {
            Class<?> EnhancedClass = cl.loadClass(ehclass);
            Method get = null;
            try {
                get = EnhancedClass.getMethod("getInstance", EnhancedFeatures.class);
            } catch (NoSuchMethodException e) {
                SDKLog.e("loadEnhancedClass : " + ehclass + ", can not find method getInstance", TAG);
                e.printStackTrace();
            }
            if(get != null){
                try {
                    // sInstance is passed, so a call made before build() has assigned it hands
                    // null to the feature.
                    get.invoke(EnhancedClass, sInstance);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    SDKLog.e("loadEnhancedClass : " + ehclass + ", can not execute getInstance", TAG);
                    e.printStackTrace();
                }
            }
        } catch (ClassNotFoundException e) {
            SDKLog.e("loadEnhancedClass : " + ehclass + ", can not find class ", TAG);
            e.printStackTrace();
        }
        SDKLog.i("loadEnhancedClass : " + ehclass , TAG);
    }






    /**
     * Get the CIC App ID
     *
     * @return mAppId
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * Get the CIC App Secret
     *
     * @return mAppSecret
     */
    public String getAppSecret() {
        return mAppSecret;
    }

    /**
     * Get the CIC Service ID
     *
     * @return mServiceId
     */
    public int getServiceId() {
        return mServiceId;
    }

    /**
     * Get the CIC CID
     *
     * @return mCid
     */

    public String getCid() {
        return mCid;
    }

    /**
     * Get the SPP ID
     *
     * @return
     */
    public String getSppId() {
        return mSppId;
    }

    /**
     * Get the GCM ID
     *
     * @return
     */
    public String getGcmId() {
        return mGcmId;
    }

    /**
     * Get the context
     *
     * @return
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Get the isProfileSync
     *
     * @return
     */
    public boolean getIsProfileSync() {
        return mIsProfileSync;
    }


    /**
     * Returns true only when the stored app_id is exactly "YOUR_APP_ID" and the service ID equals
     * SERVICE_ID_ESU.
     */
    public static boolean isCoreAppsAgent(Context _ctx) {

        // The app ID is read from CommonPref, so this reflects the last addAppId call, not a built
        // instance. CommonPref must already be initialised.
        String appId = CommonPref.getString("app_id", null);
        int serviceId = 0;

        try {
            PackageManager mgr = _ctx.getPackageManager();
            ApplicationInfo ai = null;

            // A null PackageManager leaves ai null, and the next line throws a
            // NullPointerException that is caught below. serviceId then stays 0 and the method
            // returns false.
            if (mgr != null) {
                ai = mgr.getApplicationInfo(_ctx.getPackageName(), PackageManager.GET_META_DATA);
            }

            Bundle bundle = ai.metaData;
            // The test package always gets service ID 28, whatever its manifest says.
            if("com.samsung.android.sdk.enhancedfeatures.test".equals(_ctx.getPackageName()))
                serviceId = 28;
            else
                serviceId = bundle.getInt("com.samsung.android.enhancedfeatures.sdk.service");

        } catch (PackageManager.NameNotFoundException e) {
            SDKLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage(), TAG);
        } catch (NullPointerException e) {
            SDKLog.e("Failed to load meta-data, NullPointer: " + e.getMessage(), TAG);
        }

        return TextUtils.equals(appId, "YOUR_APP_ID")
                && serviceId == EasySignUpInterface.SERVICE_ID_ESU;

    }

    private static boolean hasPhoneStatePermission(Context context) {
        // Below Android M the permission is granted at install, so true is returned. From M on,
        // either of the two permissions is enough.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PermissionUtils.checkPermission(context, new String[] { "android.permission.READ_PHONE_STATE" })
                        || PermissionUtils.checkPermission(context, new String[] { "android.permission.READ_PRIVILEGED_PHONE_STATE" })
                : true;
    }

    /**
     * For builder of the EnhancedFeatures class.
     *
     */
    public static class Builder {
        private static final String TAG = Builder.class.getSimpleName();

        /**
         * Stored as the application context in the constructor, so the Builder does not hold an
         * activity.
         */
        Context mContext;
        // CIC App Id
        String mAppId;
        // CIC App Secret
        String mAppSecret;
        // CIC service Id
        int mServiceId;
        // Customer Id
        String mCid;

        String mSppId;

        String mGcmId;

        boolean mIsProfileSync;

        // Using class
        int mUsingClass = 1;

        /**
         * Set the context.
         *
         * @param context
         */
        public Builder(Context context) {
            // CommonPref must be initialised before any other CommonPref call. getInstance meets
            // this because it always builds through a Builder.
            this.mContext = context.getApplicationContext();
            CommonPref.init(mContext);
        }

        /**
         * Set which api name & version will be used
         * @param api_version
         * @return
         */
        public Builder addEnhancedProfile(int api_version) {
            // The version is persisted at once. The profile bit, like every other add call's bit,
            // reaches CommonPref only through enableEnhancedModule.
            CommonPref.putInt("em_profile_api_version", api_version);
            mUsingClass |= 1;
            return this;
        }


        /**
         * Set which api name & version will be used
         * @return
         */
        public Builder addEnhancedChat() {
            mUsingClass |= 2;
            return this;
        }

        /**
         * Set which api name & version will be used
         * @return
         */
        public Builder addEnhancedShare() {
            mUsingClass |= 4;
            return this;
        }

        /**
         * Set category name of service
         * @param serviceName
         * @return
         */
        public Builder addEnhancedShop(String serviceName) {
            // The overload without dimensions leaves any earlier em_shop_dimen values in place, so
            // stored sizes from a previous call still apply.
            CommonPref.putString("em_shop_servicename", serviceName);
            mUsingClass |= 8;
            return this;
        }

        /**
         * Set Dimension for Shop service
         * @param serviceName
         * @param dimensions
         * @return
         */
        public Builder addEnhancedShop(String serviceName, Dimensions dimensions) {
            CommonPref.putString("em_shop_servicename", serviceName);
            // Each field goes to its own numbered key, which loadEnhancedShop reads back in the
            // same order.
            CommonPref.putInt("em_shop_dimen_1", dimensions.contentWidth);
            CommonPref.putInt("em_shop_dimen_2", dimensions.contentHeight);
            CommonPref.putInt("em_shop_dimen_3", dimensions.panelWidth);
            CommonPref.putInt("em_shop_dimen_4", dimensions.panelHeight);
            CommonPref.putInt("em_shop_dimen_5", dimensions.thumbnailWidth);
            CommonPref.putInt("em_shop_dimen_6", dimensions.thumbnailHeight);
            CommonPref.putInt("em_shop_dimen_7", dimensions.previewWidth);
            CommonPref.putInt("em_shop_dimen_8", dimensions.previewHeight);
            mUsingClass |= 8;
            return this;
        }

        /**
         * Set which api name & version will be used
         * @return
         */
        public Builder addEnhancedGroup() {
            // No IDs are written here, so any IDs saved by an earlier addEnhancedGroup(String,
            // String) still apply.
            mUsingClass |= 0x80;
            return this;
        }

        /**
         * Set which api name & version will be used
         * @return
         */
        public Builder addEnhancedGroup(String customId, String optionalId) {
            CommonPref.putString("em_group_custom_id", customId);
            CommonPref.putString("em_group_optional_id", optionalId);
            mUsingClass |= 0x80;

            return this;
        }
        /**
         * Enable the selected api
         * @return
         */
        public Builder enableEnhancedModule() {
            // This overwrites the whole stored mask rather than merging with it. Features enabled
            // in an earlier run but not added to this Builder are therefore dropped, and add calls
            // made after this one are not saved.
            CommonPref.putInt("em_feature_class", mUsingClass);
            return this;
        }


        /**
         * Set the CIC App Id.
         *
         * @param app_id
         */
        public Builder addAppId(String app_id) {
            // Each setter writes through to CommonPref at once, because build() ignores the
            // Builder fields and reads only the stored values.
            this.mAppId = app_id;
            CommonPref.putString("app_id", app_id);
            return this;
        }

        /**
         * Set the CIC App Secret.
         *
         * @param app_secret
         */
        public Builder addAppSecret(String app_secret) {
            this.mAppSecret = app_secret;
            CommonPref.putString("app_secret", app_secret);
            return this;
        }

        /**
         * Set the CIC CID.
         *
         * @param cid
         */
        public Builder addCid(String cid) {
            this.mCid = cid;
            CommonPref.putString("cid", cid);
            return this;
        }

        /**
         * Set the SPP ID.
         *
         * @param spp_id
         */
        public Builder addSppId(String spp_id) {
            this.mSppId = spp_id;
            CommonPref.putString("spp_id", spp_id);
            return this;
        }

        /**
         * Set the GCM ID.
         *
         * @param gcmId
         */
        public Builder addGcmId(String gcmId) {
            this.mGcmId = gcmId;
            CommonPref.putString("gcm_id", gcmId);
            return this;
        }

        /**
         * Set the ProfileSync.
         *
         * @param isProfileSync
         */
        public Builder addProfileSync(boolean isProfileSync) {
            this.mIsProfileSync = isProfileSync;
            // A missing value is read back as false by build().
            CommonPref.putBoolean("profile_sync", isProfileSync);
            return this;
        }


        /**
         * Create EnhancedFeatures.
         */
        public EnhancedFeatures build() {

            // Values from earlier launches count here, so a Builder with no setters still builds
            // if all five strings were stored before.
            mAppId = CommonPref.getString("app_id", null);
            mAppSecret = CommonPref.getString("app_secret", null);
            mCid = CommonPref.getString("cid", null);
            mSppId = CommonPref.getString("spp_id", null);
            mGcmId = CommonPref.getString("gcm_id", null);
            mIsProfileSync = CommonPref.getBoolean("profile_sync", false);

            // All five strings are required. Any one missing returns null without touching
            // sInstance.
            if (mAppId == null || mAppSecret == null || mCid == null || mSppId == null || mGcmId == null)
            {
                return null;
            }

            try {
                // A failed meta-data lookup is only logged: mServiceId keeps its previous Builder
                // value (0 on first use) and the build carries on.
                PackageManager mgr = mContext.getPackageManager();
                ApplicationInfo ai = null;

                if (mgr != null) {
                    ai = mgr.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                }

                Bundle bundle = ai.metaData;
                if("com.samsung.android.sdk.enhancedfeatures.test".equals(mContext.getPackageName()))
                    mServiceId = 28;
                else
                    mServiceId = bundle.getInt("com.samsung.android.enhancedfeatures.sdk.service");

                SDKLog.i("build parameters :   " + mAppId + "   " + mServiceId + "   " + mCid+ "   " + mSppId + "   " + mGcmId, TAG);

            } catch (PackageManager.NameNotFoundException e) {
                SDKLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage(), TAG);
            } catch (NullPointerException e) {
                SDKLog.e("Failed to load meta-data, NullPointer: " + e.getMessage(), TAG);
            }

            try {
                // Assigning the static field directly means any build() call replaces the shared
                // instance, not only the one made from getInstance.
                sInstance = new EnhancedFeatures(mContext, mAppId, mAppSecret, mServiceId, mCid, mSppId, mGcmId, mIsProfileSync);
            } catch (SecurityException se) {
                // The constructor threw before the assignment, so sInstance keeps its previous
                // value even though null is returned.
                SDKLog.e("Security  exception: " + se.getMessage(), TAG);

                return null;
            }

            return sInstance;
        }

    }
}
