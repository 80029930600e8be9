package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;

/**
 * Protects the params sent to the remote config server. The results go into a query string
 * unescaped, so they use URL-safe Base64 or hex.
 */
public class ParamCrypto {
    private static final String KEY = "REPLACE_WITH_KEY";
    private static final String IV = "0000000000000000";
    /**
     * No padding or line breaks, and '-' and '_' in place of '+' and '/', so the text needs no URL
     * escaping.
     */
    private static final int URL_SAFE_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    /**
     * AES/CBC/PKCS5Padding of the UTF-8 text, as URL-safe Base64.
     */
    public static String encrypt(String text) {
        try {
            byte[] data = CipherUtil.crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), KEY, IV);
            return Base64.encodeToString(data, URL_SAFE_FLAGS);
        } catch (GeneralSecurityException e) {
            // The platform must supply AES/CBC, so a failure here is turned into an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SHA-256 digest of the UTF-8 text, in lower-case hex.
     */
    public static String sign(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two digits per byte, e.g. byte 0x0a becomes "0a", so the result is always 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This only encodes; the text is not encrypted.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), URL_SAFE_FLAGS);
    }
}
