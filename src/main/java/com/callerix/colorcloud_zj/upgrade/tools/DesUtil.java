/*
 * Turns text into DES ciphertext as single-line Base64 and back, with the fixed key and a new
 * Cipher built for every call. A round trip works only because both directions share the key,
 * mode, padding and UTF-8.
 */
package com.callerix.colorcloud_zj.upgrade.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 保存登录信息用的 DES 加解密，密文为 Base64 文本
 */
public class DesUtil {
	private static final String KEY = "Rd#Key08";
	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";
	private static final String CHARSET = "UTF-8";

	public static String encrypt(String data) throws Exception {
		byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(CHARSET));
		// NO_WRAP keeps the text on one line, so it can be stored as a single value.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String decrypt(String data) throws Exception {
		if (data == null) {
			return null;
		}
		// DEFAULT decoding also accepts line breaks, so wrapped and single-line text both decode.
		byte[] bytes = Base64.decode(data, Base64.DEFAULT);
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(bytes), CHARSET);
	}

	/**
	 * A new Cipher per call, so no Cipher state is shared between calls or threads.
	 */
	private static Cipher cipher(int mode) throws Exception {
		DESKeySpec spec = new DESKeySpec(KEY.getBytes(CHARSET));
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return cipher;
	}
}
