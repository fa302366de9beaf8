package com.braroria.utils;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加解密算法
 */
public class MyDES {
	private static final String CHAR_SET = "UTF-8";
	private static final String CIPHER_RULE = "DES/ECB/NoPadding";

	/**
	 * 加密
	 * 
	 * @param source
	 *            要加密的原文
	 * @param scrkey
	 *            加密的密钥
	 * @return String 加密后的密文
	 */
	public static String encrypt(String source, String scrkey) {
		String dest = "";
		if (source == null || scrkey == null || scrkey.trim().length() != DESKeySpec.DES_KEY_LEN) {
			return dest;
		}
		try {
			DESKeySpec dks = new DESKeySpec(scrkey.getBytes(CHAR_SET));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cs = Cipher.getInstance(CIPHER_RULE);
			cs.init(Cipher.ENCRYPT_MODE, key);
			source += getZeroPadding(source.getBytes("GB2312").length);
			byte[] crypt = Base64.encode(cs.doFinal(source.getBytes("GB2312")));
			if (crypt != null) {
				dest = new String(crypt);
			}
		} catch (InvalidKeyException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (InvalidKeySpecException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (NoSuchPaddingException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (IllegalBlockSizeException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (BadPaddingException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (RuntimeException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (UnsupportedEncodingException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		}
		return dest;
	}

	/**
	 * 解密
	 * 
	 * @param source
	 *            要解密的密文
	 * @param scrkey
	 *            解密的密钥
	 * @return String 解密后的原文
	 */
	public static String decrypt(String source, String scrkey) {
		String dest = "";
		if (source == null || scrkey == null || scrkey.trim().length() != DESKeySpec.DES_KEY_LEN) {
			return dest;
		}
		try {
			DESKeySpec dks = new DESKeySpec(scrkey.getBytes(CHAR_SET));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key = keyFactory.generateSecret(dks);
			Cipher cs = Cipher.getInstance(CIPHER_RULE);
			cs.init(Cipher.DECRYPT_MODE, key);
			byte[] crypt = cs.doFinal(Base64.decode(source.getBytes("GB2312")));
			if (crypt != null) {
				dest = new String(crypt, "GB2312");
			}
			dest = dest.replace("\u0000", "");
		} catch (InvalidKeyException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (NoSuchAlgorithmException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (InvalidKeySpecException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (NoSuchPaddingException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (IllegalBlockSizeException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (BadPaddingException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (RuntimeException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		} catch (UnsupportedEncodingException ex) {
			MyLog.e("MyDES->encrypt()" + ex.getMessage());
		}
		return dest;
	}

	/**
	 * return zero String for filling length to be an 8 multiple
	 * 
	 * @param str_len
	 *            The length which is going to be filled to be an 8 multiple
	 * @return string
	 */
	private static String getZeroPadding(int str_len) {
		String zpad = "";
		StringBuffer z = new StringBuffer();
		int n = str_len % 8;
		if (n > 0) {
			n = 8 - n;
			for (int i = 0; i < n; i++) {
				z.append("\u0000");
			}
			zpad = z.toString();
		}
		return zpad;
	}
}
