/*
 * Downloads one sticker package zip into a temp file and then installs it through StickerHelper,
 * checking the provider's contents_list table to decide whether it is an update. Cancellation is
 * signalled from outside: the item id missing from ShopAgentManager.downloadItemMap means
 * cancelled. onDownloading checks this before and after the blocking download, and onInstalling
 * removes the id when it finishes. Download progress arrives as messages on a shared static
 * Handler. A DownloadWorker wrapper carried in each message leads the Handler back to the owning
 * worker, which calls publishProgress. onInstalling reads the temp file from the first element of
 * its downloadResult array.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.FileDownloadManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.FileDownloadTask;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.network.manager.ShopAgentManager;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.ssf.shop.io.DownloadItemEntry;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;

//
// Sticker package download and install worker
//
public class StickerInstallWorker extends
        InstallAsyncWorker<Void, File[]> {

    private static final String TAG = StickerInstallWorker.class.getSimpleName();

    private DownloadItemEntry mItemEntry;
    private String mDownloadUrl;
    private String mItemId;

    /**
     * Handler() binds to the Looper of the thread that first loads this class. Progress messages
     * carry a DownloadWorker in obj and the percent in arg1, and other message codes are ignored.
     */
    private static final Handler S_HANDLER = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case FileDownloadTask.FILE_DOWNLOAD_PROGESS_CHANGED:
                    // download progress report
                    DownloadWorker downloadWorker = (DownloadWorker) msg.obj;
                    int percent = msg.arg1;

                    downloadWorker.stickerInstallWorker.publishProgress(percent);
                    break;
                default:
                    // no-op
            }
        }
    };

    public StickerInstallWorker(ItemType itemType, String itemId,
                                    String downloadUrl, DownloadItemEntry itemEntry, DownloadListener listener) {
        // String.valueOf turns a null itemId into the text "null" for the base class, while
        // mItemId keeps the raw value.
        super(itemType, String.valueOf(itemId), listener);
        this.mItemId = itemId;
        this.mDownloadUrl = downloadUrl;
        mItemEntry = itemEntry;
    }


    @Override
    protected File[] onDownloading(Void... params) throws InterruptedException, InstallException {
        super.onDownloading(params);
        File tmpPackageZipfile = null;
        // If the id is already gone from the map, no file is touched, the status becomes
        // STATUS_CANCELLED and null is returned.
        boolean isCancelRequested = !ShopAgentManager.downloadItemMap.containsKey(mItemId);
        if(isCancelRequested) {
            mInstallStatus = DownloadListener.STATUS_CANCELLED;
            ShopLog.e("onDownloading.. STATUS_CANCELLED. Hence return",TAG);
        } else {
            try {
                File tempDownloadDir = FileDownloadManager.getTempDownloadDirectory(CommonApplication.getContext());
                // The temp name is the URL's hashCode in decimal, so a hash of -12345 gives a file
                // named "-12345". The same URL always maps to the same file, which is why a
                // leftover one is deleted first.
                tmpPackageZipfile = new File(tempDownloadDir, String.valueOf(mDownloadUrl.hashCode()));

                // remove a leftover temp file from an earlier download
                boolean delete = false;
                if(tmpPackageZipfile.exists()) {
                    delete = true;
                    if(!tmpPackageZipfile.delete()) {
                        ShopLog.d("tmpPackageZipfile delete fail", TAG);
                    }
                }

                ShopLog.d("download_anicon, onDownloading, 2."
                        + "[delete exist?: " + delete + "], tmpPackageZipFile : " + tmpPackageZipfile.getPath(),TAG);

                // download sticker package zip file
                DownloadWorker downloadworker = new DownloadWorker(this);
                // downloadSync blocks this thread until the download ends, posting progress to
                // S_HANDLER with downloadworker as the message's routing object.
                FileDownloadManager.getInstance().downloadSync(S_HANDLER, mDownloadUrl, tmpPackageZipfile, downloadworker);
                long downloadSize = tmpPackageZipfile.length();

                ShopLog.d("download size :"+downloadSize,TAG);
                // Checked again because a cancel may arrive while the download runs; the
                // downloaded file is then deleted and null returned.
                isCancelRequested = !ShopAgentManager.downloadItemMap.containsKey(mItemId);
                if(isCancelRequested) {
                    if(tmpPackageZipfile != null && tmpPackageZipfile.exists()) {
                        tmpPackageZipfile.delete();
                    }
                    mInstallStatus = DownloadListener.STATUS_CANCELLED;
                    ShopLog.e("STATUS_CANCELLED. Hence return",TAG);
                    return null;
                }

                return new File[] { tmpPackageZipfile };

            } catch (IOException e) {
                ShopLog.e(e,TAG);
                if(tmpPackageZipfile != null && tmpPackageZipfile.exists()) {
                    tmpPackageZipfile.delete();
                }
                // Both failure paths delete the partial temp file first. IOException is wrapped as
                // InstallException, while InterruptedException is rethrown unchanged.
                throw InstallException.buildInstallException(e);
            } catch(InterruptedException e) {
                ShopLog.e(e.getMessage(),TAG);
                if(tmpPackageZipfile != null && tmpPackageZipfile.exists()) {
                    tmpPackageZipfile.delete();
                }
                throw e;
            }
        }
        // Reached only through the cancel found before the download started.
        return null;
    }


    @Override
    protected Boolean onInstalling(File[] downloadResult, Void... params)
            throws InterruptedException, InstallException {
        super.onInstalling(downloadResult,params);
        // This early return comes before the try, so the temp file stays on disk and the id stays
        // in downloadItemMap.
        if (mItemEntry == null) {
            return false;
        }
        // downloadResult must be non-null with at least one element, or this indexing throws.
        File tmpPackage = downloadResult[0];
        Cursor cursor = null;
        try {
            Context context = CommonApplication.getContext();
            boolean isUpdate = false;
            try {
                ShopProvider shopProvider_EnhancedFeatures = new ShopProvider(context);
                cursor = shopProvider_EnhancedFeatures.query(
                        "contents_list",
                        null,
                        "item_id=?",
                        new String[]{mItemId},
                        null);
                // With no matching row both stay -1, so the item counts as a fresh install.
                long install = -1;
                int localVersion = -1;
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        install = cursor.getInt(cursor.getColumnIndex("install"));
                        localVersion = cursor.getInt(cursor.getColumnIndex("local_version"));
                    }
                }

                // Example: install 1 and local_version 3 with an entry version of 4 is an update.
                // A version of 3 skips the uninstall and installs straight over.
                if (install > 0 && mItemEntry.item.version > localVersion) {
                    isUpdate = true;
                }

                if (isUpdate) {
                    // remove existing old item before installing new item
                    StickerHelper.uninstallPackage(context, mItemId, null);
                }
                StickerHelper.installPackage(context, getItemId(), tmpPackage, mItemEntry.item.children, mItemEntry.item.expirytime, mItemEntry.item.version);
            } catch (IOException e) {
                ShopLog.e(e,TAG);
                throw InstallException.buildInstallException(e);
            }
        }finally {
            if (tmpPackage != null && tmpPackage.exists()) {
                boolean result = tmpPackage.delete();
                ShopLog.d("download_sticker delete temp file (result/filePath) : " + result + "/" + tmpPackage.getPath(),TAG);
            }
            if(ShopAgentManager.downloadItemMap.containsKey(mItemId)) {
                ShopAgentManager.downloadItemMap.remove(mItemId);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    /**
     * Holds the owning worker so the static Handler, which has no instance of its own, can reach
     * it from msg.obj.
     */
    private static class DownloadWorker {
        StickerInstallWorker stickerInstallWorker;

        public DownloadWorker(StickerInstallWorker workerClass) {
            this.stickerInstallWorker = workerClass;
        }
    }
}
