/*
 * Copies the vCard data behind one or more content URIs into a single file in the app cache
 * directory and returns that file. createVcard first calls getDestVcardPath to pick a file name,
 * then opens one output stream and appends the bytes of each URI in turn. A URI containing many
 * "%3A" sequences is read in several pieces, each rebuilt as its own URI, and all pieces are
 * written to the same output. Failures are logged and most of them end with a null result.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract.Document;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class VcardManager {
    public static final String TAG = VcardManager.class.getSimpleName();
    private Context mContext = null;
    /**
     * Prefix put in front of the rest of a split URI so that rest can be opened as a content URI
     * of its own.
     */
    private static final String URI_VCARD_HEADER = "content://com.android.contacts/contacts/as_multi_vcard/";
    /**
     * Count of "%3A" sequences a single piece of URI may contain before the rest is split off into
     * a further read.
     */
    private static final int URI_VCARD_WRITE_MAX = 1000;

    public VcardManager(Context context) {
        mContext = context;
    }

    /**
     * Takes the display name of the first URI only; an empty name or more than one URI gives
     * "Contacts.vcf". An empty list makes get(0) throw, which createVcard's catch turns into a
     * null result. A null or empty cursor leaves the name empty, which createVcard also treats as
     * failure.
     */
    private String getDestVcardPath(ArrayList<Uri> cUris) {
        String fileName = "";
        String nameColumn = Document.COLUMN_DISPLAY_NAME;

        String[] projection = {nameColumn};
        Cursor cursor = mContext.getContentResolver().query(cUris.get(0), projection, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            fileName = cursor.getString(0);
            if (TextUtils.isEmpty(fileName)
                    || cUris.size() > 1) {
                RLog.e("getDestVcardPath : filename is null, default name added, uri =  " + cUris, TAG);
                fileName = "Contacts.vcf";
            }
            // Spaces are stripped before the ".vcf" test, so "John Smith.vcf" becomes
            // "JohnSmith.vcf".
            fileName = fileName.replaceAll(" ", "");
            RLog.i("getDestVcardPath : filename = [ " + fileName + " ]", TAG);
            if (fileName.endsWith(".vcf")) {
                RLog.i("getDestVcardPathendsWith .vcf", TAG);
                fileName = fileName.replaceAll("[\\\\/:?<>#|]", "_");
            } else {
                // A name without ".vcf" gets the current milliseconds mod 1000 appended, 0 to 999,
                // so "John Smith" may become "JohnSmith427".
                fileName = (fileName.replaceAll("[\\\\/:?<>#|]", "_") + (System.currentTimeMillis() % 1000));
            }
        }
        if (cursor != null) cursor.close();

        RLog.i("getDestVcardPath" + fileName, TAG);
        return fileName;
    }

    public File createVcard(ArrayList<Uri> cUris) {
        InputStream inStream = null;
        FileOutputStream outStream = null;
        File vCard = null;
        String fileName = null;

        try {
            fileName = getDestVcardPath(cUris);
            if (TextUtils.isEmpty(fileName)) {
                RLog.e("createVcard : no file name for uri = " + cUris, TAG);
                return null;
            }
            // An existing file of this name is reused; opening a FileOutputStream on it truncates
            // its old content.
            vCard = new File(mContext.getCacheDir(), fileName);
            RLog.i(fileName, TAG);
            if (!vCard.exists()) {
                if (!vCard.createNewFile()) {
                    RLog.e("Failed to create vcard file!!", TAG);
                    return null;
                }
            }
            outStream = new FileOutputStream(vCard);

            for (Uri tempUri : cUris) {
                String tempPath = tempUri.toString();
                int keepLooping = 1;
                while (keepLooping == 1) {
                    String tempUriDumy = tempPath;
                    int index = 0;
                    for (int i = 0; i < URI_VCARD_WRITE_MAX; i++) {
                        // Each search starts at index + 1, so after 1000 finds index sits on the
                        // 1000th occurrence; fewer occurrences end the loop with -1.
                        index = tempUriDumy.indexOf("%3A", index + 1); //get the '%3A' index of tempPath that starts after index.
                        if (index == -1)
                            break;
                    }
                    // With 2500 occurrences, pass one reads through the 1000th, pass two reads the
                    // header plus the next 1000, and pass three reads the last 500 and stops the
                    // loop.
                    if (index != -1) {
                        // the remainder after the split point is read in the next pass
                        tempPath = URI_VCARD_HEADER + tempUriDumy.substring(index + 3);
                        tempUriDumy = tempUriDumy.substring(0, index + 3);
                        keepLooping = 1;
                    } else {
                        keepLooping = 0;
                    }
                    // The stream of the previous piece is closed before the next one is opened,
                    // since only one input is held at a time.
                    if (null != inStream) inStream.close();
                    inStream = mContext.getContentResolver().openInputStream(Uri.parse(tempUriDumy));
                    if (inStream == null) {
                        RLog.e("createVcard : fail to create [inStream is null]", TAG);
                        return null;
                    }

                    RLog.i("fileName = [ " + vCard.getPath() + " ]", TAG);
                    if (outStream != null) {
                        // Copies in 512-byte chunks until read returns -1; a read of zero bytes
                        // writes nothing and reads again.
                        byte[] buffer = new byte[512];
                        int count = 0;
                        while (true) {
                            count = inStream.read(buffer);
                            if (-1 == count)
                                break;
                            if (count > 0) {
                                outStream.write(buffer, 0, count);
                                RLog.i("writing...", TAG);
                            }
                        }
                    }
                }
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException eIst) {
                        RLog.e(TAG, eIst, "createVcardIOException");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are logged, and no file is returned.
            RLog.e(TAG, e, "createVcardException ");
            // Clearing vCard makes the check below return null even when part of the data was
            // already written.
            vCard = null;
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException eIst) {
                    RLog.e(TAG, eIst, "createVcardIOException");
                }
            }
            try {
                if (outStream != null) {
                    outStream.close();
                } else {
                    RLog.e(TAG, "Outstream is null");
                }
            } catch (Exception eOst) {
                RLog.e(TAG, "createVcardException: OutStream" + eOst);
            }
        }
        // Also catches a file that was removed from the cache after being written.
        if (vCard == null || !vCard.exists()) {
            vCard = null;
            RLog.e(TAG, "createVcardfail to create");
        }
        return vCard;
    }
}
