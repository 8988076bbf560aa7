package com.samsung.android.sdk.enhancedfeatures.shop.apis;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.EnhancedFeatureInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonPref;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.CategoryListListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ContentTypesListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.ItemListDownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.StickerInfo;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.response.StickerPackageInfo;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.AnimationBuilder;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.DataBaseHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.StickerDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.InstallWorkerManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.FileDownloadManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.ShopAgentManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.common.CommonServerInterface;
import com.samsung.android.sdk.ssf.contact.server.ContactException;
import com.samsung.android.sdk.ssf.shop.ShopManager;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The <code>EnhancedShop</code> class provides the Java APIs to manage the sticker packages in android applications.
 */
public class EnhancedShop {

    private static final String TAG = EnhancedShop.class.getSimpleName();
    private Context mContext = null;
    private EnhancedFeatures mEnhancedFeatures;
    private static EnhancedShop sInstance;
    /**
     * Both fields below are refreshed at the start of each download helper call. They are not set
     * in the constructor.
     */
    private Rect mDeviceResolution;
    private SsfClient mSsfClient;
    private String serviceName;

    /**
     * Creates a singleton EnhancedShop object. Only a single instance is allowed for one MCC application.
     *
     * @param mcc configured object of EnhancedFeatures.
     * @param spName partner specific service name.
     */
    public static synchronized EnhancedShop getInstance(EnhancedFeatures mcc, String spName) {
        // Only the first call creates the instance. A later call with a different EnhancedFeatures
        // or spName gets the existing instance, and serviceName keeps its first value.
        if(sInstance == null) {
            sInstance = new EnhancedShop(mcc);
            sInstance.serviceName = spName;
        }

        return sInstance;
    }

    /**
     * Creates a singleton EnhancedShop object with the given dimensions. Only a single instance is allowed for one MCC application.
     *
     * @param mcc configured object of EnhancedFeatures.
     * @param spName partner specific service name.
     * @param dimensions The image sizes
     */
    public static synchronized EnhancedShop getInstance(EnhancedFeatures mcc, String spName, Dimensions dimensions) {
        if(sInstance == null) {
            sInstance = new EnhancedShop(mcc);
            sInstance.serviceName = spName;
        }
        // Applied on every call, even when the instance already exists. The dimensions are
        // process-wide statics, so this changes the sizes used by every later request.
        setDimensions(dimensions);
        return sInstance;
    }

    private EnhancedShop(EnhancedFeatures mcc) {
        mEnhancedFeatures = mcc;
        mContext = mcc.getContext();
        // Registration happens once, in the only constructor. It ties deregistration of the
        // feature to the teardown in onDeregister.
        mEnhancedFeatures.registerFeature(EnhancedFeatureInterface.EnhancedShop_2, enhancedFeatureInterface);
    }

    private EnhancedFeatureInterface enhancedFeatureInterface = new EnhancedFeatureInterface() {

        @Override
        public void onRegister() {
            ShopLog.d("onRegister", TAG);
        }

        @Override
        public void onDeregister() {
            ShopLog.d("onDeregister", TAG);
            // Install workers and the pending item task are stopped, and the download map emptied,
            // before the local database is cleared. That way no queued work is still running when
            // the data goes.
            InstallWorkerManager.getInstance().stopWorkerAll();

            ShopAgentManager.buildShopManager(null, mEnhancedFeatures.getContext(), serviceName).cancelGetItemTask();
            ShopAgentManager.downloadItemMap.clear();
            // Resets the stored polling time to 0 and leaves the key in place.
            CommonPref.putLong("panel_update_polling_time", 0L);
            // Passing null clears local data for an empty account list; see clearShopData.
            clearShopData(null);
        }

        @Override
        public void onPushReceive(Context context, Intent intent, int type) {
        }
    };

    /**
     * The <code>createStickerThumbnail</code> API creates a Sticker Thumbnail image file
     * using the stickerId passed to the API
     *
     * @param stickerId: The stickerId of the sticker whose image has to be fetched
     * @param contentType: The ContentType of the sticker(Expression/Background)
     * @return BitmapDrawable thumbnail image
     * @throws IllegalAccessException
     */

    public BitmapDrawable createStickerThumbnail(String stickerId, String contentType) throws IllegalAccessException {

        BitmapDrawable shortcutStickerDrawable = null;
        ShopLog.d("createStickerThumbnail. contentType : " + contentType + " / stickerId : " + stickerId, TAG);
        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId is empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }
        // Refused on the main thread because a missing file triggers a synchronous server lookup
        // and download on this thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalAccessException("This call is blocking API and this thread is main thread");
        }

        if (stickerId != null) {
            File shortcutStickerFile = StickerHelper.getShortcutStickerFile(mContext, stickerId);
            // The thumbnail is read from disk when present. Otherwise the sticker is downloaded
            // and installed, and the file is looked up again. getStickerThumbnails only logs its
            // failures, so this second check is the only sign that the download failed. In that
            // case null is returned.
            if (shortcutStickerFile == null || !shortcutStickerFile.exists()) {
                getStickerThumbnails(stickerId, contentType);
                shortcutStickerFile = StickerHelper.getShortcutStickerFile(mContext, stickerId);
                if (shortcutStickerFile == null || !shortcutStickerFile.exists()) {
                    ShopLog.e("createStickerThumbnail. file is null. ", TAG);
                    return shortcutStickerDrawable;
                }
            }
            InputStream ism = null;
            try {
                ism = new FileInputStream(shortcutStickerFile);
                Bitmap shortcutBitmap = BitmapFactory.decodeStream(ism);
                if (shortcutBitmap == null) {
                    ShopLog.e("createStickerThumbnail. decode failed : " + stickerId, TAG);
                    return shortcutStickerDrawable;
                }
                // The bitmap is marked as 160 dpi (DENSITY_DEFAULT), so the drawable scales it to
                // the screen density. For example, a 100 px wide file on a 480 dpi screen (scale
                // 3) gives an intrinsic width of 300 px.
                shortcutBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
                shortcutStickerDrawable = new BitmapDrawable(mEnhancedFeatures.getContext().getResources(), shortcutBitmap);
                shortcutStickerDrawable.setAntiAlias(true);
            } catch (FileNotFoundException ex) {
                ShopLog.e("FileNotFoundException : " + stickerId, TAG, ex);
            } finally {
                if (ism != null) {
                    try {
                        ism.close();
                    } catch (IOException io) {
                        ShopLog.e("IOException : " + stickerId, TAG, io);
                    }
                }
            }
        }
        return shortcutStickerDrawable;

    }

    /**
     * The <code>getDimensions</code> API returns a Dimensions object containing content, panel, thumbnail and preview widths and heights.
     *
     * @see Dimensions
     */
    public static Dimensions getDimensions() {
        // Builds a snapshot of the current static values. Later setDimensions calls do not change
        // the returned object.
        return new Dimensions(CommonServerInterface.CONTENT_WIDTH_VALUE,
                CommonServerInterface.CONTENT_HEIGHT_VALUE , CommonServerInterface.PANEL_WIDTH_VALUE, CommonServerInterface.PANEL_HEIGHT_VALUE,
                CommonServerInterface.THUMBNAIL_WIDTH_VALUE, CommonServerInterface.THUMBNAIL_HEIGHT_VALUE, CommonServerInterface.PREVIEW_WIDTH_VALUE,
                CommonServerInterface.PREVIEW_HEIGHT_VALUE);
    }

    /**
     * The <code>setDimensions</code> This method allows you set the width and height of the content, panel, thumbnail and preview images.
     * This is an optional API. Only width/height values greater than 0 are applied; other values keep the current setting.
     *
     * @see Dimensions
     */
    public static void setDimensions(Dimensions dimension) {
        // A field replaces the current value only when it is greater than 0. Passing contentWidth
        // 0 or -1 keeps the current width. Each field is handled on its own, so a Dimensions
        // object can update just some of the sizes.
        CommonServerInterface.CONTENT_WIDTH_VALUE = dimension.contentWidth > 0 ? dimension.contentWidth : CommonServerInterface.CONTENT_WIDTH_VALUE;
        CommonServerInterface.CONTENT_HEIGHT_VALUE = dimension.contentHeight > 0 ? dimension.contentHeight : CommonServerInterface.CONTENT_HEIGHT_VALUE;
        CommonServerInterface.PANEL_WIDTH_VALUE = dimension.panelWidth > 0 ? dimension.panelWidth : CommonServerInterface.PANEL_WIDTH_VALUE;
        CommonServerInterface.PANEL_HEIGHT_VALUE = dimension.panelHeight > 0 ? dimension.panelHeight : CommonServerInterface.PANEL_HEIGHT_VALUE;
        CommonServerInterface.THUMBNAIL_WIDTH_VALUE = dimension.thumbnailWidth > 0 ? dimension.thumbnailWidth : CommonServerInterface.THUMBNAIL_WIDTH_VALUE;
        CommonServerInterface.THUMBNAIL_HEIGHT_VALUE = dimension.thumbnailHeight > 0 ? dimension.thumbnailHeight : CommonServerInterface.THUMBNAIL_HEIGHT_VALUE;
        CommonServerInterface.PREVIEW_WIDTH_VALUE = dimension.previewWidth > 0 ? dimension.previewWidth : CommonServerInterface.PREVIEW_WIDTH_VALUE;
        CommonServerInterface.PREVIEW_HEIGHT_VALUE = dimension.previewHeight > 0 ? dimension.previewHeight : CommonServerInterface.PREVIEW_HEIGHT_VALUE;
    }


    /**
     * The <code>createPanelDrawable</code> API creates a Panel image file using the packageId passed to the API.
     *
     * @param packageId: The package id whose panel image has to be fetched
     * @return BitmapDrawable panel image
     * @throws IllegalAccessException
     */
    public BitmapDrawable createPanelDrawable(String packageId) throws IllegalAccessException {

        BitmapDrawable imagefile = null;
        ShopLog.d("createPanelDrawable : " + packageId, TAG);

        if (TextUtils.isEmpty(packageId)) {
            throw new IllegalArgumentException("packageId is empty");
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalAccessException("This call is blocking API and this thread is main thread");
        }

        File panelImage = StickerHelper.getStickerPanelFile(mContext, packageId);
        if (!panelImage.exists()) {
            // A missing panel is fetched once and then looked up again. Null is returned if it is
            // still absent.
            getPanelDrawable(true, packageId);
            panelImage = StickerHelper.getStickerPanelFile(mContext, packageId);
            if (!panelImage.exists()) {
                ShopLog.e("createPanelDrawable. file doesn't exist", TAG);
                return imagefile;
            }
        }
        InputStream inputStream = null;

        try {
            inputStream = new FileInputStream(panelImage);
            final Bitmap panelBitmap = BitmapFactory.decodeStream(inputStream);
            if (panelBitmap == null) {
                ShopLog.e("createPanelDrawable. decode failed : " + packageId, TAG);
                return imagefile;
            }
            panelBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            imagefile = new BitmapDrawable(mEnhancedFeatures.getContext().getResources(), panelBitmap);
            imagefile.setAntiAlias(true);
        } catch (FileNotFoundException ex) {
            ShopLog.e("FileNotFoundException : " + packageId, TAG, ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException io) {
                    ShopLog.e("IOException : " + packageId, TAG, io);
                }
            }
        }

        return imagefile;
    }

    /**
     * This method returns <code>AnimationDrawable</code> for sticker's frames.
     *
     * @param stickerId is mandatory
     * @param contentType is mandatory
     * @return Animation drawable of the sticker
     * @throws IllegalArgumentException
     */
    public AnimationDrawable createStickerDrawable(String stickerId, String contentType)throws IllegalAccessException {

        ShopLog.d("createStickerDrawable stickerId = " + stickerId, TAG);
        if (TextUtils.isEmpty(stickerId)) {
            throw new IllegalArgumentException("stickerId is empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalAccessException("This call is blocking API and this thread is main thread");
        }

        // Frames are keyed by file name, and names already in the map are skipped. The values list
        // keeps the order from getFramePaths, so it decides the frame order.
        Map<String, InputStream> frames = new HashMap<String, InputStream>();
        List<String> values = new ArrayList<String>();

        ArrayList<String> frameList = getFramePaths(mContext, stickerId, contentType);
        if (frameList != null) {
            for (String fileNames : frameList) {
                File frame = StickerHelper.getStickerFrames(mContext, stickerId, fileNames);
                ShopLog.i("createStickerDrawable. fileNames : " + fileNames, TAG);
                if (frame != null) {
                    try {
                        // Streams opened here are handed to AnimationBuilder and are not closed in
                        // this method.
                        InputStream imageStream = new FileInputStream(frame);
                        if (!frames.containsKey(fileNames)) {
                            frames.put(fileNames, imageStream);
                            values.add(fileNames);
                        }
                    } catch (FileNotFoundException e) {
                        ShopLog.e(e, TAG);
                    }
                }
            }
        }
        // When no frame list could be built, an empty map and list are passed on.
        return AnimationBuilder.createImageAnimationDrawable(frames, values);

    }

    /**
     * Returns frame file names only, not full paths, in sorted order. Returns null when the
     * sticker directory is still missing after one download attempt or cannot be listed. An empty
     * directory gives an empty list.
     */
    private ArrayList<String> getFramePaths(Context context, String Id, String contentType) {
        File directory = StickerHelper.getStickerDirectory(context, Id);
        ArrayList<String> paths = null;
        if (directory == null || !directory.exists()) {
            getStickerThumbnails(Id, contentType);
            directory = StickerHelper.getStickerDirectory(mContext, Id);
            if (directory == null || !directory.exists()) {
                ShopLog.e("getFramePaths. directory null or doesn't exist ", TAG);
                return paths;
            }
        }

        // listFiles returns null when the path is not a directory or cannot be read.
        File[] framePaths = directory.listFiles();
        if (framePaths == null) {
            ShopLog.e("getFramePaths. directory doesn't contain files ", TAG);
            return paths;
        }

        // sort frames so they play in file order
        Arrays.sort(framePaths, new Comparator<File>() {
            // Equal names compare as 0, so their order is left to the sort.
            public int compare(File s1, File s2) {
                return s1.compareTo(s2);
            }
        });

        paths = new ArrayList<String>();
        for (int index = 0; index < framePaths.length; index++) {
            String fileNames = framePaths[index].getName();
            ShopLog.i("getFramePaths. fileNames : " + fileNames, TAG);
            paths.add(fileNames);
        }

        return paths;
    }

    /**
     * This method returns list of the sticker items available in the server.
     *
     * @param contentType type of sticker
     * @param listener call back
     */
    public void getItemList(String contentType, ItemListDownloadListener listener) {
        if (contentType == null || contentType.isEmpty()) {
            throw new IllegalArgumentException("ContentType is empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // Records contentType in the shared map with a null value, which overwrites any value
        // already stored for that type.
        ShopAgentManager.itemListContentTypeMap.put(contentType, null);
        ShopAgentManager shopAgentManager = ShopAgentManager.buildShopManager(null, mEnhancedFeatures.getContext(), serviceName);
        shopAgentManager.getItemList(contentType, listener);
    }


    /**
     * Looks up the panel image url of the selected sticker package and, if requested, downloads and saves the panel image.
     *
     * @param isPanel whether the panel image should be downloaded
     * @param packageId package id
     */
    private void getPanelDrawable(boolean isPanel, String packageId) {
        File tmpDownloadFile = null;
        mDeviceResolution = getDeviceResolution(mContext);
        mSsfClient = CommonApplication.getSsfClient(null);

        String panelUrl = "";
        Cursor cursor = null;
        ShopProvider provider = new ShopProvider(CommonApplication.getContext());
        String selection = "item_id=?"; // where
        String[] selectionArgs = {packageId};
        cursor = provider.query("contents_list",
                null,
                selection,
                selectionArgs,
                null );
        if (cursor == null) {
            ShopLog.e("getPanelDrawable. cursor is null", TAG);
            return;
        }

        try {
            // If several rows match, the panel_url of the last row wins. No rows leaves the URL
            // empty, which triggers the server lookup below.
            while (cursor.moveToNext()) {
                panelUrl = cursor.getString(cursor.getColumnIndex("panel_url"));
            }
        } finally {
            cursor.close();
        }

        if (TextUtils.isEmpty(panelUrl)) {
            try {
                // Server errors are only logged, and panelUrl keeps the value it had before the
                // call.
                DownloadItemEntry stickerPanelImageEntry = ShopManager.getPanelUrlInSync(mSsfClient, 0, "sticker", packageId, mDeviceResolution, serviceName, null);
                panelUrl = stickerPanelImageEntry.item.contenturl;
            } catch (ExecutionException e) {
                ShopLog.e(e, TAG);
            } catch (InterruptedException e) {
                ShopLog.e(e, TAG);
            } catch (ContactException e) {
                ShopLog.e(e, TAG);
            }
            ShopLog.d("getPanelDrawable. panelUrl= " + panelUrl, TAG);
        }

        if (isPanel) {
            try {
                // The temp file is named after the decimal hashCode of packageId. For example, "a"
                // gives "97". Hash codes can be negative, so the name can start with "-".
                tmpDownloadFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(packageId.hashCode()));
                File panelImage = FileDownloadManager.getInstance().downloadSync(panelUrl, tmpDownloadFile, null);
                // The panel must be saved before the finally block runs, because the temp download
                // file is deleted there.
                StickerHelper.savePackagePanelImage(CommonApplication.getContext(), packageId, panelImage);
            } catch (IOException ioe) {
                ShopLog.e(ioe, TAG);
            } catch (InterruptedException e) {
                ShopLog.e(e, TAG);
            } finally {
                // The temp file is removed whether the download succeeded or failed. A failed
                // delete is only logged.
                if(tmpDownloadFile != null && tmpDownloadFile.exists()) {
                    if(!tmpDownloadFile.delete()) {
                        ShopLog.d("tmpdownfile delete fail", TAG);
                    }
                }
            }
        }
    }


    private void getStickerThumbnails(String stickerID, String contentType) {
        File tmpDownloadFile = null;
        mDeviceResolution = getDeviceResolution(mContext);
        mSsfClient = CommonApplication.getSsfClient(null);
        try {
            DownloadItemEntry entry = ShopManager.downloadStickerInSync(mSsfClient,
                    ShopAgentManager.TOKEN_DOWNLOADSTICKER, contentType, stickerID, mDeviceResolution, serviceName, null);
            // Installation is keyed by the item id returned from the server, not by the stickerID
            // that was requested.
            String itemid = String.valueOf(entry.item.itemid);
            ShopLog.d("sticker url : " + entry.item.contenturl, TAG);
            // The temp file name is the hashCode of that item id, as in getPanelDrawable.
            tmpDownloadFile = new File(FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext()), String.valueOf(itemid.hashCode()));

            File stickerContentDest = FileDownloadManager.getInstance().downloadSync(entry.item.contenturl, tmpDownloadFile, null);
            // Installation runs before the finally block deletes the temp file.
            StickerHelper.installSticker(CommonApplication.getContext(), itemid, stickerContentDest);
        } catch (ExecutionException e) {
            ShopLog.e(e, TAG);
        } catch (InterruptedException e) {
            ShopLog.e(e, TAG);
        } catch (ContactException e) {
            ShopLog.e(e, TAG);
        } catch (IOException e) {
            ShopLog.e(e, TAG);
        } finally {
            if(tmpDownloadFile != null && tmpDownloadFile.exists()) {
                if(!tmpDownloadFile.delete()) {
                    ShopLog.d("tmpdownfile delete fail", TAG);
                }
            }
        }

    }

    /**
     * The <code>downloadStickers</code> API downloads a package from the server and installs stickers on the device
     *
     * @param packageId The package id of the sticker package
     * @param contentType The type of package downloaded(Background or Expressions)
     * @param listener result dispatch interface
     * @throws IllegalArgumentException if packageId or contentType is empty or if listener is null
     */
    public void downloadStickers(String packageId, String contentType, DownloadListener listener) {
        if (TextUtils.isEmpty(packageId)) {
            throw new IllegalArgumentException("packageId is empty");
        }
        if (TextUtils.isEmpty(contentType)) {
            throw new IllegalArgumentException("ContentType is empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
            //putting in a map
        ShopAgentManager.downloadItemMap.put(packageId,true);
        ShopLog.d("itemid added to map" + packageId, TAG);
        boolean postProcess = false;
        ShopAgentManager.buildShopManager(null, mEnhancedFeatures.getContext(), serviceName).downloadPackage(contentType, packageId, postProcess, listener);
    }

    /**
     * This method requests the available content types.
     *
     * @param listener interface with call-back functions
     */
    public void getContentTypes(ContentTypesListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");

        }
        ShopAgentManager shopAgentManager = ShopAgentManager.buildShopManager(null, mEnhancedFeatures.getContext(), serviceName);
        shopAgentManager.getContentTypes(listener);
    }

    /**
     * This method returns category list of the sticker items available in the server.
     *
     * @param contentType e.g. sticker or wallpaper
     * @param listener interface with call-back functions
     */
    public void getCategoryList(String contentType, CategoryListListener listener) {
        if (contentType == null || contentType.isEmpty()) {
            throw new IllegalArgumentException("ContentType is empty");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener passed is null");
        }
        ShopAgentManager shopAgentManager = ShopAgentManager.buildShopManager(null, mEnhancedFeatures.getContext(), serviceName);
        shopAgentManager.getCategoryList(contentType, listener);
    }

    /**
     * Delete the package.
     *
     */
    public void deletePackage(String packageId, DownloadListener listener) {
        ShopLog.d("deletePackage : " + packageId, TAG);
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        StickerHelper.uninstallStickerPackage(mContext, packageId, listener);
    }

    private Rect getDeviceResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The size reflects the current rotation. A 1080x1920 portrait reading gives Rect(0, 0,
        // 1080, 1920).
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new Rect(0, 0, width, height);
    }

    /**
     * This method returns context.
     *
     */

    public Context getContext() {
        return mEnhancedFeatures.getContext();
    }

    /**
     * This method returns the list of sticker packages within App.
     *
     * @return the package list, or null if the query failed
     */
    public ArrayList<StickerPackageInfo> getPackageList() {
        ShopLog.d("getPackageList", TAG);

        Cursor cursor = null;
        StickerPackageInfo stickerPackageinfo;
        int itemPostion = 0;
        String packageId;

        ArrayList<StickerPackageInfo> listinfo = new ArrayList<StickerPackageInfo>();
        ShopProvider provider = new ShopProvider(mContext);

        cursor = provider.query("contents_list", null, null, null, null);
        // A failed query returns null. A query with no rows returns an empty list.
        if (cursor == null) {
            ShopLog.e("getPackageList. cursor null", TAG);
            return null;
        }
        while (cursor.moveToNext()) {
            packageId = cursor.getString(cursor.getColumnIndex("item_id"));
            long packageSize = cursor.getLong(cursor.getColumnIndex("install"));
            int localVersion = cursor.getInt(cursor.getColumnIndex("local_version"));
            int latestVersion = cursor.getInt(cursor.getColumnIndex("latest_version"));
            ShopLog.d("getPackageList packageId: " + packageId + "install: " + packageSize, TAG);

            boolean upgrade = false;
            // An upgrade is flagged only when latest_version is strictly greater than
            // local_version. For example, 3 against 3 gives false and 4 against 3 gives true.
            if (latestVersion > localVersion) {
                upgrade = true; // Upgrade is available
            }
            stickerPackageinfo = new StickerPackageInfo(itemPostion, packageId, packageSize, upgrade);
            // Positions count rows in cursor order, starting at 0.
            itemPostion += 1;
            listinfo.add(stickerPackageinfo);
        }
        cursor.close();
        return listinfo;
    }

    /**
     * This method returns the list of the stickers inside the sticker package.
     *
     * @param packageId is ID of sticker.
     * @return the package details, or null if the query failed
     */
    public StickerPackageInfo getPackageDetails(String packageId) {

        if (TextUtils.isEmpty(packageId)) {
            throw new IllegalArgumentException("packageId is empty");
        }

        StickerPackageInfo stickerPackageDetailsinfo;
        StickerInfo stickerinfo;
        ArrayList<StickerInfo> listinfo = new ArrayList<StickerInfo>();

        Cursor cur = StickerDBHelper.getStickersByItemId(mEnhancedFeatures.getContext(), packageId);
        // A failed query returns null. A package with no stickers returns details with an empty
        // list.
        if (cur == null) {
            ShopLog.e("getPackageDetails. cursor null", TAG);
            return null;
        }
        while (cur.moveToNext()) {
            String stickerID = cur.getString(cur.getColumnIndex("sticker_id"));
            stickerinfo = new StickerInfo(packageId, stickerID);
            listinfo.add(stickerinfo);
        }
        cur.close();
        return new StickerPackageInfo(packageId, listinfo);
    }

    /**
     * Cancels the Sticker Download For a package with the given packageId
     *
     * @param packageId package id of the sticker to be cancelled
     * @param listener call-back
     */
    public void cancelStickerDownload(String packageId, DownloadListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        ShopAgentManager shopAgentManager = ShopAgentManager.buildShopManager(null, mEnhancedFeatures.getContext(), serviceName);
        // packageId must parse as a decimal int. null, non-numeric ids, or values outside the int
        // range throw NumberFormatException.
        shopAgentManager.canelItemDownloadTask(ItemType.Sticker.getValue(), Integer.parseInt(packageId),listener);
    }

    /**
     * This method clears the local shop database.
     *
     */

    public void clearShopData(ArrayList<String> userAccount) {
        // null is treated as an empty account list. onDeregister relies on this.
        if (userAccount == null)
            userAccount = new ArrayList<String>();
        ShopProvider provider = new ShopProvider(mEnhancedFeatures.getContext());
        provider.clearLocalDB(mEnhancedFeatures.getContext(), userAccount);
    }

    /**
     * This method queries the given table of the shop database.
     *
     */
    public Cursor query(String table, String[] args, String whereClause, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
        Cursor cursor = null;
        SQLiteDatabase db = DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext());
        // Runs directly on the shared database. The caller owns the returned cursor and must close
        // it.
        cursor = db.query(table, args, whereClause, whereArgs, groupBy, having, orderBy, limit);
        return cursor;
    }

    /**
     * This method inserts the data into the database table
     *
     * @param table - table name
     * @param clm - column name
     * @return the row ID of the newly inserted row, or -1 if an error occurred
     */
    public int insert(String table, String clm, ContentValues cv) {
        SQLiteDatabase db = DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext());
        // The long row id is narrowed to int. -1 on error stays -1, but a row id of 2147483648
        // would come back as -2147483648.
        return (int)db.insert(table, clm, cv);
    }

    /**
     * This method updates the data in the database table
     *
     * @param table - table name
     * @param selection - selection
     * @param selectionArgs - selectionArgs
     * @return the number of rows affected
     */
    public int update(String table, ContentValues cv, String selection, String[] selectionArgs) {
        SQLiteDatabase db = DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext());
        return db.update(table, cv, selection, selectionArgs);
    }

    /**
     * Remove the data matching the conditions from the db.
     *
     * @param table - table name
     * @param whereClause - whereClause
     * @param whereArgs - whereArgs
     * @return the number of rows affected
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = DataBaseHelper.getDbInstance(mEnhancedFeatures.getContext());
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * The <code>getStickerThumbnailFilePath</code> API creates the Sticker Thumbnail image file using the shopContentType.
     *
     * @param stickerId: The stickerId of the sticker whose image has to be fetched
     * @param shopContentType The type of the content (Values can be Background Or Sticker)
     * @return File file url
     */

    public File getStickerThumbnailFilePath(String stickerId, String shopContentType) {

        // Has no argument or thread checks. A missing thumbnail is downloaded synchronously on the
        // calling thread, so call it off the main thread.
        File shortcutStickerFile = StickerHelper.getShortcutStickerFile(mContext, stickerId);
        if (shortcutStickerFile == null || !shortcutStickerFile.exists()) {
            getStickerThumbnails(stickerId, shopContentType);
            shortcutStickerFile = StickerHelper.getShortcutStickerFile(mContext, stickerId);
            if (shortcutStickerFile == null || !shortcutStickerFile.exists()) {
                ShopLog.e("getStickerThumbnailFilePath. file is null. ", TAG);
                return null;
            }
        }
        return shortcutStickerFile;
    }

    /**
     * The <code>getStickerFrameById</code> API fetches the file specified by the imageId inside the sticker.
     *
     * @param stickerID : The stickerID of the AnimatedGIF
     * @param contentType : Sticker or wallpaper
     * @param imageId : The file name of the individual frame
     * @return File frame file url
     */

    public File getStickerFrameById(String stickerID, String contentType, String imageId) {

        File directory = StickerHelper.getStickerDirectory(mEnhancedFeatures.getContext(), stickerID);
        if (!directory.exists()) {
            getStickerThumbnails(stickerID, contentType);
            if (!StickerHelper.getStickerDirectory(mContext, stickerID).exists()) {
                ShopLog.e("getStickerFrameById. directory null or doesn't exist ", TAG);
                return null;
            }
        }
        // The returned frame file is not checked for existence.
        return StickerHelper.getStickerFrames(mContext, stickerID, imageId);
    }

    /**
     * The <code>getPanelFile</code> API fetches the Panel image file path using the packageid.
     *
     * @param packageId: The packageId of the Shop item.
     * @return File file url
     */

    public File getPanelFile(String packageId) {

        // The panel is downloaded on every call, even when it is already on disk. If the file is
        // still missing afterwards, one more download is tried before null is returned.
        getPanelDrawable(true, packageId);
        File panelImage = StickerHelper.getStickerPanelFile(mContext, packageId);
        if (!panelImage.exists()) {
            getPanelDrawable(true, packageId);
            panelImage = StickerHelper.getStickerPanelFile(mContext, packageId);
            if (!panelImage.exists()) {
                ShopLog.e("getPanelFile. file doesn't exist", TAG);
                return null;
            }
        }

        return panelImage;
    }

    /**
     * The <code>getStickerFramePaths</code> API fetches List of the files specified by the stickerID inside the sticker.
     *
     * @param stickerId : The stickerID of the AnimatedGIF
     * @param contentType : Sticker or wallpaper
     * @return List of files
     */

    public File[] getStickerFramePaths(String stickerId, String contentType) {

        ArrayList<String> framePaths = getFramePaths(mEnhancedFeatures.getContext(), stickerId, contentType);
        if (framePaths == null) {
            return new File[0];
        }
        File[] stickerFolderPaths = new File[framePaths.size()];

        for (int i=0;i<stickerFolderPaths.length;i++) {
            // Each File holds only the bare frame name, for example "1.png", with no parent
            // directory.
            stickerFolderPaths[i]= new File(framePaths.get(i));
        }

        return stickerFolderPaths;
    }

}
