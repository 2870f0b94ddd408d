/*
 * Turns a hex string from the backend into decrypted bytes. decrypt trims and checks the text, and
 * hexToBytes converts it at two digits per byte. A new AES/CBC cipher then decrypts the bytes and
 * strips the padding. Every failure, from empty input to bad digits or bad padding, reaches the
 * caller as an exception.
 */
package com.jalretra.uci.android.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the data files the backend sends (trouble-cause and sync files).
 * <p>
 * Protocol: the file text is the hexadecimal form (either case, surrounding white space ignored)
 * of AES-128 in CBC mode with PKCS#5 padding, under the key and IV below, over the UTF-8 text of
 * the file: SQL statements joined by "||". The padding is removed, so the decrypted bytes are the
 * exact text.
 */
public class ApiCrypter {

	private static final String TAG = "ApiCrypter";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final byte[] KEY = "q7Rv2LxW9tBn4KcZ".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] IV = "h3Fs8NpD1mYe6GuA".getBytes(StandardCharsets.US_ASCII);

	public byte[] decrypt(String code) throws Exception {
		if (code == null || code.trim().length() == 0) {
			throw new Exception("Empty string");
		}
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
		// doFinal throws IllegalBlockSizeException when the byte count is not a multiple of 16,
		// and BadPaddingException when the padding check fails.
		return cipher.doFinal(hexToBytes(code.trim()));
	}

	private static byte[] hexToBytes(String hex) throws Exception {
		if (hex.length() % 2 != 0) {
			throw new Exception("Odd number of hex digits");
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for any character that is not a hex digit; both letter
			// cases are accepted.
			if (high < 0 || low < 0) {
				throw new Exception("Not a hex digit at " + (2 * i));
			}
			// Example: "aF" gives high 10 and low 15, so (10 << 4) | 15 = 175, stored as the byte
			// -81.
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
