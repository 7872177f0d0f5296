/*
 * encrypt and decrypt share one key derivation. Each call hashes the key string, builds a fresh
 * Cipher and processes the whole input in one doFinal. Output from encrypt decrypts back to the
 * text only under the same key string.
 */
package com.talvovik.netutils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a key made from the SHA-256 of the key string and a zero IV; the
 * cipher text travels as Base64 without line breaks.
 */
public class AESCrypt {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Shared by both directions and not carried with the cipher text, so decrypt must use this
     * same array.
     */
    private static final byte[] IV = new byte[16];

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(IV));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String base64) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(IV));
        // Malformed Base64 throws IllegalArgumentException from decode, not
        // GeneralSecurityException. A wrong key usually fails the padding check and throws
        // BadPaddingException.
        byte[] decrypted = cipher.doFinal(Base64.decode(base64, Base64.NO_WRAP));
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyOf(String key) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // SHA-256 always yields 32 bytes, so any key string, however short, gives a 256-bit AES
        // key.
        byte[] hash = digest.digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
