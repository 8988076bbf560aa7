/*
 * Holds process-wide SDK state in static fields: the application context, app credentials, a
 * main-thread Handler and a cache of SsfClient network clients keyed by IMSI. Constructing an
 * instance fills these fields and initializes the helper utilities, so it must happen before the
 * static methods are used; until then getContext returns null, and getSsfClient or post throw
 * NullPointerException. getSsfClient builds each client on first request, wiring a TLS socket
 * factory and device details, and adds tokens and server URLs through initValues when an access
 * token is stored.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.toolbox.DiskBasedCache;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.AuthorizationListenerImpl;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.AccountDBMgr;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.ConnectivityUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CscUtil;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.DeviceUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.FileUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.NumberUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.account.io.PackageInfo;
import com.samsung.android.sdk.ssf.common.model.CommonBasicNetwork;
import com.samsung.android.sdk.ssf.common.model.CommonHurlStack;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class CommonApplication {
    private static final String TAG = "CommonApplication";

    /**
     * One client per IMSI. An empty IMSI given to getSsfClient or removeSsfClient is first
     * replaced by the current SIM's IMSI, so both methods address the same entry. Entries stay
     * until they are removed explicitly.
     */
    private static final HashMap<String, SsfClient> clients = new HashMap<String, SsfClient>();

    private static String appId;
    private static String cid;
    private static String appSecret;

    private static Context sApplicationContext = null;

    private static EnhancedFeatures mEnhancedFeatures;

    private static Handler handler;

    public CommonApplication(EnhancedFeatures enhancedFeatures) {
        mEnhancedFeatures = enhancedFeatures;

        // Must be assigned before init(), which hands this context to every utility initializer
        // and builds the Handler from its main looper.
        sApplicationContext = enhancedFeatures.getContext();

        init();

        // Credentials are read after init() and copied into each client when it is built, so a
        // client already cached keeps the values it was created with.
        appId = enhancedFeatures.getAppId();
        cid = enhancedFeatures.getCid();
        appSecret = enhancedFeatures.getAppSecret();
        CommonFeature.init(sApplicationContext);
    }

    public static Context getContext() {
        return sApplicationContext;
    }

    public static SsfClient getSsfClient(String imsiId) {
        // A null or empty IMSI means the current SIM, while multi-SIM callers pass an IMSI to get
        // a separate client per SIM.
        if (TextUtils.isEmpty(imsiId)) {
            imsiId = SimUtil.getIMSI();
        }
        SsfClient ssfClient = clients.get(imsiId);
        if (ssfClient == null) {
            SDKLog.i("ssf client was null", TAG);
            // The Volley disk cache goes in a Volley folder under the app cache directory; with no
            // cache directory it is given a null file.
            File cacheFile = null;
            File cacheDir = getContext().getCacheDir();
            if (cacheDir != null) {
                cacheFile = new File(cacheDir.getAbsolutePath(), "Volley");
            }
            CommonBasicNetwork basicNetwork = new CommonBasicNetwork(new CommonHurlStack(null, getSSLSocketFactory()));
            basicNetwork.setAuthorizationListener(new AuthorizationListenerImpl());
            DiskBasedCache diskBasedCache = new DiskBasedCache(cacheFile);

            ssfClient = new SsfClient(appId, appSecret, basicNetwork, diskBasedCache);
            ssfClient.setCid(cid);
            // should use for multi SIM
            ssfClient.setDeviceInfo(CommonPref.getDeviceId(), imsiId);

            ssfClient.setUserAgent(getUserAgent());
            ssfClient.setServer(ServerInterface.getDPServer());
            ssfClient.setSAServer(ServerInterface.getSAServer());
            ssfClient.setCountryCode(DeviceUtils.getCountryCode());
            // Uses the literal aaa when there is no CSC sales code, and below uses Build.MODEL
            // when there is no product code.
            if (TextUtils.isEmpty(CscUtil.getCSC())) {
                ssfClient.setSalesCode("aaa");
            } else {
                ssfClient.setSalesCode(CscUtil.getCSC());
            }
            if (TextUtils.isEmpty(CscUtil.getProductCode())) {
                ssfClient.setModelNumber(Build.MODEL);
            } else {
                ssfClient.setModelNumber(CscUtil.getProductCode());
            }

            // Only an account with a stored access token gets tokens and URLs here. An
            // unauthenticated client is still cached, so after a later sign-in those values reach
            // it only through initValues on the cached client, or by removing and rebuilding it.
            String accessToken = AccountDBMgr.getAccessToken(imsiId);
            if (!TextUtils.isEmpty(accessToken)) {
                SDKLog.d("it is authenticated for " + imsiId, TAG);
                initValues(CommonApplication.getContext(), ssfClient, imsiId);
            }

            clients.put(imsiId, ssfClient);
            SDKLog.i("SSF initialization is done.", TAG);
        }

        return ssfClient;
    }

    /**
     * Copies the stored DUID, access token and refresh token for this IMSI into the client, then
     * sets service URLs looked up by key. The API, file and quota URLs are set exactly as
     * returned.
     */
    public static void initValues(Context context, SsfClient ssfClient, String imsiId) {
        ssfClient.setConfigureInfo(AccountDBMgr.getDuid(imsiId),
                AccountDBMgr.getAccessToken(imsiId),
                AccountDBMgr.getRefreshToken(imsiId));

        ssfClient.setApiServerUrl(EasySignUpInterface.getUrl(context, "orca"));

        ssfClient.setFileServerUrl(EasySignUpInterface.getUrl(context, "ors"));
        ssfClient.setQuotaServerUrl(EasySignUpInterface.getUrl(context, "quota"));

        String msgproxyPrimaryUrl = EasySignUpInterface.getUrl(context, "msgproxy-primary");
        if (!TextUtils.isEmpty(msgproxyPrimaryUrl)) {
            ssfClient.setPrimaryMessageProxy(msgproxyPrimaryUrl.substring("tcp://".length()));
        }

        String msgproxySecondaryUrl = EasySignUpInterface.getUrl(context, "msgproxy-secondary");
        if (!TextUtils.isEmpty(msgproxySecondaryUrl)) {
            ssfClient.setSecondaryMessageProxy(msgproxySecondaryUrl.substring("tcp://".length()));
        }
    }


    /**
     * Builds a TLS socket factory whose trust comes only from AndroidCAStore entries whose alias
     * starts with system:. These are copied into an empty keystore of the default type, which
     * initializes a TrustManagerFactory of the default algorithm. Any of the caught exceptions is
     * printed and logged, and null is returned.
     */
    private static SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory socketFactory = null;
        String typeKeyStore = KeyStore.getDefaultType();
        try {
            KeyStore trustStore = KeyStore.getInstance(typeKeyStore);
            // Loading with a null stream creates an empty store; without it, setCertificateEntry
            // would throw KeyStoreException.
            trustStore.load(null, null);
            KeyStore keyStore = KeyStore.getInstance("AndroidCAStore");
            keyStore.load(null, null);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
                if (alias.startsWith("system:")) {
                    trustStore.setCertificateEntry(alias, cert);
                }
            }

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(trustStore);
            TrustManager[] wrappedTrustManagers = tmf.getTrustManagers();
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, wrappedTrustManagers, null);
            socketFactory = context.getSocketFactory();
            return socketFactory;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        SDKLog.e("SSL Certificate was null", TAG);
        return socketFactory;
    }

    /**
     * Order matters here. Preferences are initialized first. CSC codes load before makeFeature,
     * whose first use of CommonFeature reads the CSC in its static initializer. The Play services
     * check runs after makeFeature so that it overrides SUPPORT_GCM.
     */
    private void init() {
        CommonPref.init(sApplicationContext);

        CscUtil.setCSCs();

        CommonFeature.makeFeature();

        // If GCM isn't available, do not support.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(sApplicationContext);
        // Any status other than SUCCESS turns GCM support off; this method never turns it back on.
        if (resultCode != ConnectionResult.SUCCESS) {
            CommonFeature.SUPPORT_GCM = false;
        }

        ConnectivityUtils.init(sApplicationContext);
        DeviceUtils.init(sApplicationContext);
        FileUtils.init(sApplicationContext);
        NumberUtils.init(sApplicationContext);
        PackageUtils.init(sApplicationContext);
        handler = new Handler(sApplicationContext.getMainLooper());
    }

    /**
     * The next getSsfClient call for this IMSI builds a fresh client with the current tokens and
     * URLs.
     */
    public static void removeSsfClient(final String imsiId) {
        String id = imsiId;
        if (TextUtils.isEmpty(id)) {
            id = SimUtil.getIMSI();
        }
        if (clients.containsKey(id)) {
            clients.remove(id);
        }
    }

    public static void removeAllSsfClient() {
        clients.clear();
    }

    /**
     * Treats the parent of the cache directory as the app data directory and recursively deletes
     * every entry except lib. Returns quietly if that directory is not found; failed deletions are
     * only logged. Cached clients are left in the map.
     */
    public static void clearApplicationData() {
        File cacheDirectory = getContext().getCacheDir();
        String applicationPackage = null;
        if (cacheDirectory != null) {
            applicationPackage = cacheDirectory.getParent();
        }
        File applicationDirectory = null;
        if (applicationPackage != null) {
            applicationDirectory = new File(applicationPackage);
        }
        if (applicationDirectory == null || !applicationDirectory.exists()) {
            return;
        }
        String[] fileNames = applicationDirectory.list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                if (!fileName.equals("lib")) {
                    boolean result = deleteDir(new File(applicationDirectory, fileName));
                    SDKLog.i("Clear data " + fileName + ", result = " + result, TAG);
                }
            }
        }
    }

    /**
     * Produces model; display; package=versionName. If the package lookup fails, the version is
     * appended as the text null.
     */
    private static String getUserAgent() {
        StringBuilder sb = new StringBuilder();
        Context context = CommonApplication.getContext();

        String applicationVersion = null;
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null)
                applicationVersion = manager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append(Build.MODEL).append("; ");
        sb.append(Build.DISPLAY).append("; ");
        sb.append(context.getPackageName()).append("=").append(applicationVersion);

        return sb.toString();
    }

    /**
     * Recursively deletes the given file or directory.
     */
    public static boolean deleteDir(File dir) {
        // Depth-first, because a directory can be deleted only once it is empty. It stops and
        // returns false at the first child that fails, leaving later entries in place. An
        // unlistable directory or null also gives false.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    public static EnhancedFeatures getEnhancedFeaturesInstance() {
        return mEnhancedFeatures;
    }

    /**
     * Returns null while no app ID is set. Otherwise it passes app ID, version name, version code,
     * Android and SDK level as strings; for the package name compared below, the version name is
     * forced to 0.
     */
    public static com.samsung.android.sdk.ssf.account.io.PackageInfo getPackageInfo() {
        com.samsung.android.sdk.ssf.account.io.PackageInfo packageInfo = null;
        if (appId == null) {
            SDKLog.d("App id was null", TAG);
        } else {
            if ("com.samsung.android.sdk.enhancedfeatures.test".equals(getContext().getPackageName())) {
                packageInfo = new com.samsung.android.sdk.ssf.account.io.PackageInfo(appId
                        , "0"
                        , "" + PackageUtils.getAppVersionCode()
                        , "Android"
                        , "" + Build.VERSION.SDK_INT);
            } else {
                packageInfo = new com.samsung.android.sdk.ssf.account.io.PackageInfo(appId
                        , PackageUtils.getAppVersionName()
                        , "" + PackageUtils.getAppVersionCode()
                        , "Android"
                        , "" + Build.VERSION.SDK_INT);
            }
        }
        return packageInfo;
    }

    /**
     * Queues the runnable on the main-looper Handler from init and returns at once.
     */
    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
