/*
 * Decides which sign-up services this app offers on the current device and keeps the answers in
 * static state, running once per process unless a reload is asked for. init first marks every
 * listed service id as supported. It then turns services off according to screen size and density,
 * manufacturer and OS level, mobile-network support, and the build's sales code. A stored
 * preference can force free messaging and shop back on; otherwise the CSC flag and the model list
 * can turn them off. Callers read the result through isSupportService and the public static flags,
 * so init must run before those reads for them to reflect the device.
 */
package com.samsung.android.coreapps.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.CommonPref;
import com.samsung.android.coreapps.common.util.DeviceUtils;
import com.samsung.android.coreapps.common.util.sdl.CscFeatureRef;
import com.samsung.android.coreapps.common.util.sdl.FloatingFeatureRef;
import com.samsung.android.coreapps.common.util.sdl.SystemPropertiesRef;
import com.samsung.android.coreapps.local.EasySignUpInterface;

import java.util.Hashtable;
import java.util.Map;

public class CommonFeature {

    private static final String TAG = "CommonFeature";

    public static final boolean PREPRD_SERVER_FEATURE = true;

    public static final boolean SUPPORT_DEFAULT_FEATURES_ONLY = false;

    public static final boolean FREE_MESSAGE_DEV_SERVER = true;
    public static final boolean FREE_MESSAGE_WIFI_ONLY = false;
    public static final boolean FREE_MESSAGE_DEFAULT_ON = true;

    public static final boolean FREE_MESSAGE_SUPPORT_FILE_TRANSFER = true;

    /**
     * These public flags are mutable. Within this class, init changes only SUPPORT_BASIC_SERVICES,
     * LOCAL_DB_ENCRYPTION (through initDBEncryptionFeature) and
     * FEATURE_GALLERY_SUPPORT_EVENTSHARE.
     */
    public static boolean USE_MESSAGE_BACKGROUND_SENDER = true;

    public static boolean SUPPORT_PRESENCE_FEATURE = false;

    public static boolean SUPPORT_DEV_FILE_UPLOAD = false;

    /**
     * Starts true and is only ever cleared, on engineering binaries. Nothing here sets it back, so
     * a reload on the same binary leaves it false.
     */
    public static boolean LOCAL_DB_ENCRYPTION = true;
    
    public static boolean SUPPORT_GCM = true;

    public static boolean IS_EULA = false;

    /**
     * Cleared by init when the device fails the basic checks, and never set back to true here. A
     * reload after a failing run therefore keeps it false even if the checks now pass.
     */
    public static boolean SUPPORT_BASIC_SERVICES = true;

    // CSC feature status
    private static String sCscFreeMessage = null;
    @SuppressWarnings("unused")
    private static boolean sCscContact = true;

    public static final String ACCOUNTTYPE_DEVICE = "vnd.sec.contact.phone";
    public static final String ACCOUNTNAME_DEVICE = "vnd.sec.contact.phone";

    public static boolean DEBUG_LOG = false;

    /**
     * Read once at class load from the floating feature reference; init does not recompute it.
     */
    public static final boolean SHOW_BTN_BG = FloatingFeatureRef.isShowBtnBgEnabled();

    /**
     * Fixed by the static block below at class load; a reload in init does not re-evaluate it.
     */
    private static boolean isSupportedSamsungDevice = false;

    static {
        // True only when the manufacturer string equals the compared name, ignoring case, and the
        // OS is API level 21 or newer. Any other maker, or an older release, leaves it false,
        // which makes init disable the basic services.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isSupportedSamsungDevice = true;
        } else {
            isSupportedSamsungDevice = false;
        }
    }
    
    public static boolean getIsSupportedSamsungDevice() {
    	return isSupportedSamsungDevice;
    }

    /**
     * Stays false until init assigns it the result of isSupportEventshare.
     */
    public static boolean FEATURE_GALLERY_SUPPORT_EVENTSHARE = false;
    /**
     * These build properties are read once when the class loads, so a reload in init reuses the
     * same values.
     */
    private static final String mModel = SystemPropertiesRef.get("ro.product.model");
    private static final String mModelName = SystemPropertiesRef.get("ro.product.name");
    /**
     * Matched against the fixed code lists in isSupportCoreApps and isSupportEnhancedMessage. The
     * literal's equals is the one called, so a null value simply matches none of them.
     */
    private static final String mSalesCode = SystemPropertiesRef.get("ro.csc.sales_code");

    /**
     * Maps a service id to its enabled flag. Hashtable synchronizes each get and put, but a reader
     * during init can still see intermediate values, because init first enables every id and then
     * disables some.
     */
    private static Map<Integer, Boolean> sSupportServiceMap = new Hashtable<>();

    public static boolean getEnableBadNetworkPerformance() {
        return true;
    }

    /**
     * Set at the start of init, before any check runs. A call that throws midway still counts as
     * done for later calls made without reload.
     */
    public static boolean mInitFlag = false;

    /**
     * Returns this app's own versionCode, or 0 when the package manager is null or the lookup of
     * its own package fails.
     */
    private static int getVersionCode() {
        Context context = CommonApplication.getContext();
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * Counts a device as Wi-Fi-only when the connectivity service reports that the mobile network
     * type is unsupported. If the service is null, the device is treated as having mobile support.
     */
    private static boolean isWifiOnlyModel(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && !cm.isNetworkSupported(ConnectivityManager.TYPE_MOBILE)) {
            return true;
        }
        return false;
    }

    /**
     * A tablet is an xlarge screen layout combined with medium (160), TV (213), high (240) or
     * xhigh (320) density. For example, an xlarge screen at 480 dpi is not a tablet, and neither
     * is a large screen at 240 dpi.
     */
    public static boolean isTabletDevice(Context context) {
        boolean isXLargeScreen = (context.getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean check = false;
        if(isXLargeScreen) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            if(metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                    || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                    || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                check = true;
            }
        }
        return check;
    }


    /**
     * Runs the checks only on the first call or when reload is true; any other call returns at
     * once and leaves the map unchanged.
     */
    public static void init(Context context, boolean reload) {

        if(!mInitFlag || reload) {
            mInitFlag = true;

            boolean isTabletDevice = isTabletDevice(context);
            boolean isSamsungDevice = getIsSupportedSamsungDevice();
            boolean isWifiOnlyModel = isWifiOnlyModel(context);

            // Everything starts switched on. On a reload this re-enables ids disabled by an
            // earlier run, and each later step only switches individual ids off or, through the
            // preference, back on.
            for(int i = 0; i < EasySignUpInterface.SERVICE_ID_LIST.length; i++) {
                setSupportService(EasySignUpInterface.SERVICE_ID_LIST[i], true);
            }

            CommonLog.i("device check : " + isTabletDevice + ", " + isSamsungDevice + ", " + isWifiOnlyModel, TAG);

            // for tablet, SamsungDevice, WifiOnly model
            if(isTabletDevice || isWifiOnlyModel || !isSamsungDevice || !isSupportCoreApps()) {
                CommonLog.i("coreapps doesn't support basic services in this device" , TAG);
                setSupportService(EasySignUpInterface.SERVICE_ID_CONTACT, false);
                setSupportService(EasySignUpInterface.SERVICE_ID_FREE_MESSAGE, false);
                setSupportService(EasySignUpInterface.SERVICE_ID_RSHARE, false);
                setSupportService(EasySignUpInterface.SERVICE_ID_SHOP, false);
                CommonFeature.SUPPORT_BASIC_SERVICES = false;
            } else {
                // Reached only when the basic checks pass. A sales code on the enhanced-message
                // list disables free messaging and shop but keeps contact and rshare.
                if(!isSupportEnhancedMessage()) {
                    CommonLog.i("coreapps doesn't support free message services in this device" , TAG);
                    setSupportService(EasySignUpInterface.SERVICE_ID_FREE_MESSAGE, false);
                    setSupportService(EasySignUpInterface.SERVICE_ID_SHOP, false);
                }
            }

            // CommonPref has to be initialized before the em_feature read just below.
            CommonPref.init(context);    

            // A stored value of "On" re-enables free messaging and shop even on a device that
            // failed the basic checks, where SUPPORT_BASIC_SERVICES stays false. Any other value,
            // including the default "Default", lets the CSC flag and the model check decide.
            String sEMFeature = CommonPref.getString("em_feature", "Default");
            if("On".equals(sEMFeature)) {
                setSupportService(EasySignUpInterface.SERVICE_ID_FREE_MESSAGE, true);
                setSupportService(EasySignUpInterface.SERVICE_ID_SHOP, true);
            } else {
                CommonLog.i("isCscFreeMessageOn " + CscFeatureRef.isCscFreeMessageOn(), TAG);
                if(!CscFeatureRef.isCscFreeMessageOn()) {
                    setSupportService(EasySignUpInterface.SERVICE_ID_FREE_MESSAGE, false);
                    setSupportService(EasySignUpInterface.SERVICE_ID_SHOP, false);
                }
                // isEnhancedMessageEOS is true for every model outside its prefix list, so only
                // the listed models keep free messaging and shop on this path.
                if(isEnhancedMessageEOS()) {
                    CommonLog.i("EM is EOS " + mModel, TAG);
                    setSupportService(EasySignUpInterface.SERVICE_ID_FREE_MESSAGE, false);
                    setSupportService(EasySignUpInterface.SERVICE_ID_SHOP, false);
                }
            }
            // Both of these run on every init pass, so the eventshare flag is recomputed from the
            // installed packages each time.
            initDBEncryptionFeature();
            FEATURE_GALLERY_SUPPORT_EVENTSHARE = isSupportEventshare(context);
        }  
    }

    /**
     * Only ever clears LOCAL_DB_ENCRYPTION, and only on engineering builds as DeviceUtils reports
     * them. On other builds the flag keeps whatever value it already has.
     */
    public static void initDBEncryptionFeature()
    {
        if (DeviceUtils.isEngBinary()) {
            LOCAL_DB_ENCRYPTION = false;
        }
    }

    /**
     * An id that was never set, such as any id before init runs, reads as unsupported.
     */
    public static boolean isSupportService(int sid) {
        Boolean support = sSupportServiceMap.get(Integer.valueOf(sid));
        if(support == null) {
            return false;
        } else {
            return support.booleanValue();
        }
    }

    /**
     * Overwrites any earlier value for the id, so the last call wins. init relies on this when the
     * preference switches services back on after they were disabled.
     */
    public static void setSupportService(int sid, boolean support) {
        sSupportServiceMap.put(Integer.valueOf(sid), Boolean.valueOf(support));
    }

    /**
     * Returns false for the listed sales codes and true for any other value, including null.
     */
    private static boolean isSupportCoreApps() {

        // sales codes without core apps support
        if("CHM".equals(mSalesCode) || "BMC".equals(mSalesCode) || "BWA".equals(mSalesCode)
                || "ESK".equals(mSalesCode) || "GLW".equals(mSalesCode) || "RWC".equals(mSalesCode)
                || "TLS".equals(mSalesCode) || "VTR".equals(mSalesCode) || "AIO".equals(mSalesCode)
                || "ATT".equals(mSalesCode) || "XAC".equals(mSalesCode)
                ) {
            return false;
        }
        return true;
    }

    /**
     * Follows the same pattern as isSupportCoreApps with a longer list. A false result makes init
     * disable free messaging and shop.
     */
    private static boolean isSupportEnhancedMessage() {

        // sales codes without free messaging support
        if ("3IE".equals(mSalesCode) || "AMO".equals(mSalesCode) || "ANP".equals(mSalesCode)
                || "ATL".equals(mSalesCode) || "ATO".equals(mSalesCode) || "AUT".equals(mSalesCode)
                || "BAL".equals(mSalesCode) || "BGL".equals(mSalesCode) || "BHT".equals(mSalesCode)
                || "BOG".equals(mSalesCode) || "BTU".equals(mSalesCode) || "CNX".equals(mSalesCode)
                || "COA".equals(mSalesCode) || "COS".equals(mSalesCode) || "CRO".equals(mSalesCode)
                || "CYO".equals(mSalesCode) || "CYV".equals(mSalesCode) || "DBT".equals(mSalesCode)
                || "DCM".equals(mSalesCode) || "DDE".equals(mSalesCode) || "DHR".equals(mSalesCode)
                || "DNL".equals(mSalesCode) || "DPL".equals(mSalesCode) || "DRE".equals(mSalesCode)
                || "DTM".equals(mSalesCode) || "ETL".equals(mSalesCode) || "EUR".equals(mSalesCode)
                || "EVR".equals(mSalesCode) || "FTM".equals(mSalesCode) || "GBL".equals(mSalesCode)
                || "H3G".equals(mSalesCode) || "HTS".equals(mSalesCode) || "HUI".equals(mSalesCode)
                || "IDE".equals(mSalesCode) || "ITV".equals(mSalesCode) || "KDI".equals(mSalesCode)
                || "KTC".equals(mSalesCode) || "KTO".equals(mSalesCode) || "LUC".equals(mSalesCode)
                || "LUO".equals(mSalesCode) || "LUX".equals(mSalesCode) || "MBM".equals(mSalesCode)
                || "MEO".equals(mSalesCode) || "MET".equals(mSalesCode) || "MM1".equals(mSalesCode)
                || "MOB".equals(mSalesCode) || "MOT".equals(mSalesCode) || "MSR".equals(mSalesCode)
                || "MTL".equals(mSalesCode) || "NEE".equals(mSalesCode) || "O2C".equals(mSalesCode)
                || "O2U".equals(mSalesCode) || "OMN".equals(mSalesCode) || "OPT".equals(mSalesCode)
                || "ORO".equals(mSalesCode) || "ORX".equals(mSalesCode) || "PAN".equals(mSalesCode)
                || "PHE".equals(mSalesCode) || "PHN".equals(mSalesCode) || "PLS".equals(mSalesCode)
                || "PRO".equals(mSalesCode) || "PRT".equals(mSalesCode) || "ROM".equals(mSalesCode)
                || "SBM".equals(mSalesCode) || "SEB".equals(mSalesCode) || "SEE".equals(mSalesCode)
                || "SER".equals(mSalesCode) || "SFR".equals(mSalesCode) || "SIM".equals(mSalesCode)
                || "SIN".equals(mSalesCode) || "SIO".equals(mSalesCode) || "SKC".equals(mSalesCode)
                || "SKO".equals(mSalesCode) || "STH".equals(mSalesCode) || "SWC".equals(mSalesCode)
                || "TCL".equals(mSalesCode) || "TEB".equals(mSalesCode) || "TEN".equals(mSalesCode)
                || "TIM".equals(mSalesCode) || "TMB".equals(mSalesCode) || "TMH".equals(mSalesCode)
                || "TMS".equals(mSalesCode) || "TMT".equals(mSalesCode) || "TMZ".equals(mSalesCode)
                || "TNL".equals(mSalesCode) || "TPD".equals(mSalesCode) || "TPH".equals(mSalesCode)
                || "TPL".equals(mSalesCode) || "TSI".equals(mSalesCode) || "TSR".equals(mSalesCode)
                || "TTR".equals(mSalesCode) || "TWO".equals(mSalesCode) || "VD2".equals(mSalesCode)
                || "VDC".equals(mSalesCode) || "VDF".equals(mSalesCode) || "VDH".equals(mSalesCode)
                || "VDI".equals(mSalesCode) || "VDS".equals(mSalesCode) || "VGR".equals(mSalesCode)
                || "VIA".equals(mSalesCode) || "VIM".equals(mSalesCode) || "VIP".equals(mSalesCode)
                || "VIR".equals(mSalesCode) || "VOD".equals(mSalesCode) || "VVT".equals(mSalesCode)
                || "WIN".equals(mSalesCode) || "XEC".equals(mSalesCode) || "XEF".equals(mSalesCode)
                || "XEG".equals(mSalesCode) || "XEH".equals(mSalesCode) || "XEO".equals(mSalesCode)
                || "XEU".equals(mSalesCode) || "XEZ".equals(mSalesCode) || "XSK".equals(mSalesCode)
                || "XSP".equals(mSalesCode) || "VZW".equals(mSalesCode)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false for models whose name starts with a listed prefix, and true for all others,
     * including a null model. For example, "SM-G930F" matches "SM-G930" and returns false, so init
     * keeps free messaging; "SM-G950F" returns true and loses it.
     */
    private static boolean isEnhancedMessageEOS() {

        // models on which enhanced message is still available
        if(mModel != null) {
            if (mModel.startsWith("SM-G530") ||
                    mModel.startsWith("SM-G925") ||
                    mModel.startsWith("SCV31") ||
                    mModel.startsWith("SC-04G") ||
                    mModel.startsWith("404SC") ||
                    mModel.startsWith("SC-05G") ||
                    mModel.startsWith("SM-G920") ||
                    mModel.startsWith("SM-G928") ||
                    mModel.startsWith("SM-N920") ||
                    mModel.startsWith("SM-N910") ||
                    mModel.startsWith("SM-N915") ||
                    mModel.startsWith("SM-N916") ||
                    mModel.startsWith("SM-G903") ||
                    mModel.startsWith("SM-A800") ||
                    mModel.startsWith("SM-T670") ||
                    mModel.startsWith("SM-A310") ||
                    mModel.startsWith("SM-A510") ||
                    mModel.startsWith("SM-A900") ||
                    mModel.startsWith("SM-A710") ||
                    mModel.startsWith("SM-G930") ||
                    mModel.startsWith("SM-G935") ||
                    mModel.startsWith("SGH-N61") ||
                    mModel.startsWith("SC-02H") ||
                    mModel.startsWith("KSU") ||
                    mModel.startsWith("SCV33") ||
                    mModel.startsWith("SM-J700") ||
                    mModel.startsWith("SM-A910") ||
                    mModel.startsWith("SM-J710") ||
                    mModel.startsWith("SM-J510") ||
                    mModel.startsWith("SM-J320") ||
                    mModel.startsWith("SM-G389") ||
                    mModel.startsWith("SM-A700")) {
                return false;
            }
        }
        return true;
    }
    /**
     * For the listed model or product-name prefixes, an installed gallery package decides the
     * result, and the method returns immediately. If that package is absent, the method falls
     * through to the second check. That second check is also the only one for every other device,
     * and yields true exactly when the cmh package is installed.
     */
    private static boolean isSupportEventshare(Context context) {
        boolean result = true;
        final String GALLERY_PKG = "com.sec.android.gallery3d";
       if (mModel.startsWith("SM-G920") || 
           mModel.startsWith("SM-G925") ||
           mModel.startsWith("SM-G928") ||
           mModel.startsWith("SM-N920") ||
           mModelName.startsWith("J1xlte") ||
           mModelName.startsWith("a9xproltezc") ||
           mModelName.startsWith("xcover3velte")) {
            try {
                PackageInfo gallery_info = context.getPackageManager().getPackageInfo(GALLERY_PKG, 0);
                if (gallery_info != null ) {
                   // The comparison is strict, so a versionCode equal to the threshold counts as
                   // unsupported.
                   if (gallery_info.versionCode > 300102100 ) {
                     result = true;
                   } else {
                     result = false;               
                   }
                   return result;
                }
            } catch (PackageManager.NameNotFoundException e) {
                CommonLog.i("no gallery package", TAG);
            }
        }
        
        try {
            PackageInfo cmh_info = context.getPackageManager().getPackageInfo("com.samsung.cmh", 0);
            if (cmh_info != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            CommonLog.i("no cmh package", TAG);
            result = false;
        }
            
        return result;
    }
}
