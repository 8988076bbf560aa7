/*
 * Encrypts and decrypts bytes with AES/CBC/PKCS5Padding, taking both key and IV from one hex
 * string. get() decodes that string, uses the first 32 bytes as the 256-bit key and the bytes
 * after them as the IV, and then sets up one encrypt cipher and one decrypt cipher that later
 * calls reuse. For example, a 96-character hex string decodes to 48 bytes, which gives a 32-byte
 * key and a 16-byte IV.
 */
package com.samsung.android.sdk.ssf.message.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static final String TAG = AesCipher.class.getSimpleName();

	/**
	 * Indexed by a 4-bit value from 0 to 15 to give its lowercase hex digit.
	 */
	static final byte[] HEX_CHAR_TABLE = { (byte) '0', (byte) '1', (byte) '2', (byte) '3', (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f' };
	static final int ONE_BYTE_BITS = 8;
	static final int AES_128_KEY_BITS = 128;
	static final int AES_256_KEY_BITS = 256;
	protected Cipher ecipher;
	protected Cipher dcipher;

	private AesCipher(String password) throws InvalidKeyException, InvalidAlgorithmParameterException {
		try {
			AlgorithmParameterSpec aps = new IvParameterSpec(getInitializationVector(password, AES_256_KEY_BITS));
			SecretKeySpec sks = new SecretKeySpec(getAESKey(password, AES_256_KEY_BITS), "AES");

			ecipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			dcipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			ecipher.init(Cipher.ENCRYPT_MODE, sks, aps);
			dcipher.init(Cipher.DECRYPT_MODE, sks, aps);

		} catch (NoSuchAlgorithmException e) {
			MessageLog.e(e, TAG);
		} catch (NoSuchPaddingException e) {
			MessageLog.e(e, TAG);
		}
	}

	/**
	 * Emits two characters per byte, high nibble first, so 0xA5 becomes "a5" and an empty array
	 * gives an empty string.
	 */
	public static String getHexString(byte[] raw) {
		int cnt = 0;
		byte[] hex = new byte[2 * raw.length];
		for (byte b : raw) {
			// Masking to 0–255 stops negative bytes from sign-extending, which would push v >>> 4
			// past the end of the table.
			int v = b & 0xFF;
			hex[cnt++] = HEX_CHAR_TABLE[v >>> 4];
			hex[cnt++] = HEX_CHAR_TABLE[v & 0xF];
		}
		String sResult;
		try {
			sResult = new String(hex, "ASCII");
		} catch (Exception e) {
			e.printStackTrace();
			sResult = null;
		}
		return sResult;
	}

	/**
	 * Returns null when cipher init rejects the key or IV, so callers must check the result before
	 * use.
	 */
	public static AesCipher get(String key) {
		AesCipher cipher = null;

		try {
			cipher = new AesCipher(key);
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}

		return cipher;
	}

	public static byte[] hexToByteArray(String s) {
		byte[] ba;

		if (s == null || s.length() == 0) {
			ba = null;

		} else {
			// An odd-length input drops its last character; "0aff" yields {0x0a, (byte) 0xff}, and
			// a non-hex pair throws NumberFormatException.
			ba = new byte[s.length() / 2];

			for (int i = 0; i < ba.length; i++) {
				ba[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			}
		}
		return ba;
	}

	public static byte[] getAESKey(String hexKey, int keyBits) {
		byte[] keyFromServer = hexToByteArray(hexKey);

		// For 256 bits this copies the first 32 decoded bytes; if fewer bytes are decoded,
		// arraycopy throws.
		byte[] key = new byte[keyBits / ONE_BYTE_BITS];
		System.arraycopy(keyFromServer, 0, key, 0, key.length);

		return key;
	}

	public static byte[] getInitializationVector(String hexKey, int keyBits) {
		byte[] keyFromServer = hexToByteArray(hexKey);
		byte[] initializationVector;

		if (keyFromServer == null) {
			initializationVector = null;
		} else {
			// The IV is whatever follows the key bytes, for example 48 - 32 = 16 bytes.
			initializationVector = new byte[keyFromServer.length - keyBits / ONE_BYTE_BITS];

			System.arraycopy(keyFromServer, keyBits / ONE_BYTE_BITS, initializationVector, 0, initializationVector.length);
		}

		return initializationVector;
	}

	/**
	 * doFinal returns the cipher to its initialized state, so one instance can encrypt again with
	 * the same key and IV; any failure is logged and yields null.
	 */
	public byte[] encrypt(byte[] messageBytes) {
		byte[] encryptBytes = null;

		try {
			encryptBytes = ecipher.doFinal(messageBytes);
		} catch (Exception e) {
			MessageLog.e(e, TAG);
		}

		return encryptBytes;
	}

	public byte[] decrypt(byte[] encryptBytes) {
		byte[] decryptBytes = null;

		try {
			decryptBytes = dcipher.doFinal(encryptBytes);
		} catch (Exception e) {
			MessageLog.e(e, TAG);
		}

		return decryptBytes;
	}
}
