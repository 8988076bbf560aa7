/*
 * Stores and removes contact profile images under DCIM/coreAppsImages in public external storage,
 * one subdirectory per contact id and one JPEG per photo number. Saving and deleting build the
 * same path layout, so deleteUserProfile clears the files saveUserProfileImage wrote for a
 * contact.
 */
package com.samsung.android.coreapps.contact.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileManager {

    private static final String CONTACT_IMAGES = "coreAppsImages";
    private static final String TAG = ImageFileManager.class.getSimpleName();

    public static String saveUserProfileImage(Context context, String contactId, int photoId, byte[] imgContent) {
        CLog.d("Save original profile image of contactId: " + contactId + " image no: " + photoId, TAG);
        String imageFilePath = null;
        if (context != null && contactId != null && imgContent != null) {
            // mkdir creates only the last path level, and neither mkdir result stops the method;
            // if a directory is still missing, the FileOutputStream below throws and null is
            // returned.
            File userDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + CONTACT_IMAGES);
            if (!userDir.exists()) {
                boolean result = userDir.mkdir();
                CLog.e("userDir.exists()" + result, TAG);
            }
            File dirForContact = new File(userDir, String.valueOf(contactId));
            if (!dirForContact.exists()) {
                boolean result = dirForContact.mkdir();
                CLog.e("userDir.exists() new" + result, TAG);
            }
            // Example: contactId "42" and photoId 3 give .../DCIM/coreAppsImages/42/3.jpg. Append
            // is false, so an existing photo with the same number is overwritten.
            File imageFile = new File(dirForContact, String.valueOf(photoId) + ".jpg");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile, false);
                fos.write(imgContent, 0, imgContent.length);
            } catch (IOException ioe) {
                CLog.e(ioe, TAG);
                return null;
            } finally {
                if (fos != null) {
                    try {
                        // A failure to close is only printed, and the path is still returned.
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The path is returned only when the write succeeded. A failed write returns null.
            imageFilePath = imageFile.getAbsolutePath();
        }
        return imageFilePath;
    }

    public static boolean deleteUserProfile(Context context, String contactId) {
        CLog.d("Delete profile images of contact id:" + contactId, TAG);
        boolean deleteSuccess = false;
        if (context != null && !TextUtils.isEmpty(contactId)) {
            File userDir = new File(Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + CONTACT_IMAGES + "/" + contactId);
            // A contact with no directory counts as already deleted.
            if (!userDir.exists()) {
                CLog.d("!userDir.exists()" + userDir.getAbsolutePath(), TAG);
                deleteSuccess = true;
            } else {
                File[] userDirContent = userDir.listFiles();
                // listFiles returns null when the path is not a readable directory; the delete
                // result is not checked here, so true is returned either way.
                if (userDirContent == null) {
                    CLog.d("userDir.listFiles()" + userDir.getAbsolutePath(), TAG);
                    userDir.delete();
                    deleteSuccess = true;
                } else {
                    for (File imageFile : userDirContent) {
                        CLog.d("imageFile" + imageFile.getAbsolutePath(), TAG);
                        imageFile.delete();
                    }
                    // Remove the directory only once it has been emptied
                    File[] remainingContent = userDir.listFiles();
                    // File.delete does not remove a non-empty subdirectory, so any leftover entry
                    // keeps the directory in place and the method returns false.
                    if (userDir.exists() && remainingContent != null && remainingContent.length == 0) {
                        CLog.d("userDir.delete() " + userDir.getAbsolutePath(), TAG);
                        userDir.delete();
                        deleteSuccess = true;
                    }
                }
            }
        }
        return deleteSuccess;
    }
}
