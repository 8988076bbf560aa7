/*
 * Small device helpers: a model name with its first vendor prefix removed, and a Base64-encoded
 * MD5 digest of an IMEI string.
 */
package com.samsung.android.coreapps.easysignup.util;

import android.os.Build;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

@SuppressWarnings("deprecation")
public class Util {

    public static String getModelName() {
        String model = Build.MODEL;

        // Every model except OMAP_SS loses its first "SAMSUNG-", e.g. "SAMSUNG-X1" becomes "X1".
        if (!"OMAP_SS".equals(model)) {
            model = model.replaceFirst("SAMSUNG-", "");
        }
        return model;
    }

    /**
     * imeiStr must be non-null. Its bytes use the platform default charset, and Base64.DEFAULT
     * turns the 16-byte digest into 24 characters followed by a newline, which is part of the
     * returned string.
     */
    public static String getEncImei(String imeiStr){
        byte[] digest = new byte[16];
        try{
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(imeiStr.getBytes());
            digest = md.digest();
        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        String encodedString = new String(Base64.encode(digest, Base64.DEFAULT));
        return encodedString;
    }
}
