/*
 * Installs, looks up and removes downloaded stickers as files under a hidden ".sticker" directory
 * in the app's files area, and keeps the shop provider's database rows in step with those files.
 * installPackage unzips a package into the root and records the install plus one row per sticker
 * id in a single batch; uninstallPackage reverses this by deleting the panel image, each sticker
 * directory and the rows. savePackagePanelImage moves a cached panel image to "<id>.panel" and
 * records its path, while installSticker and getShortcutStickerFile manage one sticker's unpacked
 * frames and its ".th.png" thumbnail. Three static listener lists are shared by every method and
 * are notified only after the database work succeeds.
 */
package com.samsung.android.coreapps.shop.downloads;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.samsung.android.coreapps.shop.common.util.IoUtils;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.utils.ZipUtils;
import com.samsung.android.coreapps.shop.constant.ShopConstants;
import com.samsung.android.coreapps.shop.database.DataBaseUtils;
import com.samsung.android.coreapps.shop.database.ShopAgentContracts;
import com.samsung.android.coreapps.shop.database.helper.DownloadItemDBHelper;
import com.samsung.android.coreapps.shop.database.helper.StickerDBHelper;
import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StickerHelper {
    private static final String STICKER_ROOT_DIR_NAME = ".sticker";
    private static final String STICKER_FILE_EXTENSION = ".png";
    private static final String STICKER_THUMBNAIL_FILE_EXTENSION = ".th.png";
    private static final String STICKER_TOKENIZER = "_";
    /**
     * Position of the frame token in an underscore-split frame file name, as used by
     * FrameFileFilter; for "s_0_x.png" the token at index 1 is "0".
     */
    private static final int STICKER_INDEX_FRAME_COUNT = 1;
    /**
     * Position of the token in the first frame's name that names which frame to turn into the
     * thumbnail; a name needs at least seven underscore tokens for it to be read.
     */
    private static final int STICKER_INDEX_THUMBNAIL_INDEX = 6;

    private static final String STICKER_PANEL_EXTENSION = ".panel";
    private static final String TAG = StickerHelper.class.getSimpleName();

    /**
     * Seeded from the clock; used only to name the temporary unzip directories in installSticker.
     */
    private static final Random RANDOM = new Random(System.currentTimeMillis());

    private static final String STICKER_FIRST_FRAME_FILE_FRAGMENT_NAME = "0";

    /**
     * Selects the first frame: ".png" files whose second underscore token is "0".
     */
    private static final FilenameFilter FIRSTFRAMEFILE_FILTER = new FrameFileFilter(STICKER_FIRST_FRAME_FILE_FRAGMENT_NAME);

    /**
     * Each add method skips a listener that is already present, so a listener is called at most
     * once per event.
     */
    private static final List<OnStickerInstalled> STICKERINSTALLED_LISTENER = new ArrayList<OnStickerInstalled>();
    private static final List<OnPanelInstalled> PANELINSTALLED_LISTENER = new ArrayList<OnPanelInstalled>();
    private static final List<OnStickerUninstalled> STICKERUNINSTALLED_LISTENER = new ArrayList<OnStickerUninstalled>();

    public interface OnStickerInstalled {
        public void onStickerInsatlled(String downloadId);
    }

    public interface OnPanelInstalled {
        public void onPanelInsatlled(String downloadId);
    }

    public interface OnStickerUninstalled {
        public void onStickerUninstalled(String downloadId);
    }

    /**
     * Unzips the whole package into the root directory, then applies one batch whose first
     * operation updates the download item and whose following operations save one row per sticker
     * id; an empty id list gives a batch with only the update. Provider failures are wrapped as
     * IOException, logged and rethrown, and the files already unzipped are left in place.
     */
    public static synchronized void installPackage(Context context, String downloadId, File saveFile, ArrayList<Long> stickerIds, long expirationDate, int version) throws IOException, InterruptedException {
        try {
            File targetFile = getStickerRootDirectory(context);

            ShopLog.d("download_sticker, installPackage, unzip from : " + saveFile.getPath(), StickerHelper.TAG);
            ShopLog.d("download_sticker, installPackage, unzip to : " + targetFile.getPath(), StickerHelper.TAG);

            // Extracts into the root itself, not into a per-package subdirectory.
            ZipUtils.UNZIP(context, saveFile, targetFile);

            try {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                operations.add(DownloadItemDBHelper.updateInstallItem(ShopConstants.ItemType.Sticker, downloadId, expirationDate, version));
                for (long stickerId : stickerIds) {
                    operations.add(StickerDBHelper.saveStickerItem(downloadId, stickerId));
                }

                DataBaseUtils.applyBatch(context, "com.sec.orca.shopagent.provider", operations);
            } catch (RemoteException e) {
                throw IoUtils.buildIOException(e);
            } catch (OperationApplicationException e) {
                throw IoUtils.buildIOException(e);
            }

            // notify
            for (OnStickerInstalled listener : STICKERINSTALLED_LISTENER) {
                listener.onStickerInsatlled(downloadId);
            }

        } catch (IOException e) {
            // Covers both unzip and batch failures, which callers see as the same exception type.
            ShopLog.e(e.getMessage(), TAG);
            throw e;
        }
    }

    /**
     * Creates the directory on first use; a failed mkdirs is only logged, so callers can receive a
     * path that does not exist.
     */
    public static File getStickerRootDirectory(Context context) {
        File dir = IoUtils.getFilesDirectory(context);

        File targetFile = new File(dir, STICKER_ROOT_DIR_NAME);
        if (!targetFile.exists()) {
            if (!targetFile.mkdirs()) {
                ShopLog.d("target mkdir fail", StickerHelper.TAG);
            }
        }
        return targetFile;
    }

    /**
     * Builds the same directory name under the location picked by USE_BOTH_EXTERNAL_FIRST, without
     * creating it.
     */
    public static File getStickerOldRootDirectory(Context context) {
        File dir = IoUtils.getFilesDirectory(context, IoUtils.LocationOption.USE_BOTH_EXTERNAL_FIRST);
        File targetDir = new File(dir, STICKER_ROOT_DIR_NAME);
        return targetDir;
    }

    public static File getStickerDirectory(Context context, String aniconId) {
        return new File(getStickerRootDirectory(context), aniconId);
    }

    /**
     * Runs in this order: delete the panel image, delete the directory of each sticker row of the
     * package, then one batch that removes the sticker rows and resets the install row. A null
     * cursor returns after the panel image is already gone, with no database change and no
     * notification.
     */
    public static synchronized void uninstallPackage(Context context, String packageId, ShopConstants.ItemType itemType) throws IOException {
        ShopLog.d("Uninstall sticker package. " + packageId, TAG);

        Cursor cursor = null;
        try {
            // Delete pack panel image
            removePackagePanelImage(context, packageId);

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            cursor = context.getContentResolver().query(ShopAgentContracts.StickerItemTable.buildUriByItemId(packageId), null, null, null, null);
            if (cursor == null) {
                ShopLog.e("cursor null while uninstall package", TAG);
                return;
            }

            while (cursor.moveToNext()) {

                // Each sticker's files live in a subdirectory named after its sticker_id under the
                // root.
                String stickerId = cursor.getString(cursor.getColumnIndex("sticker_id"));
                ShopLog.d("Delete sticker. " + stickerId, TAG);
                // remove resolved directory
                IoUtils.deleteDirectory(getStickerDirectory(context, stickerId));
            }

            // Remove sticker rows of the package
            operations.add(StickerDBHelper.removeStickerItem(packageId));
            ShopLog.d("Sticker package is expired. Delete from sticker database.", TAG);

            try {
                // Added after the removal so both changes go to the provider in one batch.
                operations.add(DownloadItemDBHelper.resetInstall(packageId));
                DataBaseUtils.applyBatch(context, "com.sec.orca.shopagent.provider", operations);
                ShopLog.d("Delete from download_item database.", TAG);

            } catch (RemoteException e) {
                throw IoUtils.buildIOException(e);
            } catch (OperationApplicationException e) {
                throw IoUtils.buildIOException(e);
            }

            // Notify uninstall listeners
            for (OnStickerUninstalled listener : STICKERUNINSTALLED_LISTENER) {
                listener.onStickerUninstalled(packageId);
            }

        } catch (IOException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw e;

        } finally {
            // Runs on every path, including the early return for a null cursor.
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    /**
     * Moves the cached panel image to "<downloadId>.panel" in the root, then records that path on
     * the download item. Listeners are notified after the try block, so only when both the move
     * and the update succeeded; the moved file is returned.
     */
    public static synchronized File savePackagePanelImage(Context context, String downloadId, File panelCacheFile) throws IOException {
        File panelImageDir = null;
        try {
            panelImageDir = new File(getStickerRootDirectory(context), downloadId + STICKER_PANEL_EXTENSION);

            // Move panel image
            boolean panelImageRename = panelCacheFile.renameTo(panelImageDir);
            ShopLog.d("download_sticker, savePackagePanelImage, rename result : " + panelImageRename, StickerHelper.TAG);
            ShopLog.d("download_sticker, savePackagePanelImage, from cache : " + panelCacheFile.getPath(), StickerHelper.TAG);
            ShopLog.d("download_sticker, savePackagePanelImage, to storage : " + panelImageDir.toString(), StickerHelper.TAG);

            // A failed rename is accepted when the target already exists, so a repeated save
            // reuses the file already in place.
            if (!panelImageRename && !panelImageDir.exists()) {
                throw new IOException("Can't rename sticker panel file. " + panelImageDir);
            }

            DataBaseUtils.applyBatch(context, "com.sec.orca.shopagent.provider",
                    DownloadItemDBHelper.updateInstallItemPanel(ShopConstants.ItemType.Sticker, downloadId, panelImageDir.getPath()));

        } catch (IOException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw e;

        } catch (RemoteException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw IoUtils.buildIOException(e);

        } catch (OperationApplicationException e) {
            ShopLog.e(e.getMessage(), TAG);
            throw IoUtils.buildIOException(e);

        }

        for (OnPanelInstalled listener : PANELINSTALLED_LISTENER) {
            listener.onPanelInsatlled(downloadId);
        }

        return panelImageDir;
    }

    /**
     * A failed delete is only logged, never thrown; a missing file is not an error.
     */
    public static synchronized void removePackagePanelImage(Context context, String packageId) throws IOException {
        File panelImageDir = new File(getStickerRootDirectory(context), packageId + STICKER_PANEL_EXTENSION);
        boolean deleteExist = false;
        if (panelImageDir.exists()) {
            deleteExist = true;
            if (!panelImageDir.delete()) {
                ShopLog.d("panelImagedir delete fail", StickerHelper.TAG);
            }
        }
        ShopLog.d("download_stickerf, removePackagePanelImage, [deleteExist: " + deleteExist + "], panelImageDir : " + panelImageDir.getPath(), StickerHelper.TAG);
    }

    /**
     * Duplicates are ignored, so registering twice still gives one callback.
     */
    public static void addOnStickerInstalled(OnStickerInstalled listener) {
        if (STICKERINSTALLED_LISTENER.contains(listener)) {
            return;
        }

        STICKERINSTALLED_LISTENER.add(listener);
    }

    public static void removeOnAniconInstalled(OnStickerInstalled listener) {
        STICKERINSTALLED_LISTENER.remove(listener);
    }

    public static void addOnPanelInstalled(OnPanelInstalled listener) {
        if (PANELINSTALLED_LISTENER.contains(listener)) {
            return;
        }
        PANELINSTALLED_LISTENER.add(listener);
    }

    public static void removeOnPanelInstalled(OnPanelInstalled listener) {
        PANELINSTALLED_LISTENER.remove(listener);
    }

    public static void addOnStickerUninstalled(OnStickerUninstalled listener) {
        if (STICKERUNINSTALLED_LISTENER.contains(listener)) {
            return;
        }
        STICKERUNINSTALLED_LISTENER.add(listener);
    }

    public static void removeOnStickerUninsatlled(OnStickerUninstalled listener) {
        STICKERUNINSTALLED_LISTENER.remove(listener);
    }

    /**
     * Fires the installed event without any file or database work, for code that wrote the rows
     * itself.
     */
    public static void notiDBInsertStickerCompleted(String downloadId) {
        for (OnStickerInstalled listener : STICKERINSTALLED_LISTENER) {
            listener.onStickerInsatlled(downloadId);
        }
    }

    public static void notiDBInsertPanelCompleted(String downloadId) {
        for (OnPanelInstalled listener : PANELINSTALLED_LISTENER) {
            listener.onPanelInsatlled(downloadId);
        }
    }

    /**
     * Finds the first frame, reads the thumbnail frame number from the seventh token of its name,
     * finds the frame whose second token equals that number and renames it to the thumbnail name.
     * The frame file itself is renamed, so no ".png" copy of it stays under the old name.
     */
    public static File makeShortcutFile(Context context, String aniconId) throws IOException {
        File directory = getStickerDirectory(context, aniconId);
        // listFiles gives no order, so when several files match, the one taken is not fixed.
        File[] files = directory.listFiles(FIRSTFRAMEFILE_FILTER);

        if (files == null || files.length == 0) {
            throw new IOException("Can't find first frame file.");
        }

        // For tokens [s, 0, a, b, c, d, 3] the thumbnail number is "3", and the second search then
        // looks for a frame whose second token is "3". split never returns null, so only the
        // length check matters.
        String[] tokenizing = IoUtils.getFileName(files[0].getName()).split(STICKER_TOKENIZER);
        String thumbnailFrameIndex = null;
        if (tokenizing != null && tokenizing.length > STICKER_INDEX_THUMBNAIL_INDEX) {
            thumbnailFrameIndex = tokenizing[STICKER_INDEX_THUMBNAIL_INDEX];
        } else {
            throw new IOException("Can't shortcut index.");
        }

        files = directory.listFiles(new FrameFileFilter(thumbnailFrameIndex));

        if (files == null || files.length == 0) {
            throw new IOException("Can't find target frame file.");
        }

        // String.replace changes every ".png", so "s_3_x.png" becomes "s_3_x.th.png"; the result
        // still ends in ".png" and still passes FrameFileFilter.
        String thumbnailFileName = files[0].getName().replace(STICKER_FILE_EXTENSION, STICKER_THUMBNAIL_FILE_EXTENSION);
        File thumbnailFile = new File(directory, thumbnailFileName);
        boolean renameResult = files[0].renameTo(thumbnailFile);
        if (!renameResult) {
            throw new IOException("Can't rename shortcut file name.");
        }

        return thumbnailFile;
    }

    /**
     * Cached means the sticker's subdirectory exists and lists at least one entry; a null listing
     * counts as not cached.
     */
    public static boolean isStickerCached(Context context, String aniconId) {
        File directory = new File(getStickerRootDirectory(context), aniconId);
        if (!directory.exists()) {
            return false;
        }

        File[] listFiles = directory.listFiles();
        return listFiles != null && listFiles.length != 0;
    }

    /**
     * Accepts ".png" names whose second underscore token equals the given frame index; names with
     * no underscore throw when indexed and are rejected instead.
     */
    private static class FrameFileFilter implements FilenameFilter {

        private String mFrameIndex;

        private FrameFileFilter(String frameIndex) {
            mFrameIndex = frameIndex;
        }

        @Override
        public boolean accept(File dir, String filename) {

            boolean isMatching = true;
            if (!filename.endsWith(STICKER_FILE_EXTENSION)) {
                isMatching = false;
            } else {
                String[] ss = filename.split("_");
                try {
                    if (!ss[STICKER_INDEX_FRAME_COUNT].equals(mFrameIndex)) {
                        isMatching = false;
                    }
                } catch (IndexOutOfBoundsException e) {
                    ShopLog.e(e, TAG);
                    isMatching = false;
                }
            }

            return isMatching;
        }
    }

    /**
     * Matches the files that makeShortcutFile produces.
     */
    private static final FilenameFilter THUMBNAILFILE_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.endsWith(STICKER_THUMBNAIL_FILE_EXTENSION);
        }
    };

    /**
     * Tries in order an existing thumbnail, a thumbnail newly made by makeShortcutFile, then the
     * first frame image; returns null when the sticker is not cached, its path is not a directory,
     * or none of these is found.
     */
    public static File getShortcutStickerFile(Context context, String emoticonId) {
        if (!isStickerCached(context, emoticonId)) {
            return null;
        }

        File directory = getStickerDirectory(context, emoticonId);

        if (!directory.isDirectory()) {
            ShopLog.e("getShortcutStickerFile: is not directory", TAG);
            return null;
        }

        File[] files = directory.listFiles(THUMBNAILFILE_FILTER);

        if (files == null || files.length == 0) {
            try {
                // Holds the single new file so the checks below treat it like a listing; on
                // failure files becomes null so the first-frame fallback runs.
                files = new File[1];
                files[0] = makeShortcutFile(context, emoticonId);
            } catch (IOException e) {
                ShopLog.e(e, TAG);
                files = null;
            }
        }

        if (files == null || files.length == 0) {
            files = directory.listFiles(FIRSTFRAMEFILE_FILTER);
            if (files != null && files.length != 0) {
                ShopLog.d("AniconId: " + emoticonId + ", Can't find thumbnail image using alternative image(first frame image).", TAG);
            }
        }

        if (files != null && files.length != 0) {
            return files[0];
        }

        ShopLog.e("getShortcutStickerFile: files not present", TAG);

        return null;
    }

    /**
     * Returns the existing directory when the sticker is already cached; otherwise unzips into a
     * temporary sibling of saveFile and renames that into place, so the final directory only
     * appears once extraction has finished.
     */
    public static synchronized File installSticker(Context context, String aniconId, File saveFile) throws IOException, InterruptedException {
        File directory = null;
        File tmpDirectory = null;
        try {
            if (isStickerCached(context, aniconId)) {
                ShopLog.d(aniconId + " is already cached.", TAG);
                return getStickerDirectory(context, aniconId);
            }

            // The name is a random int such as "-48213", placed next to the downloaded file.
            tmpDirectory = new File(saveFile.getParentFile(), String.valueOf(RANDOM.nextInt()));
            ZipUtils.UNZIP(context, saveFile, tmpDirectory);
            directory = getStickerDirectory(context, aniconId);
            // The temporary and final directories must be on the same filesystem for the rename to
            // succeed; otherwise this throws.
            if (!tmpDirectory.renameTo(directory)) {
                throw new IOException("Can't rename directory." + tmpDirectory);
            }
            return directory;

        } catch (IOException e) {
            ShopLog.e(e, TAG);

            // Removes a partial final directory before rethrowing, so a later isStickerCached
            // check does not report a half-installed sticker as cached.
            if (directory != null && directory.exists()) {
                IoUtils.deleteDirectory(directory);
            }

            throw e;

        } finally {
            // After a successful rename the temporary path no longer exists, so this only cleans
            // up after a failure.
            if (tmpDirectory != null && tmpDirectory.exists()) {
                IoUtils.deleteDirectory(tmpDirectory);
            }

        }
    }

    /**
     * Returns the same path savePackagePanelImage writes to, without checking that it exists.
     */
    public static File getStickerPanelFile(Context context, String packageId) {
        File file = new File(getStickerRootDirectory(context), packageId + ".panel");

        return file;
    }

    /**
     * Copies recursively and overwrites files of the same name in dest; copy errors are logged per
     * file and not passed on, so the caller has to check the result itself, as
     * renameStickerDirectory does with isCopied.
     */
    public static void copyDirectory(File src, File dest) {
        if (src.isDirectory()) {
            if (!dest.exists())
                dest.mkdir();
            String list[] = src.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    copyDirectory(new File(src, list[i]), new File(dest, list[i]));
                }
            }
        } else {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);

                byte[] buffer = new byte[1024];

                int read;
                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                ShopLog.e(e, TAG);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        ShopLog.e(e, TAG);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        ShopLog.e(e, TAG);
                    }
                }
            }
        }
    }

    /**
     * Deletes children before the directory itself, since File.delete only removes empty
     * directories; failures are ignored, so the directory may survive.
     */
    public static void directoryDelete(String dirStr) {
        File dir = new File(dirStr);
        if (dir.exists()) {
            final File list[] = dir.listFiles();
            if (list != null) {
                for (int loop = 0; loop < list.length; loop++) {
                    if (list[loop].isDirectory()) {
                        directoryDelete(list[loop].getPath());
                    } else {
                        list[loop].delete();
                    }
                }
            }
            dir.delete();
        }
    }

    /**
     * Treats a file as copied when dest holds a regular file of the same length, without comparing
     * contents; an empty source directory counts as copied and an unreadable one does not.
     */
    private static boolean isCopied(File src, File dest) {
        if (src.isDirectory()) {
            String[] list = src.list();
            if (list == null) {
                return false;
            }
            for (String name : list) {
                if (!isCopied(new File(src, name), new File(dest, name))) {
                    return false;
                }
            }
            return true;
        }
        return dest.isFile() && dest.length() == src.length();
    }

    /**
     * Moves the legacy "sticker" directory to ".sticker" in the same files area. Returns the
     * rename result when only the old directory exists, and true in every other case, including a
     * merge whose check failed and left the old directory in place.
     */
    public static boolean renameStickerDirectory(Context context) {

        File dir = IoUtils.getFilesDirectory(context);
        File old = new File(dir, "sticker");
        File newPath = new File(dir, ".sticker");

        // When both directories exist the old one is merged into the new one, where same-named
        // files take the old content, and then deleted once every file has been copied.
        if (newPath.exists()) {
            if (old.exists()) {
                copyDirectory(old, newPath);
                if (isCopied(old, newPath)) {
                    directoryDelete(old.getPath());
                }
            }
        } else {
            if (old.exists()) {
                ShopLog.e("old dir exists", StickerHelper.TAG);
                return old.renameTo(newPath);
            }
        }
        return true;
    }
}
