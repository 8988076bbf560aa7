/*
 * Collects helpers for the sharing feature: a singleton that keeps the first Context it is given,
 * MIME-type resolution from a file path, SCC header probing, screen and density conversions, a
 * store-update intent, and locale-based resource and layout choices. getMimeType works in stages.
 * It checks a fixed extension table first, reads the file header through getMimetypeFromSCCFile
 * for "scc" files, and then consults a resource list of shareable extensions backed by the
 * platform MimeTypeMap. Nearly all helpers are static and keep no state. isUserAuthenticated
 * depends on the Context that getInstance stores, so it only works on an instance obtained through
 * getInstance.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.samsung.android.sdk.enhancedfeatures.R;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.sdl.SystemPropertiesRef;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

public class RUtil {
    private static final String TAG = RUtil.class.getSimpleName();

    /**
     * Read once when the class loads. The country-code system property is compared with "China"
     * ignoring case, and the result then drives getChineseResID for the life of the process.
     */
    private static final boolean IS_CHINESE = "China".equalsIgnoreCase(SystemPropertiesRef.get("ro.csc.country_code"));
    private static final int KB_SIZE = 1024;
    private static final int MB_SIZE = 1024 * 1024;

    /**
     * The instance is created eagerly, but its Context is bound only later by getInstance.
     */
    private static RUtil sRUtil = new RUtil();
    /**
     * Shared by every caller. Once it holds a non-null Context, neither getInstance overload
     * replaces it.
     */
    private static Context sCtx;
    private static final String[] STACK_LANGUAGES = { "bg", "de", "hu", "it", "ka", "ro", "sk", "tr" };

    private RUtil() {

    }

    private void init(Context ctx) {
        sCtx = ctx;
    }

    /**
     * Binds the application Context from CommonApplication on the first call only. Later calls
     * return the same instance unchanged.
     */
    public static RUtil getInstance() {
        if (sCtx == null) {
            sRUtil.init(CommonApplication.getContext());
        }
        return sRUtil;
    }

    /**
     * The argument is stored only if no Context is held yet. If getInstance() ran first, the
     * Context passed here is ignored. Passing null leaves the field null, so the next call tries
     * again.
     */
    public static RUtil getInstance(Context context) {
        if (sCtx == null) {
            sRUtil.init(context);
        }
        return sRUtil;
    }

    /**
     * Uses the Context stored by getInstance, so it must not run before a Context has been bound.
     */
    public boolean isUserAuthenticated() {
        return EasySignUpInterface.isAuth(sCtx);
    }

    /**
     * Utils.getError(int, Bundle, Bundle) reads back the "extra_error_detail" key written here,
     * but not the code key.
     */
    public Bundle getErrorBundle(int errorCode, String errorDetail) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_error_code", errorCode);
        bundle.putString("extra_error_detail", errorDetail);
        return bundle;
    }

    /**
     * Returns a non-null type for any non-null path. The result is a fixed table entry, an SCC
     * header value or fallback, a MimeTypeMap result, a synthetic "application/<ext>" type, or
     * "application/octet-stream", tried in that order.
     */
    public static String getMimeType(Context context, String path) {

        String type = null;
        // Takes the text after the last dot, so "a.tar.gz" gives "gz". A path with no dot gives
        // lastIndexOf -1, so the whole path becomes the extension: "README" gives "README".
        String extension = path.substring(path.lastIndexOf(".") + 1);

        RLog.i("path= " + path + ", extension : " + extension, TAG);

        if (extension != null) {
            // Developer files (log/apk/archives) only get a type when dev file upload is supported
            switch (extension) {
                case "log":
                    if (CommonFeature.SUPPORT_DEV_FILE_UPLOAD) {
                        type = "text/plain";
                    }
                    // With the feature off, type stays null here. The extension then goes on to
                    // the resource-list lookup below instead of receiving a type.
                    break;

                case "apk":
                    if (CommonFeature.SUPPORT_DEV_FILE_UPLOAD) {
                        type = "application/vnd.android.package-archive";
                    }
                    break;

                case "gz":
                    if (CommonFeature.SUPPORT_DEV_FILE_UPLOAD) {
                        type = "application/x-gzip";
                    }
                    break;

                case "tgz":
                    if (CommonFeature.SUPPORT_DEV_FILE_UPLOAD) {
                        type = "application/x-compressed";
                    }
                    break;

//scc mime type check logic - EnhancedShare
                case "scc":
                    // A "file:" URI is first turned into a filesystem path. A bare "file:" fails
                    // the length check and is opened as a plain path in the else branch.
                    if(path.startsWith("file:") && "file:".length() < path.length()){
                        String absolutePath;
                        try {
                            // URI.create rejects malformed text, and File(URI) rejects URIs it
                            // cannot map to a local file, both with IllegalArgumentException. That
                            // path sets "application/scc" without opening the file.
                            absolutePath = new File(URI.create(path)).getAbsolutePath();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            type = "application/scc";
                            break;
                        }
                        String convertedPath = absolutePath;
                        if (convertedPath.startsWith("file://")) {
                            convertedPath.replace("file://","");
                        }
                        RLog.i("getContentUri : convertedPath = '" + convertedPath + "'", TAG);
                        try {
                            // If the file cannot be opened or read, the type falls back to
                            // "application/scc". If the SCC marker is missing, the type becomes
                            // "ERR_NOT_SCC_FILE".
                            type = getMimetypeFromSCCFile(convertedPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            type = "application/scc";
                        }
                    } else {
                        // A plain path is opened as is, with the same fallback to
                        // "application/scc" when reading fails.
                        try {
                            type = getMimetypeFromSCCFile(path);
                        } catch (IOException e) {
                            e.printStackTrace();
                            type = "application/scc";
                        }
                    }
                    break;
                case "spd":
                    type = "application/spd";
                    break;
                case "snb":
                    type = "application/snb";
                    break;
//hwp mimetype check logic
                case "hwp":
                    type = "application/hwp";
                    break;
                case "gul":
                    type = "application/gul";
                    break;
//sff mimetype check logic
                case "sff":
                    type = "application/vnd.samsung.scc.storyalbum";
                    break;
//webp mimetype check logic
                case "webp":
                    type = "image/webp";
                    break;
//agif mimetype check logic
                case "agif":
                    type = "image/gif";
                    break;

                case "blob" :
                    type = "application/blob";
                    break;

                case "vts":
                    type = "text/x-vtodo";
                    break;

                case "3ga":
                    type = "audio/3ga";
                    break;

                case "qcp":
                    type = "audio/qcp";
                    break;

//pva mimetype check logic
                case "pva":
                    type = "audio/pva";
                    break;

//dm mimetype check logic
                case "dm":
                    type = "audio/dm";
                    break;

//dgg mimetype check
                case "dgg":
                    type = "audio/dgg";
                    break;

                case "acc":
                    type = "audio/acc";
                    break;

                case "wpl":
                    type = "audio/wpl";
                    break;

                case "m3u8":
                    type = "audio/m3u8";
                    break;

                case "fl":
                    type = "audio/fl";
                    break;

                case "rmvb":
                    type = "video/rmvb";
                    break;

                case "rm":
                    type = "video/rm";
                    break;

                case "ram":
                    type = "video/ram";
                    break;

                case "divx":
                    type = "video/divx";
                    break;

                case "trp":
                    type = "video/trp";
                    break;

                case "m2ts":
                    type = "video/m2ts";
                    break;

                case "mts":
                    type = "video/mts";
                    break;

                case "m2t":
                    type = "video/m2t";
                    break;

                case "smi":
                    type = "application/smil";
                    break;

                case "memo" :
                    type = "application/vnd.samsung.android.memo";
                    break;

                case "sasf":
                    type = "application/x-sasf";
                    break;

                case "xlt":
                    type = "application/vnd.ms-excel";
                    break;

                case "ics":
                    type = "text/calendar";
                    break;

                case "sdoc":
                    type = "application/sdoc";
                    break;

                case "dot":
                    type = "application/msword";
                    break;

                case "pps":
                    type = "application/vnd.ms-powerpoint";
                    break;

                case "dotx":
                    type = "application/" +
                            "vnd.openxmlformats-officedocument.wordprocessingml.template";
                    break;

                case "json":
                    type = "application/json";
                    break;
            }
            // Reached when the switch matched nothing or a developer-file case was switched off.
            // The switch is case-sensitive, so "photo.WEBP" lands here rather than in the "webp"
            // case.
            if (type == null) {
                boolean conflag = false;

                // The extension must appear in the share_contents resource list, matched ignoring
                // case, before any platform lookup is tried.
                String[] conlist = context.getResources().getStringArray(R.array.share_contents);

                for (String con : conlist) {
                    if (con.equalsIgnoreCase(extension)) {
                        conflag = true;
                        break;
                    }
                }

                if (!conflag)
                    RLog.i("not in supporting list", TAG);
                else {
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    // Lowercased with Locale.US, so a "WEBP" extension is looked up as "webp"
                    // whatever the device locale is.
                    type = mime.getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
                    if (type == null && conflag == true) {
                        // A listed extension with no platform mapping gets a built type that keeps
                        // its original case, so "Xyz" becomes "application/Xyz".
                        type = "application/" + extension;
                    }
                }
                if (type == null) {
                    // An extension missing from the list, or any other null outcome, ends as the
                    // generic binary type.
                    type = "application/octet-stream";
                }
            }
        }
        return type;
    }

    /**
     * Doubles each single quote that sits between two pieces of text. For example, "it's" splits
     * into "it" and "s" and is rebuilt as "it''s", while a path with no quote is returned as
     * given.
     */
    private static String replaceInvalidText(String path) {
        StringBuilder result = new StringBuilder();
        String[] pieces = path.split("'");
        RLog.e("replaceInvalidText : length = " + pieces.length, TAG );
        if (1 < pieces.length) {
            int length = pieces.length;
            for (int i = 0; i < length; ++i) {
                result.append(pieces[i]);
                if (i != length - 1) {
                    result.append("''");
                }
            }
            return result.toString();
        }
        return path;
    }

// scc mimetype check logic - EnhancedShare

    public static String getMimetypeFromSCCFile (String filePath) throws IOException {
        // Reads a 4-byte little-endian length at offset 22, then up to 128 bytes of text from
        // offset 38 (22 + 4 + 12). The length is clamped to 0..128, so a negative or large value
        // cannot overrun the buffer. Unread bytes stay zero and trim() drops them. Failures while
        // opening or reading the file are thrown as IOException.
        String mimetype = "";
        File sccFile = new File(filePath);
        FileInputStream fis = new FileInputStream(sccFile);
        byte[] pklenBuf = new byte[4];
        byte[] mimetypeBuf = new byte[128];


        try {
            fis.skip(22);
            fis.read(pklenBuf, 0, 4);
            int pklen = byteToInt(pklenBuf, ByteOrder.LITTLE_ENDIAN);
            fis.skip(12);
            // With pklen 40, only 40 bytes are read into the 128-byte buffer, and the remaining
            // bytes stay zero.
            fis.read(mimetypeBuf, 0, Math.min(Math.max(pklen, 0), mimetypeBuf.length));
            String result = new String(mimetypeBuf);
            fis.close();

            // The marker may appear anywhere in the decoded text. Only a matching text is trimmed
            // and returned as the type.
            if (result.contains("application/vnd.samsung.scc") != true) {
                mimetype = "ERR_NOT_SCC_FILE";
            } else {
                mimetype = result.trim();
            }
            return mimetype;

        } catch(Exception e) {
            fis.close();
            throw new IOException(e);
        }

    }


    /**
     * Reads the same header layout as getMimetypeFromSCCFile but answers only yes or no. An
     * IOException while opening or reading, including a missing file, gives false instead of being
     * thrown.
     */
    public static boolean isSCCFile(String filePath) throws IOException {
        boolean isScc = false;

        File sccFile = new File(filePath);
        FileInputStream fis = null;
        byte[] pklenBuf = new byte[4];
        byte[] mimetypeBuf = new byte[128];

        try {
            fis = new FileInputStream(sccFile);
            fis.skip(22);
            fis.read(pklenBuf, 0, 4);
            int pklen = byteToInt(pklenBuf, ByteOrder.LITTLE_ENDIAN);
            fis.skip(12);
            fis.read(mimetypeBuf, 0, Math.min(Math.max(pklen, 0), mimetypeBuf.length));
            String result = new String(mimetypeBuf);
            fis.close();
            if (result.contains("application/vnd.samsung.scc")) {
                isScc = true;
            }
        } catch (IOException e) {
            if (fis != null) {
                fis.close();
            }
        }
        return isScc;
    }

    /**
     * Packs exactly four bytes and reads them as one int in the given order. Little-endian {0x10,
     * 0x00, 0x00, 0x00} gives 16. flip() resets the position to zero so getInt reads what was just
     * put.
     */
    private static int byteToInt(byte[] b, ByteOrder order) {
        ByteBuffer buff = ByteBuffer.allocate(4);
        buff.order(order);
        buff.put(b);
        buff.flip();
        return buff.getInt();
    }



    /**
     * Returns the default display's size in pixels as reported by Display.getSize, for whatever
     * orientation is current.
     */
    public static Point getScreenSizePx(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    /**
     * Builds an explicit intent to a fixed package and activity, passing the caller's package name
     * as the "GUID" extra. FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start it.
     */
    public static Intent getSamsungAppsUpdateActivityIntent(Context context) {
        Intent intent = new Intent();
        String packageName = context.getPackageName();

        RLog.i("getSamsungAppsUpdateActivityIntent", TAG);

        intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
        intent.putExtra("directcall", true);
        intent.putExtra("callerType", 1);
        intent.putExtra("GUID", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        return intent;
    }

    /**
     * Uses the system display density and truncates toward zero. For example, 10 dp at density
     * 2.75 gives 27.5, which becomes 27.
     */
    public static int getPxFromDp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Only when IS_CHINESE is true, the six listed Wi-Fi string IDs are swapped for their WLAN
     * counterparts. Every other ID, and every ID on other devices, is returned unchanged.
     */
    public static int getChineseResID(int resID) {
        if (IS_CHINESE) {
            if (R.string.upload_using_wifi_only == resID)
                return R.string.upload_using_wlan_only;
            else if (R.string.use_wifi_and_mobile_nw == resID)
                return R.string.use_wlan_and_mobile_nw;
            else if (R.string.upload_wifi_and_mobile_nw == resID)
                return R.string.upload_wlan_and_mobile_nw;
            else if (R.string.popup_download_large_wificheck == resID)
                return R.string.popup_download_large_wlancheck;
            else if (R.string.over_storage_only_wifi_download == resID)
                return R.string.over_storage_only_wlan_download;
            else if (R.string.downloading_via_wi_fi == resID)
                return R.string.downloading_via_wlan;
        }
        return resID;
    }

    /**
     * Checks the default locale's language code against STACK_LANGUAGES. "de" gives true, "en"
     * gives false, and an empty code gives false.
     */
    public static boolean needStackButtons() {
        String currentLanguage = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(currentLanguage)) {
            return false;
        }

        if (Arrays.asList(STACK_LANGUAGES).contains(currentLanguage)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 2 for any appName, including null. The name is only logged.
     */
    public static int getServiceIdByApp(String appName) {
        int serviceId = 2;
        RLog.i("getServiceIdByApp : appName = [ " + appName + " ], serviceId = [ " + serviceId + " ]", TAG);

        return serviceId;
    }
}
