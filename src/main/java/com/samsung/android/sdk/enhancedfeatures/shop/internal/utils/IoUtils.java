/*
 * Static file and stream helpers. They choose an app files or cache directory by an
 * internal/external preference and create it if needed, delete directory trees, split names at the
 * first dot, close streams and cursors without throwing, and build IOExceptions that keep a cause
 * where the platform allows. Directory creation and deletion failures are logged, not thrown, so
 * callers must check the returned File or the disk themselves.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IoUtils {

    private static final String TAG = IoUtils.class.getSimpleName();

    /**
     * INTERNAL_ONLY uses only the app's private directory; the two USE_BOTH options try one
     * location and fall back to the other when the first comes back null.
     */
    public static enum LocationOption {
        INTERNAL_ONLY, USE_BOTH_INTERNAL_FIRST, USE_BOTH_EXTERNAL_FIRST
    }

    public static boolean isExternalStorageAvailable() {

        Boolean isAvailable;

        String state = Environment.getExternalStorageState();

        // True only for MEDIA_MOUNTED; a read-only mount counts as unavailable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }

        return isAvailable;
    }

    public static File getFilesInternalDirectory(Context ctx) {

        File filesDir = ctx.getFilesDir();

        // A failed mkdirs is only logged, so the returned directory may not exist.
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            ShopLog.d("mkdir fail, getfilesIntrnal", TAG);
        }
        return filesDir;
    }

    public static File getFilesDirectory(Context ctx) {
        return getFilesDirectory(ctx, LocationOption.INTERNAL_ONLY);
    }

    public static File getFilesDirectory(Context ctx, LocationOption locationOption) {

        File filesDir;

        switch (locationOption) {
        case INTERNAL_ONLY:
            filesDir = ctx.getFilesDir();
            break;
        case USE_BOTH_INTERNAL_FIRST:
            filesDir = ctx.getFilesDir();
            if (filesDir == null) {
                filesDir = ctx.getExternalFilesDir(null);
            }
            break;
        case USE_BOTH_EXTERNAL_FIRST:
        default:
            // getExternalFilesDir returns null when shared storage is unavailable, which sends
            // this case to internal storage.
            filesDir = ctx.getExternalFilesDir(null);
            if (filesDir == null) {
                filesDir = ctx.getFilesDir();
            }
            break;
        }

        // Creation failure is logged as a warning and the File is returned anyway.
        if (!filesDir.exists() && !filesDir.mkdirs()) {
            ShopLog.w("Can't make directory. " + filesDir.getAbsolutePath(), TAG);
        }

        return filesDir;
    }

    public static File getCacheDirectory(Context ctx, LocationOption locationOption) {

        File cacheDir;

        switch (locationOption) {
        case INTERNAL_ONLY:
            cacheDir = ctx.getCacheDir();
            break;
        case USE_BOTH_INTERNAL_FIRST:
            cacheDir = ctx.getCacheDir();
            if (cacheDir == null) {
                cacheDir = ctx.getExternalCacheDir();
            }
            break;
        case USE_BOTH_EXTERNAL_FIRST:
        default:

            // USE_BOTH_EXTERNAL_FIRST and any unmatched option prefer getExternalCacheDir, which
            // is null when shared storage is unavailable.
            cacheDir = ctx.getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = ctx.getCacheDir();
            }
            break;
        }

        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            ShopLog.w("Can't make directory. " + cacheDir.getAbsolutePath(), TAG);
        }

        return cacheDir;
    }

    public static File getCacheDirectory(Context ctx) {
        return getCacheDirectory(ctx, LocationOption.INTERNAL_ONLY);
    }

    /**
     * Recursively empties and removes directory. Files are deleted directly, subdirectories are
     * emptied and then deleted, and directory itself is deleted last. Each failure is logged and
     * ignored, so some entries may remain on return.
     */
    public static void deleteDirectory(File directory) {

        // listFiles returns null when directory is not a directory or cannot be read; then only
        // the final delete() runs, which also removes a plain file.
        File[] childFile = directory.listFiles();

        if (childFile != null) {
            int size = childFile.length;
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    if (childFile[i].isFile()) {
                        if (!childFile[i].delete()) {
                            ShopLog.w("Can't delete directory. " + childFile[i].getAbsolutePath(), TAG);
                        }
                    } else {
                        deleteDirectory(childFile[i]);
                        // A failed delete of the emptied subdirectory is retried once before
                        // logging.
                        if (!childFile[i].delete()) {
                            if (!childFile[i].delete()) {
                                ShopLog.w("Can't delete directory. " + childFile[i].getAbsolutePath(), TAG);
                            }
                        }
                    }
                }
            }
        }
        if (!directory.delete()) {
            ShopLog.d("directory delete failed", TAG);
        }
    }

    /**
     * Returns everything before the first dot, path included: "stickers/a.b.png" gives
     * "stickers/a", and "dir.v2/x.png" gives "dir". A leading dot yields "", and null or empty
     * input is returned unchanged.
     */
    public static String getFileName(String path) {

        String fileName = path;

        if (!TextUtils.isEmpty(path)) {
            // The dot is escaped because split takes a regular expression; a name made only of
            // dots splits into an empty array, so the length check returns the path as given.
            String[] tokenizing = path.split("\\.");

            if (tokenizing != null && tokenizing.length != 0) {
                fileName = tokenizing[0];
            }
        }
        return fileName;
    }

    public static String getFileExtension(String path) {
        // Takes everything after the first dot: "a.tar.gz" gives "tar.gz"; with no dot, indexOf is
        // -1, so substring(0) returns the whole path.
        return TextUtils.isEmpty(path) ? "" : path.substring(path.indexOf(".")+1);
    }

    /**
     * Null is ignored and a close failure is printed, never thrown; the overloads below do the
     * same for output streams, readers and writers.
     */
    public static void closeStreamQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    public static void closeStreamQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    public static void closeStreamQuietly(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    public static void closeStreamQuietly(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }

    public static void closeCursorQuietly(Cursor cursor) {
        if (cursor != null) {
            // Cursor.close declares no checked exception, so only null is guarded.
            cursor.close();
        }
    }

    public static IOException buildIOException(String message) {

        return new IOException(message);
    }

    /**
     * NewApi is suppressed because the SDK_INT check below guards the newer constructor.
     */
    @SuppressLint("NewApi")
    public static IOException buildIOException(Throwable cause) {

        // IOException constructors that take a cause exist only from API 9 (GINGERBREAD); on older
        // releases only the cause's message is kept and the cause is dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return buildIOException(cause.getMessage());
        } else {
            return new IOException(cause);
        }
    }

    @SuppressLint("NewApi")
    public static IOException buildIOException(String message, Throwable cause) {

        // Below API 9 the cause is dropped and only message survives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return buildIOException(message);
        } else {
            return new IOException(message, cause);
        }
    }
}
