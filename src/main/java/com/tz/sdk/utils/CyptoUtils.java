/*
 * Encrypts and decrypts saved password strings with AES in ECB mode with PKCS5 padding under the
 * fixed KEY. Ciphertext is carried as unwrapped Base64, and each call builds a new Cipher.
 */
package com.tz.sdk.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的密码的加解密：AES(固定密钥)，输出 Base64
 */
public class CyptoUtils {
	/**
	 * 16 bytes, which selects AES-128.
	 */
	private static final byte[] KEY = "tz.sdk.save.key!".getBytes();

	public static String encrypt(String text) {
		try {
			// Any exception returns null, e.g. a null text. decrypt likewise yields null for bad
			// Base64 or bad padding.
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 解不开时返回 null */
	public static String decrypt(String text) {
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
