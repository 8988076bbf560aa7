/*
 * Encrypts and decrypts strings with AES, exchanging ciphertext as uppercase hex, under a key
 * derived from a seed string. The public encrypt and decrypt turn the seed into a 16-byte key with
 * getRawKey, run the Cipher, and convert through toHex or toByte. On any failure they clear the
 * cached seed password and rethrow. getCryptoSeedPassword builds that seed from stored preferences
 * and the device id and caches it in the single shared instance.
 */
package com.samsung.android.coreapps.common.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESCryptoV02 {
    private final String TAG = "AESC";
    private final String HEX = "0123456789ABCDEF";
    private static AESCryptoV02 mAESCrypto = null;
    private String mCryptoSeedPassword = null;

    private AESCryptoV02() {
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls get one instance, which also holds
     * the cached seed password.
     */
    public synchronized static AESCryptoV02 getInstance() {
        if (mAESCrypto == null) {
            mAESCrypto = new AESCryptoV02();
        }
        return mAESCrypto;
    }

    private void appendHex(StringBuffer sb, byte b) {
        // Shifting then masking picks each nibble, and the mask undoes sign extension: byte -1
        // gives (-1>>4)&0x0f = 15 and 15, so FF, while 0x3A gives 3A.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Naming AES with no mode or padding takes the provider's default transformation; encrypt
        // uses the same name, so both directions match.
        Cipher cipher = Cipher.getInstance("AES");
        byte[] decrypted = null; 
        if (cipher != null) {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            decrypted = cipher.doFinal(encrypted);
        }

        if (decrypted == null) {
            CommonLog.i(TAG,"decrypted is null");
        }
        return decrypted;
    }

    private byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        byte[] encrypted = null; 
        if (cipher != null) {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(clear);
        }
        
        if (encrypted == null) {
            CommonLog.i(TAG,"encrypted is null");
        }
        return encrypted;
    }

    /**
     * The key is 128 bits drawn by KeyGenerator from a SecureRandom seeded with the seed bytes; if
     * the Crypto provider isn't available, the key is instead the first 16 bytes of the seed's
     * SHA-256 digest. Decryption works only if the same path yields the same bytes as at
     * encryption.
     */
    private synchronized byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        try {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        } catch (NoSuchProviderException e) {
            return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
        }

        if (sr != null) {
            sr.setSeed(seed);
        }
        SecretKey skey = null; 
        if (kgen != null) {
            kgen.init(128, sr);
            skey = kgen.generateKey();
        }

        byte[] raw = null; 
        if (skey != null) {
             raw = skey.getEncoded();
        }
        return raw;
    }

    private String mealyMachine(int value, int stringLength, int[][] next, byte[][] go) {
        byte str[] = new byte[stringLength];
        String rv = "";
        int state = 0;
        int len = 0;

        if (stringLength > 100) {
            rv = "";
        } else {
            while (len < stringLength) {
                int input = value & 0x1;
                value >>= 1;
                str[len++] = go[state][input];
                state = next[state][input];
            }
            rv = new String(str);
        }

        return rv;
    }

    public String decrypt(String seed, String encrypted) throws Exception {
        try {
            // seed.getBytes and new String(result) both use the platform default charset, as
            // encrypt does, so text round-trips.
            byte[] rawKey = getRawKey(seed.getBytes());
            byte[] enc = toByte(encrypted);
            byte[] result = decrypt(rawKey, enc);
            
            return (result != null ? new String(result) : null);
        } catch (Exception e){
            CommonLog.e("decrypt failed, make seed null", "AESC");
            // Clearing the cache makes the next getCryptoSeedPassword rebuild the seed from
            // preferences.
            mCryptoSeedPassword = null;
            throw e;
        }
    }

    public String encrypt(String seed, String cleartext) throws Exception {
        try {
            String hexvalue = null;
            byte[] rawKey = getRawKey(seed.getBytes());
            // A null cleartext still derives the key but returns null instead of ciphertext.
            if (cleartext != null) {
                byte[] result = encrypt(rawKey, cleartext.getBytes());
                hexvalue = toHex(result);
            }
            return hexvalue;
        } catch (Exception e) {
            CommonLog.e("decrypt failed, make seed null", "AESC");
            mCryptoSeedPassword = null;
            throw e;
        }    
    }

    public String getCryptoSeedPassword() { 
        String seed = null;
        String key = null;
        String devId = null;

        // A cached value is returned at once; otherwise the seed is rebuilt below.
        if (TextUtils.isEmpty(mCryptoSeedPassword)) {
            seed = CommonPref.getPrefDeviceBasedSeed();
        } else {
            return mCryptoSeedPassword;
        }

        // The seed is the stored preference string followed by the device-based seed if one
        // exists, otherwise by the four characters at index 3 to 6 of the device id, which throws
        // if the id is shorter than seven characters; with neither, the preference alone is
        // returned uncached, so the next call tries again.
        if (TextUtils.isEmpty(seed)) {
            devId = DeviceUtils.getDeviceId();
            if (TextUtils.isEmpty(devId)) {
                key = CommonPref.getString("S1D4S1D", null);
            } else {
                key = CommonPref.getString("S1D4S1D", null) + devId.substring(3, 7);
                mCryptoSeedPassword = key;
            }
        } else {
            key = CommonPref.getString("S1D4S1D", null) + seed;
            mCryptoSeedPassword = key;
        }
        return key;
    }

    public byte[] toByte(String hexString) {
        // Two hex digits make each byte, so an odd last character is dropped; FF parses to 255 and
        // byteValue wraps it to -1, and a non-hex pair throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    private String toHex(byte[] buf) {
        String rv = null;

        // A null buffer yields an empty string.
        if (buf == null) {
            rv = "";
        } else {
            StringBuffer result = new StringBuffer(2 * buf.length);
            for (int i = 0; i < buf.length; i++) {
                appendHex(result, buf[i]);
            }
            rv = result.toString();
        }
        return rv;
    }
}
