/*
 * Encrypts and decrypts text for the chat-room protocol. Both public methods build a fresh cipher
 * through cipher(mode), so no cipher state is shared between calls. Both print the stack trace of
 * any failure and swallow it. Encrypted output is one unwrapped Base64 line.
 */
package com.easemob.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The chat-room protocol's encoding: AES (ECB, PKCS5 padding) with the fixed key below, carried as
 * Base64 text. A text that cannot be decrypted gives "".
 */
public class BaseAESOperrator {
	private static final String KEY = "PeltetecFaceMone";

	/** 加密 */
	public static String setAESOperator(String text) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 解密 */
	public static String getAESOperator(String text) {
		try {
			// Base64.DEFAULT also accepts the line breaks that NO_WRAP leaves out, so wrapped
			// input still decodes.
			byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.DEFAULT));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
