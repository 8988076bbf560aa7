/*
 * Builds an AES/CBC/PKCS5Padding encrypt and decrypt cipher pair from one hex string. The first 32
 * bytes of that string are the 256-bit key and the remaining bytes are the IV. get wraps the
 * private constructor and returns null when the key or IV is rejected. encrypt and decrypt each
 * run a single doFinal call and return null on any failure, logging through FLog. The static hex
 * helpers convert between hex text and byte arrays.
 */
package com.samsung.android.coreapps.chat.model.chat;

import com.samsung.android.coreapps.common.util.FLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static final String TAG = AesCipher.class.getSimpleName();
	static final int AES_128_KEY_BITS = 128;
	static final int AES_256_KEY_BITS = 256;
	static final int ONE_BYTE_BITS = 8;
	protected Cipher ecipher;
	protected Cipher dcipher;
	private String mKey;
	/**
	 * Indexed by a nibble value from 0 to 15.
	 */
	final static byte[] HEX_CHAR_TABLE =  {                                    
		(byte)'0', (byte)'1', (byte)'2', (byte)'3',                            
		(byte)'4', (byte)'5', (byte)'6', (byte)'7',                            
		(byte)'8', (byte)'9', (byte)'a', (byte)'b',                            
		(byte)'c', (byte)'d', (byte)'e', (byte)'f'                             
	};                                                                         

	/**
	 * Maps each byte to two characters, high nibble first. For 0xAB, v is 171, 171 >>> 4 is 10 and
	 * 171 & 0xF is 11, so it picks table entries 10 and 11. The & 0xFF keeps negative bytes from
	 * giving a negative index. An empty array gives an empty string, and the result is null only
	 * if the String constructor throws.
	 */
	public static String getHexString(byte[] raw) {
		byte[] hex = new byte[2 * raw.length];
		int index = 0;

		for (byte b : raw) {
			int v = b & 0xFF;
			hex[index++] = HEX_CHAR_TABLE[v >>> 4];
			hex[index++] = HEX_CHAR_TABLE[v & 0xF];
		}

		String ret = null;
		try {
			ret =  new String(hex, "ASCII");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Returns null when the constructor throws InvalidKeyException or
	 * InvalidAlgorithmParameterException, for instance when the IV is not 16 bytes, so callers
	 * must check for null. Runtime exceptions from a null or too-short key are not caught here.
	 */
	public  static AesCipher get(String key) {
		try {
			return new AesCipher(key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}

		return null;
	}

	private AesCipher(String key) 
			throws InvalidKeyException, InvalidAlgorithmParameterException {

		try {
			// The IV is derived before the key. A 96-character hex key decodes to 48 bytes: 32 for
			// the key and 16 for the IV, the block size CBC needs.
			AlgorithmParameterSpec paramSpec = new IvParameterSpec(getInitializationVector(key, AES_256_KEY_BITS));	
			SecretKeySpec keySpec = new SecretKeySpec(getAESKey(key, AES_256_KEY_BITS), "AES");
			this.mKey = key;			
			// If the transformation is unavailable, the exception is only logged and ecipher or
			// dcipher stays null. Later encrypt or decrypt calls then fail inside their catch
			// blocks and return null.
			ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// Both ciphers share one key and IV. Because doFinal returns a Cipher to its
			// initialised state, every call starts again from this same IV.
			ecipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
			dcipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);

		} catch (NoSuchAlgorithmException e) {
			FLog.e(e, TAG);
		} catch (NoSuchPaddingException e) {
			FLog.e(e, TAG);
		}
	}


	/**
	 * Reads two hex digits per byte. An odd-length string drops its last digit, so abc gives the
	 * single byte 0xab. A pair that is not hex throws NumberFormatException, and null or empty
	 * input returns null.
	 */
	public static byte[] hexToByteArray(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}

		byte[] ba = new byte[hex.length() / 2];
		for (int i = 0; i < ba.length; i++) {
			ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ba;
	}
	/**
	 * Copies the first key_bit / 8 bytes, which is 32 for 256. If the key is null or empty,
	 * arraycopy throws NullPointerException, and if it decodes to fewer bytes, arraycopy throws as
	 * well.
	 */
	public static byte[] getAESKey(String key, int key_bit) {
		byte[] k = hexToByteArray(key);
		int key_length = key_bit/ONE_BYTE_BITS;
		byte[] aesKeyArray = new byte[key_length];
		System.arraycopy(k, 0, aesKeyArray, 0, key_length);
		return aesKeyArray;

	}

	// The bytes after the AES key in the hex key form the IV.
	public static byte[] getInitializationVector(String key, int key_bit) {

		byte[] k = hexToByteArray(key);
		int key_length = key_bit/ONE_BYTE_BITS;
		byte[] iv = null;
		if (k == null) {
			return null;
		} else {
			// The IV is whatever follows the key: 48 decoded bytes give 48 - 32 = 16. Fewer than
			// 32 bytes make the length negative, and the allocation throws
			// NegativeArraySizeException.
			int iv_length = k.length - key_length;
			iv = new byte[iv_length];
			System.arraycopy(k, key_length, iv, 0, iv_length);
		}

		return iv;

	}

	/**
	 * Encrypts the whole buffer in one call. Any exception, including one from a null cipher or
	 * null input, is logged and yields null.
	 */
	public byte[] encrypt(byte[] plain) {
		byte[] encrypted = null;
		try {
			encrypted = ecipher.doFinal(plain);

		} catch (Exception e) {
			FLog.e(e, TAG);
		}

		return encrypted;
	}

	/**
	 * Returns null on any failure. Exceptions other than a padding failure are logged without the
	 * byte dump.
	 */
	public byte[] decrypt(byte[] encoded) {

		byte[] decoded = null;
		try {
			decoded = dcipher.doFinal(encoded);


		} catch (BadPaddingException e) {

			// On a padding failure, logs the input and the cipher's IV as bracketed two-digit hex
			// bytes before returning null.
			String encodedS = "";

			for (int i = 0; i < encoded.length; i++) {
				encodedS += String.format("[%02X]", encoded[i]);
			}

			byte[] IV = dcipher.getIV();
			String IVS = "";

			for (int i = 0; i < IV.length; i++) {
				IVS += String.format("[%02X]", IV[i]);
			}

			FLog.i( " decrypt FAIL encodedS : " + encodedS , TAG );
			FLog.i( " decrypt FAIL IV : " + IVS, TAG );
			FLog.e(e, TAG);


		} catch (Exception e) {
			FLog.e(e, TAG);

		}

		return decoded;
	}

}
