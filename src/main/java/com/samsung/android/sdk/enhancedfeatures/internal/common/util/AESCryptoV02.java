/*
 * Encrypts and decrypts strings with AES under a 16-byte key derived from a password string,
 * passing ciphertext around as uppercase hex. A caller takes the shared instance, gets a password
 * from getCryptoSeedPassword and hands it to the public encrypt or decrypt. Those derive the key
 * with getRawKey, run the private byte-level cipher methods, and convert with toHex or toByte. The
 * password is assembled from preference entries and kept in one cached field, which either public
 * method clears when it fails. CommonPref looks entries up by encrypted name, so the same name and
 * password must keep giving the same hex.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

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

    /**
     * Cached password; null or empty makes getCryptoSeedPassword rebuild it from preferences on
     * its next call.
     */
    private String mCryptoSeedPassword = null;

    private static AESCryptoV02 mAESCrypto = null;

    private AESCryptoV02() {
    }

    /**
     * Creates the shared instance on first use; synchronized so concurrent first calls receive the
     * same object.
     */
    public synchronized static AESCryptoV02 getInstance() {
        if (mAESCrypto == null) {
            mAESCrypto = new AESCryptoV02();
        }
        return mAESCrypto;
    }

    /**
     * Writes one byte as two uppercase hex digits, high nibble first; the mask after the shift
     * drops the sign bits, so byte -1 (0xFF) yields indices 15 and 15 and appends "FF".
     */
    private void appendHex(StringBuffer sb, byte b) {
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    private byte[] decrypt(final byte[] raw, final byte[] encrypted)
            throws Exception {
        // Cipher.getInstance("AES") takes the provider's default mode and padding, so this only
        // reverses output of the private encrypt made with the same raw key.
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        byte[] decrypted = null;
        if (cipher != null) {
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // A wrong key or a damaged ciphertext makes doFinal throw, and the exception goes up
            // to the public decrypt.
            decrypted = cipher.doFinal(encrypted);
        }
        if (decrypted == null) {
            SDKLog.i(TAG, "decrypted is null");
        }
        return decrypted;
    }

    private byte[] encrypt(final byte[] raw, final byte[] clear)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        byte[] encrypted = null;
        if (cipher != null) {
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(clear);
        }
        if (encrypted == null) {
            SDKLog.i(TAG, "encrypted is null");
        }
        return encrypted;
    }

    /**
     * Turns seed bytes into a 16-byte AES key; synchronized so the seeded generator is not shared
     * between threads mid-use.
     */
    private synchronized byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        // With the "Crypto" SecureRandom provider, the generator is seeded before it produces any
        // output, and KeyGenerator draws the key from it. Without that provider, the key is the
        // first 16 bytes of the SHA-256 digest of the seed. The two paths derive keys differently,
        // so values written on one path are not expected to decrypt on the other.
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
            // 128 bits is 16 bytes, the same length the digest fallback keeps.
            kgen.init(128, sr);
            skey = kgen.generateKey();
        }
        byte[] raw = null;
        if (skey != null) {
            raw = skey.getEncoded();
        }
        return raw;
    }

    // Emits one byte per input bit of value, walking the given state table.
    private String mealyMachine(int value, int stringLength, int[][] next, byte[][] go) {
        byte[] inputValue = new byte[stringLength];

        // Lengths over 100 return an empty string.
        if (stringLength > 100) {
            return "";
        }

        // Input bits are taken low bit first: value 6 (binary 110) with length 3 feeds inputs 0,
        // 1, 1. Each step starts from state 0 on the first bit, emits go[state][input] and moves
        // to next[state][input].
        int state = 0;
        for (int i = 0; i < stringLength; i++) {
            int input = value & 1;
            value >>= 1;
            inputValue[i] = go[state][input];
            state = next[state][input];
        }

        return new String(inputValue);
    }

    /**
     * Decodes the hex, decrypts it with the key derived from seed, and returns the text in the
     * platform default charset, or null if the cipher gave nothing. A null argument throws
     * NullPointerException, which, like every failure here, clears the cached password before it
     * is rethrown.
     */
    public String decrypt(String seed, String encrypted) throws Exception {
        try {
            String decrypt_result = null;

            byte[] rawKey = getRawKey(seed.getBytes());

            byte[] enc = toByte(encrypted);

            byte[] result = decrypt(rawKey, enc);

            if (result != null) {
                decrypt_result = new String(result);
            }

            return decrypt_result;
        } catch (Exception e) {
            SDKLog.e("decrypt failed, make seed null", TAG);
            // Clearing the cache makes the next getCryptoSeedPassword rebuild the password from
            // the current preference values.
            mCryptoSeedPassword = null;
            throw e;
        }

    }

    /**
     * Returns the uppercase hex of the ciphertext, or null for null cleartext; the key is derived
     * again from the password on every call.
     */
    public String encrypt(String password, String cleartext) throws Exception {
        try {
            String encrypt_result = null;

            byte[] rawKey = getRawKey(password.getBytes());

            if (cleartext != null) {
                byte[] result = encrypt(rawKey, cleartext.getBytes());

                encrypt_result = toHex(result);
            }

            return encrypt_result;
        } catch (Exception e) {
            SDKLog.e("decrypt failed, make seed null", TAG);
            mCryptoSeedPassword = null;
            throw e;
        }
    }

    /**
     * Builds the password from the value CommonPref.init stores. It appends the stored
     * device-based seed when there is one, or else characters 3 to 6 of DeviceUtils.getDeviceId(),
     * and caches the result. With neither available it returns the stored value alone without
     * caching, so the next call tries again.
     */
    public String getCryptoSeedPassword() {
        String cryptoSeedPassword;

        if (TextUtils.isEmpty(mCryptoSeedPassword)) {
            // Neither entry read here is one of CommonPref's encrypted names, so these reads do
            // not call back into this class.
            String pref_device_based_seed = CommonPref
                    .getPrefDeviceBasedSeed();

            if (TextUtils.isEmpty(pref_device_based_seed)) {
                String deviceId = DeviceUtils.getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    cryptoSeedPassword = CommonPref
                            .getString("S1D4S1D", null);
                } else {
                    // The device id must have at least 7 characters or substring throws
                    // StringIndexOutOfBoundsException; "ABC1234XYZ" contributes "1234".
                    cryptoSeedPassword = CommonPref
                            .getString("S1D4S1D", null)
                            + deviceId.substring(3, 7);
                    mCryptoSeedPassword = cryptoSeedPassword;
                }
            } else {
                cryptoSeedPassword = CommonPref.getString("S1D4S1D",
                        null) + pref_device_based_seed;
                mCryptoSeedPassword = cryptoSeedPassword;
            }
        } else {
            cryptoSeedPassword = mCryptoSeedPassword;
        }

        return cryptoSeedPassword;
    }

    /**
     * Reads two hex digits per byte, so "3AFF" gives {58, -1}, since 0xFF narrows to -1. A
     * trailing odd character is ignored, and a non-hex pair throws NumberFormatException.
     */
    public byte[] toByte(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
                    16).byteValue();
        }
        return result;
    }

    /**
     * Null input gives an empty string rather than null.
     */
    private String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

}
