/*
 * Runs data through AES in CBC mode with PKCS5 padding, using the UTF-8 bytes of the key and IV
 * strings. decrypt adds Base64 decoding before the cipher step and UTF-8 decoding after it.
 */
package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and IV given as text.
 */
public class CipherUtil {

    /**
     * Decrypts Base64 text into UTF-8 text.
     */
    public static String decrypt(String data, String key, String iv) throws GeneralSecurityException {
        byte[] plain = crypt(Cipher.DECRYPT_MODE, Base64.decode(data, Base64.DEFAULT), key, iv);
        return new String(plain, StandardCharsets.UTF_8);
    }

    static byte[] crypt(int mode, byte[] data, String key, String iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key text must encode to 16, 24 or 32 bytes and the IV to exactly 16, or init throws;
        // a 16-character ASCII IV, for example, gives 16 bytes.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}
