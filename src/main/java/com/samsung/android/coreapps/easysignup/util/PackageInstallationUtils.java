/*
 * Self-update helper for a companion package. checkNeedToUpdate decides from the CSC sales code
 * and the installed version code whether an update applies. startUpdate stores the context and
 * posts a message; the handler then copies the bundled APK from assets into app files and asks
 * PackageManager to install it over the existing package. The context lives in a static field that
 * installApkFromAsset reads, so startUpdate must run first. Install results are only logged.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.content.Context;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.samsung.android.coreapps.common.util.CommonLog;
import com.samsung.android.coreapps.common.util.CscUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PackageInstallationUtils {
    private static final String TAG = "PackageInstallationUtils";

    public static String ONCIRCLE_APK_NAME = "PeopleStripe.apk";
    public static String ONCIRCLE_PKG = "com.samsung.android.service.peoplestripe";
    /**
     * The window is half-open: version v qualifies when MIN <= v < MAX. So 1507062029 qualifies,
     * while 1510400000 does not.
     */
    public static int ONCIRCLE_MAX_VERSION_CODE = 1510400000;
    public static int ONCIRCLE_MIN_VERSION_CODE = 1507062029;

    /**
     * Set only by startUpdate; calling installApkFromAsset before that finds a null context.
     */
    private static Context mContext ;

    public static void installApkFromAsset(String apkName) {
        CommonLog.i("installAPK, apkName : " + apkName, TAG);
        InputStream is = null;
        FileOutputStream fos = null;
        File apkFile = null;
        try {
            is = mContext.getAssets().open(apkName);
            // Written to the app's files directory under the asset's own name and opened
            // world-readable; the file URI built below points at this same file.
            fos = mContext.openFileOutput(apkName, Context.MODE_WORLD_READABLE);

            // Copies in 1024-byte chunks until read returns -1, writing only the byteRead bytes of
            // each chunk.
            byte[] buffer = new byte[1024];
            int byteRead;

            while ((byteRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteRead);
            }

            // apkFile is set only after the whole copy finishes. Any exception leaves it null, so
            // the install below is skipped.
            apkFile = mContext.getFileStreamPath(apkName);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    CommonLog.e("installAPK() close fos " + e, TAG);
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    CommonLog.e("installAPK() close is " + e, TAG);
                }
            }
        }

        if (apkFile == null) {
            CommonLog.e("apkFile is null", TAG);
        } else {
            IPackageInstallObserver packageInstallObserver = new IPackageInstallObserver.Stub() {
                @Override
                public void packageInstalled(String packageName, int returnCode) throws RemoteException {
                    CommonLog.i("packageInstalled: " + packageName + " [returnCode]" + returnCode, TAG);
                }

            };

            Uri apkUri = Uri.fromFile(apkFile);
            CommonLog.i("apkUri : " + apkUri.toString(), TAG);
            PackageManager pm = mContext.getPackageManager();
            if (pm != null) {
                // The result is only logged by the observer; nothing here waits for it or reacts
                // to a failure code.
                // installPackage is hidden and gone from the current SDK, so it is reached by name.
                try {
                    // INSTALL_REPLACE_EXISTING lets the install overwrite a copy already present.
                    // Any reflection or invocation failure is caught and logged.
                    PackageManager.class.getMethod("installPackage", Uri.class, IPackageInstallObserver.class,
                            int.class, String.class).invoke(pm, apkUri, packageInstallObserver,
                            PackageManager.INSTALL_REPLACE_EXISTING, null);
                } catch (Exception e) {
                    CommonLog.e("installPackage() " + e, TAG);
                }
            }
        }

    }

    /**
     * Created at class load with the looper of the thread that loaded the class; startUpdate's
     * message runs the copy and install there, not inside the caller.
     */
    private static Handler installAPKHandler = new Handler(){

        public void handleMessage(Message msg) {
            switch(msg.what){
            // 0 is the only message handled, and it is the one startUpdate sends.
            case 0:
                installApkFromAsset(ONCIRCLE_APK_NAME);
                break;
            }

        }
    };

    public static void startUpdate(Context context) {

        mContext = context;
        installAPKHandler.sendEmptyMessage(0);
    }

    /**
     * True only if the sales code is in the list, the package is installed, and its version lies
     * in [MIN, MAX). For example, "ATT" with version 1508000000 gives true, while an unlisted code
     * or a missing package gives false.
     */
    public static boolean checkNeedToUpdate(Context context) {

        boolean isNeedUpdate = false;
        String sales_code = CscUtil.getCSC();
        if("VZW".equals(sales_code) 
                || "ATT".equals(sales_code) 
                || "AIO".equals(sales_code) 
                || "BMC".equals(sales_code) 
                || "BWA".equals(sales_code) 
                || "ESK".equals(sales_code) 
                || "GLW".equals(sales_code) 
                || "PCT".equals(sales_code) 
                || "RWC".equals(sales_code) 
                || "TLS".equals(sales_code) 
                || "VTR".equals(sales_code) 
                || "XAC".equals(sales_code) 
                || "CHM".equals(sales_code)){

            PackageManager pm = context.getPackageManager();
            if(pm != null){
                try {
                    PackageInfo info = pm.getPackageInfo(ONCIRCLE_PKG, PackageManager.GET_SERVICES);

                    if(info != null){
                        if(ONCIRCLE_MIN_VERSION_CODE <= info.versionCode &&
                                info.versionCode < ONCIRCLE_MAX_VERSION_CODE){
                                isNeedUpdate = true;
                        }
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    CommonLog.i("checkNeedToUpdate : NameNotFoundException : "+ONCIRCLE_PKG,TAG);
                }
            }


        }


        return isNeedUpdate;
    }
}
