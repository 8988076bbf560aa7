/*
 * Streams a zip entry by entry into a folder. Each entry's canonical path is checked against the
 * folder before anything is written, folders are created as needed, and file data is copied
 * through one 8 KB buffer; the zip stream is closed on every exit.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks sticker zips.
 */
public class ZipUtils {

    /**
     * Extracts every entry of the zip into targetDir, creating the folders it names. An entry
     * whose path leaves targetDir is refused.
     */
    public static void UNZIP(Context context, File zipFile, File targetDir) throws IOException {
        // The trailing separator makes the prefix check exact: with target /a/b, entry ../b2/x
        // resolves to /a/b2/x, which starts with /a/b but not with /a/b/, so it is refused.
        String rootPath = targetDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(targetDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("Can't make directory. " + file);
                    }
                    continue;
                }
                File parent = file.getParentFile();
                // An entry may come without its folder entries, so the parent is created before
                // the file.
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("Can't make directory. " + parent);
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    // read returns -1 at the end of the current entry, not of the whole zip, so
                    // each file gets only its own bytes.
                    while ((read = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    IoUtils.closeStreamQuietly(out);
                }
            }
        } finally {
            IoUtils.closeStreamQuietly((InputStream) zis);
        }
    }
}
