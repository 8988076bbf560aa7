/*
 * Stores contact profile images as files in the app-private "images" directory obtained from
 * Context.getDir. Each raw contact gets its own subdirectory, named by its id, and each image is
 * saved as <number>.jpg inside it. Saving writes one file and returns its absolute path. The
 * delete methods remove one image, one contact's directory, or the whole tree, and report through
 * a boolean whether the files are gone. The directory name is the decimal form of the long id, so
 * a save with id 42 matches a delete called with "42".
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Contact Image file management
 */
public class ImageFileManager {
    private static final String CONTACT_IMAGES = "images";
    private final static String TAG = ImageFileManager.class.getSimpleName();

    public static String saveUserProfileImage(Context context, long rawContactId, int number, byte[] image) {
        CLog.d("Save original profile image of contactId: " + rawContactId + " image no: "+ number, TAG);
        String path = null;
        // Returns null without writing when context is null, the id is 0 or image is null. For
        // example, id 42 and number 3 write images/42/3.jpg.
        if(context != null && rawContactId != 0L && image != null){
            File dir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            File cpaProfiles = new File(dir, String.valueOf(rawContactId));
            if(!cpaProfiles.exists()){
                // The result of mkdir is not checked. If the directory cannot be created, the
                // FileOutputStream constructor throws and the method returns null.
                cpaProfiles.mkdir();
            }
            File profile = new File(cpaProfiles, String.valueOf(number).concat(".jpg"));
            FileOutputStream fos = null;
            try {
                // false opens the file in overwrite mode, so saving the same number again replaces
                // the old image.
                fos = new FileOutputStream(profile, false);
                fos.write(image, 0, image.length);
            } catch (IOException e) {
                CLog.e(e, TAG);
                return null;
            } finally {
                // A failed close is only printed, and the path is still returned.
                if(fos != null){
                    try{
                        fos.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }

            // The path is returned only when the write completed without throwing.
            path = profile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Returns false for a null context or an empty id, and true when the contact has no directory.
     * Only files directly inside the directory are deleted, so a nested non-empty folder leaves
     * entries behind and the result is false.
     */
    public static boolean deleteUserProfile(Context context, String rawContactId) {
        CLog.d("Delete profile images of contact id:" + rawContactId, TAG);
        boolean success = true;
        if(context != null && !TextUtils.isEmpty(rawContactId)){
            File dir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            File cpaProfiles = new File(dir, rawContactId);
            if(cpaProfiles.exists()){
                File[] images = cpaProfiles.listFiles();
                // listFiles returns null when the path is not a listable directory, so the entry
                // is deleted as a single file and the result stays true.
                if(images == null){
                    cpaProfiles.delete();
                }else {
                    for (File image : images) {
                        image.delete();
                    }
                    images = cpaProfiles.listFiles();
                    // Success is judged by listing the directory again rather than by the delete
                    // calls' return values: any file left over gives false and keeps the
                    // directory.
                    if (!cpaProfiles.exists() || images == null || images.length > 0) {
                        success = false;
                    } else {
                        cpaProfiles.delete();
                        success = true;
                    }
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Returns true when the contact directory does not exist or the image file existed. The file's
     * delete result is not checked.
     */
    public static boolean deleteUserProfile(Context context, String rawContactId, int number) {
        CLog.d("Delete profile images of contact id:" + rawContactId + " no:" + number, TAG);
        boolean success = true;
        if(context != null && !TextUtils.isEmpty(rawContactId)){
            File dir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            File cpaProfiles = new File(dir, rawContactId);
            if(cpaProfiles.exists()){
                File original = new File(cpaProfiles, String.valueOf(number).concat(".jpg"));
                if(original.exists()){
                    original.delete();
                } else {
                    // The contact's directory exists but holds no image with this number.
                    success = false;
                }
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * false here means a null context or entries that remain after deleting. An absent directory
     * counts as success.
     */
    public static boolean deleteAllProfileImages(Context context) {
        CLog.d("Delete all profile images", TAG);
        boolean success = false;
        if(context != null){
            File dir = context.getDir(CONTACT_IMAGES, Context.MODE_PRIVATE);
            if(!dir.exists()){
                success = true;
            } else {
                File[] files = dir.listFiles();
                if(files == null){
                    dir.delete();
                    success = true;
                } else {
                    for (File file : files) {
                        // Deletes two levels: the files inside each contact directory, then the
                        // directory itself. For a plain file at the top level, listFiles is null
                        // and only the file is deleted.
                        File[] images = file.listFiles();
                        if(images != null){
                            for (File image : images) {
                                image.delete();
                            }
                        }
                        file.delete();
                    }
                    files = dir.listFiles();
                    // Checked again by listing, as in deleteUserProfile: the images directory
                    // itself is removed only when it is empty.
                    if (!dir.exists() || files == null || files.length > 0) {
                        success = false;
                    } else {
                        dir.delete();
                        success = true;
                    }
                }
            }
        }
        return success;
    }
}
