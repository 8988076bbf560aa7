/*
 * Keeps sticker files under a ".sticker" folder in the app files directory and keeps the shop
 * database rows in step with them. Package install unzips an archive into that root folder, then
 * records a download_item row and one sticker_item row per child. Uninstall reads those
 * sticker_item rows back to find each sticker folder to delete, then removes the rows. A single
 * sticker is unzipped into a temporary folder and renamed into place. The thumbnail lookup parses
 * "_"-separated frame file names. The install, uninstall and panel-image methods are static
 * synchronized, so they never run at the same time as each other.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads;

import android.content.Context;
import android.database.Cursor;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.apis.listener.DownloadListener;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.constant.ItemType;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.DownloadItemDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.helper.StickerDBHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.provider.ShopProvider;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.IoUtils;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.ZipUtils;
import com.samsung.android.sdk.ssf.shop.io.Children;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class StickerHelper {

    private static final String TAG = StickerHelper.class.getSimpleName();

    private static final String STICKER_ROOT_DIR_NAME = ".sticker";
    private static final String STICKER_PANEL_EXTENSION = ".panel";
    private static final String STICKER_FILE_EXTENSION = ".png";
    /**
     * Resolves to ".th.png", which still ends with ".png", so FrameFileFilter can also accept a
     * thumbnail file whose second token matches.
     */
    private static final String STICKER_THUMBNAIL_FILE_EXTENSION = ".th" + STICKER_FILE_EXTENSION;

    private static final String STICKER_TOKENIZER = "_";
    private static final String STICKER_FIRST_FRAME_FILE_FRAGMENT_NAME = "0";

    /**
     * Position of the frame index among the "_"-separated parts of a frame file name, as compared
     * by FrameFileFilter.
     */
    private static final int STICKER_INDEX_FRAME_COUNT = 1;
    /**
     * Position, in the first frame's name tokens, of the index of the frame to promote to
     * thumbnail; names with seven or fewer tokens are rejected by makeShortcutFile.
     */
    private static final int STICKER_INDEX_THUMBNAIL_INDEX = 6;

    /**
     * Used only to name temporary unzip folders in installSticker.
     */
    private static final Random RANDOM = new Random(System.currentTimeMillis());

    /**
     * Selects ".png" files whose second "_"-token is "0", taken as the first frame.
     */
    private static final FilenameFilter FIRSTFRAMEFILE_FILTER = new FrameFileFilter(
            STICKER_FIRST_FRAME_FILE_FRAGMENT_NAME);
    /**
     * Matches thumbnails by suffix alone, whatever their frame token.
     */
    private static final FilenameFilter THUMBNAILFILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(STICKER_THUMBNAIL_FILE_EXTENSION);
        }
    };


    /**
     * The archive is unzipped into the root folder rather than a per-item folder, so the archive's
     * own layout decides where sticker folders land. The database is written in two separate
     * batches, download_item first. A failure in the second batch leaves the first in place. An
     * empty stickerids list yields an empty second batch. IOExceptions are logged and rethrown,
     * while InterruptedException passes straight through.
     */
    public static synchronized void installPackage(Context context, String itemId,
            File compressedFile, ArrayList<Children> stickerids, long expirationDate, long version) throws IOException,
            InterruptedException {
        try {
            // 1. Unzip the package zip file.
            File targetFile = getStickerRootDirectory(context);
            ShopLog.d("download_sticker, installPackage, unzip from : " + compressedFile.getPath(), TAG);
            ShopLog.d("download_sticker, installPackage, unzip to : " + targetFile.getPath(), TAG);
            ZipUtils.UNZIP(context, compressedFile, targetFile);

            // 2. Insert download_item
            ArrayList<CustomCPO> operations = new ArrayList<>();
            operations.add(DownloadItemDBHelper.updateInstallItem(ItemType.Sticker, itemId, expirationDate, version));
            new ShopProvider(context).applyBatch(operations);
            // Without clearing, the second batch would apply the download_item operation again.
            operations.clear();
            // 3. Insert sticker_item
            for (Children stickerid : stickerids) {
                operations.add(StickerDBHelper.saveStickerItem(itemId, stickerid.itemid));
            }
            new ShopProvider(context).applyBatch(operations);
        } catch (IOException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw e;
        }
    }

    public static File getStickerRootDirectory(Context context) {
        File dir = IoUtils.getFilesDirectory(context);
        File tarketDir = new File(dir, STICKER_ROOT_DIR_NAME);
        // A failed mkdirs is only logged, so callers may get a File that does not exist.
        if (!tarketDir.exists() && !tarketDir.mkdirs()) {
            ShopLog.d("target mkdir fail", TAG);
        }
        return tarketDir;
    }

    public static File getStickerDirectory(Context context, String aniconId) {
        return new File(getStickerRootDirectory(context), aniconId);
    }

    /**
     * Wraps uninstallPackage and only prints an IOException, so callers never see a failure.
     */
    public static void uninstallStickerPackage(Context context, String itemId,
            DownloadListener downloadListener) {
        ShopLog.d("uninstallStickerPackage", TAG);
        try {
            uninstallPackage(context, itemId,downloadListener);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void uninstallPackage(Context context, String itemId,
            DownloadListener downloadListener) throws IOException {
        ShopLog.d("Uninstall sticker package. " + itemId, TAG);
        Cursor cursor = null;
        try {
            // The panel image is deleted only when no listener is given; with a listener the panel
            // file stays on disk.
            if (downloadListener == null) {
                removePackagePanelImage(context,itemId);
            }
            ArrayList<CustomCPO> operations = new ArrayList<>();
            String selection = "item_id=?";
            String[] selectionArgs = new String[] {
                    itemId
            };
            cursor = new ShopProvider(context).query(
                    "sticker_item", null, selection, selectionArgs,
                    null);
            // Returns before any files or rows are removed and before the listener is notified.
            if (cursor == null) {
                ShopLog.e("cursor null while uninstall package", TAG);
                return;
            }

            // Each sticker_id value names a folder directly under the sticker root.
            while (cursor.moveToNext()) {
                String stickerId = cursor.getString(cursor
                        .getColumnIndex("sticker_id"));
                ShopLog.d("Delete sticker. " + stickerId, TAG);
                IoUtils.deleteDirectory(getStickerDirectory(context, stickerId));
            }
            // Both row removals go in one batch, applied only after all sticker folders were
            // deleted.
            operations.add(StickerDBHelper.removeStickerItem(itemId));
            ShopLog.d("Sticker package is expired. Delete from sticker database.", TAG);
            operations.add(DownloadItemDBHelper.resetInstall(itemId));
            new ShopProvider(context).applyBatch(operations);
            ShopLog.d("Delete from download_item database.", TAG);
            if (downloadListener != null) {
                ShopLog.d("downloadlistener", TAG);
                downloadListener.updateStatus(itemId,DownloadListener.STATUS_DELETED);
            }
        } catch (IOException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Moves the downloaded panel image to "<itemId>.panel" in the root and stores that path in
     * download_item. A failed rename is tolerated when a file already sits at the target, in which
     * case the database points at that existing file.
     */
    public static synchronized File savePackagePanelImage(Context context, String itemId,
            File tmpPanelImage) throws IOException {
        File tmpPanelImageDir = new File(getStickerRootDirectory(context), itemId + STICKER_PANEL_EXTENSION);
        boolean renameResult = tmpPanelImage.renameTo(tmpPanelImageDir);

        ShopLog.d("download_sticker, savePackagePanelImage, rename result : " + renameResult, TAG);
        ShopLog.d("download_sticker, savePackagePanelImage, from cache : " + tmpPanelImage.getPath(), TAG);
        ShopLog.d("download_sticker, savePackagePanelImage, to storage : " + tmpPanelImageDir.toString(), TAG);

        if (!renameResult && !tmpPanelImageDir.exists()) {
            throw new IOException("Can't rename sticker panel file. " + tmpPanelImageDir);
        }
        ArrayList<CustomCPO> operations = new ArrayList<CustomCPO>();
        operations.add(DownloadItemDBHelper.updateInstallItemPanel(ItemType.Sticker,
                itemId,tmpPanelImageDir.getPath()));
        new ShopProvider(context).applyBatch(operations);
        return tmpPanelImageDir;
    }

    /**
     * A failed delete is only logged; nothing in this method throws.
     */
    public static synchronized void removePackagePanelImage(Context context, String packageId)
            throws IOException {
        File panelImageDir = new File(getStickerRootDirectory(context),packageId + STICKER_PANEL_EXTENSION);
        boolean deleteExist = false;
        if (panelImageDir.exists()) {
            deleteExist = true;
            if (!panelImageDir.delete()) {
                ShopLog.d("panelImagedir delete fail", TAG);
            }
        }
        ShopLog.d("download_stickerf, removePackagePanelImage, [deleteExist: " + deleteExist + "], panelImageDir : " + panelImageDir.getPath(), TAG);
    }

    /**
     * Reads the thumbnail frame index from the first frame's name, then renames that frame to a
     * thumbnail name. Example: if the token list of the first frame's name has "3" at position 6,
     * the file "x_3_y.png" is picked and renamed "x_3_y.th.png". The original frame name is gone
     * afterwards.
     */
    public static File makeShortcutFile(Context context, String aniconId) throws IOException {
        File directory = getStickerDirectory(context,aniconId);
        File[] files = directory.listFiles(FIRSTFRAMEFILE_FILTER);
        if (files == null || files.length == 0) {
            throw new IOException("Can't find first frame file.");
        }
        // Tokens come from the name returned by IoUtils.getFileName, split on "_"; only the first
        // match is used when several frames start with "0".
        final String[] tokenizing = IoUtils.getFileName(files[0].getName()).split(STICKER_TOKENIZER);
        if (tokenizing.length <= STICKER_INDEX_THUMBNAIL_INDEX) {
            throw new IOException("Can't shortcut index.");
        }

        final String thumbnailFrameIndex = tokenizing[STICKER_INDEX_THUMBNAIL_INDEX];
        files = directory.listFiles(new FrameFileFilter(thumbnailFrameIndex));
        if (files == null || files.length == 0) {
            throw new IOException("Can't find target frame file.");
        }
        // String.replace swaps every ".png" occurrence in the name, not just the trailing one.
        String thumbnailFileName = files[0].getName().replace(STICKER_FILE_EXTENSION,
                STICKER_THUMBNAIL_FILE_EXTENSION);
        File thumbnailFile = new File(directory, thumbnailFileName);
        if (!files[0].renameTo(thumbnailFile)) {
            throw new IOException("Can't rename shortcut file name.");
        }
        return thumbnailFile;
    }

    /**
     * Check whether sticker image is cached
     *
     * @param emoticonId
     * @return boolean
     */
    public static boolean isStickerCached(Context context, String emoticonId) {
        // A sticker counts as cached only when its folder exists and lists at least one entry.
        boolean cached = false;
        File directory = new File(getStickerRootDirectory(context), emoticonId);
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if(files != null && files.length != 0) {
                // If count of files is 0, directory exists but contents are invalid.
                cached = true;
            }
        }
        return cached;
    }

    /**
     * Falls back in order: an existing ".th.png" file, then one created by makeShortcutFile, then
     * the first frame file, and finally null.
     */
    public static File getShortcutStickerFile(Context context, String emoticonId) {
        if (!isStickerCached(context,emoticonId)) {
            return null;
        }
        File directory = getStickerDirectory(context, emoticonId);
        if(!directory.isDirectory()) {
            return null;
        }

        File[] files = directory.listFiles(THUMBNAILFILE_FILTER);

        if (files == null || files.length == 0) {
            // On failure the array is set to null so the first-frame fallback below runs.
            files = new File[1];
            try {
                files[0] = makeShortcutFile(context,emoticonId);
            } catch (IOException e) {
                ShopLog.e(e, TAG);
                files = null;
            }
        }
        if (files == null || files.length == 0) {
            files = directory.listFiles(FIRSTFRAMEFILE_FILTER);
            if (files != null && files.length != 0) {
                ShopLog.d("AniconId: " + emoticonId
                        + ", Can't find thumbnail image using alternative image(first frame image).", TAG);
            }
        }
        if (files != null && files.length != 0) {
            return files[0];
        }
        return null;
    }

    /**
     * Returns a File for imageID only if a file of exactly that name is listed in the sticker
     * folder; otherwise it returns null.
     */
    public static File getStickerFrames(Context context, String emoticonId, String imageID) {
        if (!isStickerCached(context,emoticonId)) {
           return null;
        }
        File directory = getStickerDirectory(context, emoticonId);
        if(!directory.isDirectory()) {
            ShopLog.e("getStickerFrames: directory null", TAG);
            return null;
        }

        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.getName().equals(imageID)) {
                    return new File(getStickerDirectory(context, emoticonId), imageID);
                }
            }
        }
        return null;
    }

    /**
     * If the sticker is already cached, the existing folder is returned and the archive is left
     * untouched. Otherwise the archive is unzipped beside itself into a temp folder and renamed to
     * the sticker folder. On IOException any folder already at the final path is deleted before
     * rethrowing. The finally block removes the temp folder, which after a successful rename no
     * longer exists.
     */
    public static synchronized File installSticker(Context context, String aniconId, File compressdFile)
            throws IOException, InterruptedException {
        File resultDirectory = null;
        File tempDirectory = null;

        try {
            if (isStickerCached(context,aniconId)) {
                ShopLog.d(aniconId + " is already cached.", TAG);
                resultDirectory = getStickerDirectory(context, aniconId);
                return resultDirectory;
            }

            // The name is a random int and may be negative, for example "-51234".
            tempDirectory = new File(compressdFile.getParentFile(), String.valueOf(RANDOM.nextInt()));

            ZipUtils.UNZIP(context,compressdFile, tempDirectory);
            resultDirectory = getStickerDirectory(context, aniconId);
            if (!tempDirectory.renameTo(resultDirectory)) {
                throw new IOException("Can't rename directory." + tempDirectory);
            }
        } catch (IOException e) {
            ShopLog.e(e, TAG);
            if (resultDirectory != null && resultDirectory.exists()) {
                IoUtils.deleteDirectory(resultDirectory);
            }
            throw e;
        } finally {
            if (tempDirectory != null && tempDirectory.exists()) {
                IoUtils.deleteDirectory(tempDirectory);
            }
        }
        return resultDirectory;
    }

    /**
     * Builds the same path that savePackagePanelImage writes to, without checking that the file
     * exists.
     */
    public static File getStickerPanelFile(Context context, String packageId) {
        return new File(getStickerRootDirectory(context), packageId + STICKER_PANEL_EXTENSION);
    }

    /**
     * Accepts ".png" names whose second "_"-separated part equals the given index. Example:
     * "a_0_b.png" splits into "a", "0" and "b.png", so it matches index "0".
     */
    private static class FrameFileFilter implements FilenameFilter {

        private String mFrameIndex;

        private FrameFileFilter(String frameIndex) {
            mFrameIndex = frameIndex;
        }

        @Override
        public boolean accept(File dir, String filename) {
            if(filename.endsWith(STICKER_FILE_EXTENSION)) {
                String[] parts = filename.split(STICKER_TOKENIZER);
                try {
                    // A name with no "_", such as "a.png", has one part; the resulting exception
                    // is logged and the file is rejected.
                    return parts[STICKER_INDEX_FRAME_COUNT].equals(mFrameIndex);
                } catch (IndexOutOfBoundsException e) {
                    ShopLog.e(e, TAG);
                }
            }
            return false;
        }
    }
}
