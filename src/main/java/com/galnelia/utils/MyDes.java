/*
 * Encrypts and decrypts text with DES in ECB mode without cipher padding, carrying the ciphertext
 * as Base64. Text is converted with GB2312, and encrypt pads it with NUL characters from
 * getZeroPadding up to a multiple of 8 bytes, which the no-padding cipher requires. decrypt
 * reverses the steps and strips the NULs. Both return an empty string for a null argument or for a
 * key whose trimmed length is not 8, and pass cipher errors to the caller.
 */
package com.galnelia.utils;

import android.annotation.SuppressLint;

import it.sauronsoftware.base64.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class MyDes {
	
    private static final String CIPHER_RULE = "DES/ECB/NoPadding";
    private static final String CHAR_SET = "GB2312";
    
    /**
     * 密钥有8个长度限制
     * @throws Exception 
     */
    @SuppressLint("TrulyRandom")
	public static String encrypt(String plainData, String keyData) throws Exception {
        String cipherText = "";
        // 数据或密钥不能为空
        if(plainData != null && keyData != null) {
            // 密钥长度必须为8
            if(keyData.trim().length() != DESKeySpec.DES_KEY_LEN) {
            	cipherText = "";
            } else {
            	try {
        			// The length test counts trimmed characters, but the key bytes come from the
        			// untrimmed UTF-8 string, and DESKeySpec uses their first 8 bytes.
        			DESKeySpec desSpecKey 			= new DESKeySpec(keyData.getBytes("UTF-8"));
        			SecretKeyFactory keyFactory 	= SecretKeyFactory.getInstance("DES");
        			SecretKey secretKey 			= keyFactory.generateSecret(desSpecKey);
        			Cipher cipher 					= Cipher.getInstance(CIPHER_RULE);
        			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        			// Padding is measured in GB2312 bytes and each NUL adds one byte, so 13 bytes
        			// get 3 NULs for 16 in total.
        			byte[] cipherDatas = Base64.encode(cipher.doFinal((plainData + MyDes.getZeroPadding(plainData.getBytes(CHAR_SET).length)).getBytes(CHAR_SET)));
        			cipherText = (cipherDatas != null) ? new String(cipherDatas) : "";
        		} catch (Throwable e) {
        			throw e;
        		}
            }
        } else {
        	cipherText = "";
        }
        
        return cipherText;
    }
    
    public static String decrypt(String cipherText, String keyData) throws Exception {
        String plainData = "";
        if(cipherText != null && keyData != null) {
            // 密钥长度必须为8
            if(keyData.trim().length() != DESKeySpec.DES_KEY_LEN) {
            	plainData = "";
            } else {
            	try {
	        		DESKeySpec desSpecKey 			= new DESKeySpec(keyData.getBytes("UTF-8"));
	        		SecretKeyFactory keyFactory 	= SecretKeyFactory.getInstance("DES");
	    			SecretKey secretKey 			= keyFactory.generateSecret(desSpecKey);
	    			Cipher cipher 					= Cipher.getInstance(CIPHER_RULE);
	    			cipher.init(Cipher.DECRYPT_MODE, secretKey);
	    			// The Base64 text decodes to raw ciphertext, whose length must be a multiple
	    			// of 8 or doFinal throws.
	    			byte[] decryptedDatas = cipher.doFinal(Base64.decode(cipherText.getBytes(CHAR_SET)));
	    			plainData = (decryptedDatas != null) ? new String(decryptedDatas, CHAR_SET) : "";
            	} catch (Throwable e) {
            		throw e;
            	}
            }
        }
        
        // Removes every NUL, so NUL characters that were part of the original text are lost as
        // well.
        return plainData.replace("\0", "");
    }
    
    private static String getZeroPadding(int dataLen) {
    	String zeroPadding = "";
    	
    	StringBuffer zeroString = new StringBuffer();
    	// 除8取余数
    	int remainder = dataLen % 8;
    	// 余数等于0则不需要补零
    	if(remainder > 0) {
    		// A remainder of 5 gives 8-5=3 NULs. A length already divisible by 8, including 0,
    		// gets none.
    		for(int i = 0, zeroNum = 8 - remainder; i < zeroNum; i++) {
    			zeroString.append('\0');
    		}
    		zeroPadding = zeroString.toString();
    	}
    	
    	return zeroPadding;
    }

}
