/*
 * Gathers static file and stream helpers: picking and creating the app's files or cache directory
 * on internal or external storage, deleting a directory recursively, and splitting a file name at
 * its dots. It also closes streams and cursors while swallowing IOException, and builds
 * IOExceptions that keep the cause where the platform allows.
 */
package com.samsung.android.coreapps.shop.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.samsung.android.coreapps.shop.utils.ShopLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IoUtils {
	// ------------------------------------------------------------
	// Static Field
	// ------------------------------------------------------------
	private static final String TAG = IoUtils.class.getSimpleName();

	// ------------------------------------------------------------
	// Public Method
	// ------------------------------------------------------------
	/**
	 * Checks if external storage is available for read and write
	 *
	 * @return accessible
	 */
	public static boolean isExternalStorageAvailable() {
		boolean externalStorageAvailable;

		String state = android.os.Environment.getExternalStorageState();
		// True only for the mounted state; read-only media or any other state gives false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			externalStorageAvailable = true;
		} else {
			externalStorageAvailable = false;
		}
		return externalStorageAvailable;
	}

	/**
	 * root dir file
	 *
	 * @param context
	 * @return Directory
	 */
	public static File getFilesInternalDirectory(Context context) {
		File filesDir = context.getFilesDir();
		// A failed mkdirs is only logged; the File is returned either way.
		if (!filesDir.exists() && !filesDir.mkdirs()) {
			ShopLog.d("mkdir fail, getfilesIntrnal", TAG);
		}
		return filesDir;
	}

	/**
	 * Chooses storage for getFilesDirectory and getCacheDirectory: internal only, or both, with
	 * the named one tried first and the other used when the first gives null.
	 */
	public enum LocationOption {
		INTERNAL_ONLY,
		USE_BOTH_INTERNAL_FIRST,
		USE_BOTH_EXTERNAL_FIRST
	}

	/**
	 * Files dir in internal storage, created if missing.
	 *
	 * @param context
	 * @return
	 */
	public static File getFilesDirectory(Context context) {
		return getFilesDirectory(context, LocationOption.INTERNAL_ONLY);
	}

	public static File getFilesDirectory(Context context, LocationOption locationOption) {
		File filesDir;
		switch (locationOption) {
			case INTERNAL_ONLY:
				filesDir = context.getFilesDir();
				break;
			case USE_BOTH_INTERNAL_FIRST:
				filesDir = context.getFilesDir();
				if (filesDir == null) {
					filesDir = context.getExternalFilesDir(null);
				}
				break;
			// USE_BOTH_EXTERNAL_FIRST lands here; getExternalFilesDir returns null when external
			// storage is unavailable, which triggers the internal fallback.
			default:
				filesDir = context.getExternalFilesDir(null);
				if (filesDir == null) {
					filesDir = context.getFilesDir();
				}
				break;
		}
		if (!filesDir.exists() && !filesDir.mkdirs()) {
			ShopLog.w(TAG, "Can't make directory. " + filesDir.getAbsolutePath());
		}
		return filesDir;
	}

	/**
	 * Cache dir return Directory
	 */
	public static File getCacheDirectory(Context context, LocationOption locationOption) {
		File cacheDir;

		switch (locationOption) {
			case INTERNAL_ONLY:
				cacheDir = context.getCacheDir();
				break;
			case USE_BOTH_INTERNAL_FIRST:
				cacheDir = context.getCacheDir();
				if (cacheDir == null) {
					cacheDir = context.getExternalCacheDir();
				}
				break;
			// Same order as getFilesDirectory: the external cache first, then the internal one
			// when it is null.
			default:
				cacheDir = context.getExternalCacheDir();
				if (cacheDir == null) {
					cacheDir = context.getCacheDir();
				}
				break;
		}

		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			ShopLog.w(TAG, "Can't make directory. " + cacheDir.getAbsolutePath());
		}
		return cacheDir;
	}

	/**
	 * Cache dir return Directory
	 *
	 * @param context
	 * @return
	 */
	public static File getCacheDirectory(Context context) {
		return getCacheDirectory(context, LocationOption.INTERNAL_ONLY);
	}

	/**
	 * To delete all files under directory
	 *
	 * @param dir
	 */
	public static void deleteDirectory(File dir) {
		// listFiles returns null when dir is not a directory or cannot be read; then only dir
		// itself is deleted, which also removes a plain file.
		File[] childFile = dir.listFiles();

		if (childFile != null) {
			int size = childFile.length;
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if (childFile[i].isFile()) {
						if (!childFile[i].delete()) {
							ShopLog.w(TAG, "Can't delete directory. " + childFile[i].getAbsolutePath());
						}

					} else {
						// Empties the subdirectory first, since File.delete fails on a non-empty
						// directory.
						deleteDirectory(childFile[i]);

						if (!childFile[i].delete()) {
							if (!childFile[i].delete()) {
								ShopLog.w(TAG, "Can't delete directory. " + childFile[i].getAbsolutePath());
							}
						}
					}
				}
			}
		}

		// The directory itself goes last, once its children are gone; a failure is only logged.
		if (!dir.delete()) {
			ShopLog.d("directory delete failed", TAG);
		}
	}

	/**
	 * Gets the part of file name before a dot
	 *
	 * @param fullName
	 * @return The part of file name before a dot
	 */
	public static String getFileName(String fullName) {
		String fileName = fullName;
		if (!TextUtils.isEmpty(fullName)) {
			// Splits on literal dots and keeps the first piece: "photo.v2.png" gives "photo" and
			// ".nomedia" gives an empty string. A name made only of dots splits into an empty
			// array and is returned unchanged, as are null and empty input.
			String tokens[] = fullName.split("\\.");
			if (tokens != null && tokens.length != 0) {
				fileName = tokens[0];
			}
		}
		return fileName;
	}

	/**
	 * Gets the part of file name after the first dot
	 *
	 * @param fullName
	 * @return The part of file name after the first dot
	 */
	public static String getFileExtension(String fullName) {
		// Takes everything after the first dot, so "photo.v2.png" gives "v2.png". With no dot,
		// indexOf is -1 and the whole name is returned; null or empty input gives an empty string.
		return TextUtils.isEmpty(fullName) ? "" : fullName.substring(fullName.indexOf(".") + 1);
	}

	/**
	 * Null is ignored and a failing close only prints its stack trace; the overloads below do the
	 * same for OutputStream, Reader and Writer.
	 */
	public static void closeStreamQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeStreamQuietly(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeStreamQuietly(Reader in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeStreamQuietly(Writer out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeCursorQuietly(Cursor cursor) {
		if (cursor != null) {
			// Unlike the stream helpers, this one catches no exception from close.
			cursor.close();
		}
	}

	public static IOException buildIOException(String detailMessage) {
		return new IOException(detailMessage);
	}

	@SuppressLint ("NewApi")
	public static IOException buildIOException(Throwable throwable) {
		// IOException gained its cause-taking constructors in API 9 (Gingerbread); on older
		// releases only the message is kept.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return IoUtils.buildIOException(throwable.getMessage());

		} else {
			return new IOException(throwable);
		}
	}

	@SuppressLint ("NewApi")
	public static IOException buildIOException(String detailMessage, Throwable throwable) {
		// Below API 9 the cause is dropped and only detailMessage survives.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return IoUtils.buildIOException(detailMessage);

		} else {
			return new IOException(detailMessage, throwable);
		}
	}

}
