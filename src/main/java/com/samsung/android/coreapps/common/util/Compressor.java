package com.samsung.android.coreapps.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Based on gzip
 */
public class Compressor {

    /**
     * Runs the content bytes through the compressor
     * 
     * @param content the content to compress
     * @return the compressed bytes
     * @throws IOException fail to compress
     */
    public static byte[] compress(byte[] content) throws IOException {

        // An IOException while writing is rethrown as a RuntimeException, so the declared
        // IOException can only come from closing baos.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(content);
            // close writes the gzip trailer. It must come before toByteArray, or the output is
            // truncated.
            gos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (baos != null)
                baos.close();
        }

        byte[] result = baos.toByteArray();

        CommonLog.d("Compress is successed", Compressor.class.getSimpleName());

        return result;
    }

    /**
     * Runs the content bytes through the gunzip
     * 
     * @param contentBytes the content to decompress
     * @return the decompressed bytes
     * @throws IOException fail to decompress
     */
    public static byte[] decompress(byte[] contentBytes) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        GZIPInputStream gis = null;
        try {
            // Input must be a complete gzip stream. Bad or truncated data surfaces as a
            // RuntimeException wrapping the IOException.
            gis = new GZIPInputStream(new ByteArrayInputStream(contentBytes));
            FileUtils.copy(gis, baos);
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (gis != null)
                gis.close();
            if (baos != null)
                baos.close();
        }

    }

}
