/*
 * Downloads a sticker package zip to a temporary file and then installs it, as the two stages of
 * an InstallAsyncWorker. onDownloading clears any stale temp file, downloads the URL into it, and
 * sends download progress through a static Handler that calls back into the owning worker.
 * onInstalling reads the item's install flag and local version from the download item table,
 * removes an older installed copy, and installs the new one from the zip. The temp file is deleted
 * if the download fails, and again once installation finishes, whether it succeeds or fails.
 */
package com.samsung.android.coreapps.shop.downloads.worker;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.coreapps.common.CommonApplication;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts;
import com.samsung.android.coreapps.shop.downloads.StickerHelper;
import com.samsung.android.coreapps.shop.network.entries.DownloadItemEntry;
import com.samsung.android.coreapps.shop.network.manager.FileDownloadManager;
import com.samsung.android.coreapps.shop.network.manager.FileDownloadTask;
import com.samsung.android.coreapps.shop.utils.ShopLog;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.worker.InstallException;

import java.io.File;
import java.io.IOException;

public class StickerInstallWorker extends InstallAsyncWorker<Void, File[]> {
    private static final String TAG = StickerInstallWorker.class.getSimpleName();
    /**
     * Only the four-argument constructor sets these three fields; with the two-argument one they
     * stay null, and onInstalling returns false.
     */
    private String mItemId;
    private String mDownloadUrl;
    private DownloadItemEntry mItemEntry;

    /**
     * Handles FILE_DOWNLOAD_PROGESS_CHANGED messages, where arg1 carries the percent and obj a
     * DownloadWorker wrapping the worker to update.
     */
    private static final Handler S_HANDLER = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == FileDownloadTask.FILE_DOWNLOAD_PROGESS_CHANGED) {

                int percent = msg.arg1;
                DownloadWorker worker = (DownloadWorker)msg.obj;

                worker.stickerInstallWorker.publishProgress(percent);
            }
        }
    };

    public StickerInstallWorker(ShopConstants.ItemType itemType, String itemId) {
        super(itemType, itemId);
    }

    /**
     * For a null itemId the base class receives the string "null" from String.valueOf, while
     * mItemId stays null.
     */
    public StickerInstallWorker(ShopConstants.ItemType itemType, String itemId, String packageZipUrl, DownloadItemEntry itemEntry) {
        super(itemType, String.valueOf(itemId));
        this.mItemId = itemId;
        this.mDownloadUrl = packageZipUrl;
        this.mItemEntry = itemEntry;
    }

    @Override
    protected File[] onDownloading(Void... params) throws InterruptedException, InstallException {
        super.onDownloading(params);

        File tmpPackageZipFile = null;
        try {
            Context context = CommonApplication.getContext();
            File tmpDirectory = FileDownloadManager.getTempDownloadDirectory(context);
            // The temp file is named after the URL's hashCode in decimal, so a hash of -42 gives
            // "-42"; the same URL always maps to the same file.
            tmpPackageZipFile = new File(tmpDirectory, String.valueOf(mDownloadUrl.hashCode()));

            boolean isExistedTmpFile = false;
            // A leftover file from an earlier attempt is removed so the download starts empty; if
            // the delete fails, the failure is only logged.
            if (tmpPackageZipFile.exists()) {
                isExistedTmpFile = true;
                if (!tmpPackageZipFile.delete()) {
                    ShopLog.d("tmpPackageZipfile delete fail", TAG);
                }
            }
            ShopLog.d("download_anicon, onDownloading, 2.[delete exist?: " + isExistedTmpFile + "], tmpPackageZipFile : " + tmpPackageZipFile.getPath(), TAG);

            DownloadWorker downloadworker = new DownloadWorker(this);
            // The wrapper is passed with the handler so progress messages can reach this worker's
            // publishProgress.
            FileDownloadManager.getInstance().downloadSync(S_HANDLER, mDownloadUrl, tmpPackageZipFile, downloadworker);
            long downloadSize = tmpPackageZipFile.length();
            ShopLog.d("download size :" + downloadSize, TAG);
            return new File[]{tmpPackageZipFile};

        } catch (IOException e) {
            // A partial zip is removed before the IOException is wrapped into an InstallException.
            ShopLog.e(e, TAG);
            if (tmpPackageZipFile != null && tmpPackageZipFile.exists()) {
                tmpPackageZipFile.delete();
            }

            throw InstallException.buildInstallException(e);

        } catch (InterruptedException e) {
            // The partial file is removed, and the InterruptedException is rethrown unchanged so
            // cancellation reaches the caller.
            ShopLog.w(e.getMessage(), TAG);

            if (tmpPackageZipFile != null && tmpPackageZipFile.exists()) {
                tmpPackageZipFile.delete();
            }
            throw e;
        }
    }

    @Override
    protected Boolean onInstalling(File[] downloadResult, Void... params) throws InterruptedException, InstallException {
        super.onInstalling(downloadResult, params);

        Boolean result = false;
        File tmpFile = null;

        // This early return comes before the try block, so the downloaded temp file is not deleted
        // on this path.
        if (mItemEntry == null) {
            return result;
        }

        tmpFile = downloadResult[0];
        Cursor cursor = null;

        try {
            boolean isSwap = false;
            Context context = CommonApplication.getContext();

            cursor = context.getContentResolver().query(
                    ShopAgentContracts.DownloadItemTable.buildUriByItemId(mItemId),
                    null,
                    null,
                    null,
                    null);
            // Only the first row is read; with no cursor or no rows, isSwap stays false and the
            // package is installed directly.
            if (cursor != null && cursor.moveToNext()) {
                long isInstalled = cursor.getInt(cursor.getColumnIndex("install"));
                int curVer = cursor.getInt(cursor.getColumnIndex("local_version"));

                // an installed older version is removed before installing the new one
                if (isInstalled > 0 && mItemEntry.item.version > curVer) {
                    // With install 1, local_version 3 and an entry version of 4, the installed
                    // copy is uninstalled first; with an entry version of 3, no uninstall happens.
                    isSwap = true;
                }
            }

            if (isSwap == true) {
                StickerHelper.uninstallPackage(context, mItemId, ShopConstants.ItemType.Sticker);
            }

            // The item id here comes from getItemId() in the base class, while the query and
            // uninstall use mItemId.
            StickerHelper.installPackage(context, getItemId(), tmpFile, mItemEntry.item.stickerids, mItemEntry.item.expireddate, mItemEntry.item.version);
            // True is returned only when installPackage returns without throwing.
            result = true;

        } catch (IOException e) {
            ShopLog.e(e, TAG);
            throw InstallException.buildInstallException(e);
        } finally {
            // The finally block removes the temp zip and closes the cursor on success and on any
            // exception.
            if (tmpFile != null && tmpFile.exists()) {
                boolean delResult = tmpFile.delete();
                ShopLog.d("download_sticker delete temp file (result/filePath) : " + delResult + "/" + tmpFile.getPath(), TAG);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Carries a reference to the owning worker through the download call, so the static handler
     * can reach that worker's publishProgress.
     */
    private static class DownloadWorker {
        StickerInstallWorker stickerInstallWorker;

        public DownloadWorker(StickerInstallWorker workerClass) {
            stickerInstallWorker = workerClass;
        }
    }
}
