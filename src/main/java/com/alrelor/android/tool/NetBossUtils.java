package com.alrelor.android.tool;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encodes the settings files' and server fields' text: DES (ECB, PKCS5 padding) with the key's
 * bytes padded or cut to 8, written as upper-case hex.
 */
public class NetBossUtils {

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// Keys are cut to 8 bytes or zero-padded to 8, so keys that agree in their first 8 bytes
		// encode alike.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 8), "DES"));
		return cipher;
	}

	public static String ehasmapt(String text, String key) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"))) {
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Any failure, including a null text or key, returns null instead of throwing.
			return null;
		}
	}

	/**
	 * The text that ehasmapt encoded with this key, or null for what it can't decode.
	 */
	public static String hashmapt(String hex, String key) {
		try {
			// An odd-length string drops its last digit. Non-hex digits or bad padding end in
			// null.
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
