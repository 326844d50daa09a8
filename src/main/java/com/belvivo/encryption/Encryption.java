package com.belvivo.encryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Any failure, such as bad Base64 or padding that does not check out after decrypting, becomes an
 * IllegalArgumentException that keeps the cause.
 */
public class Encryption {
    /**
     * Decrypts Base64 text with AES, whose 128-bit key is the first 16 bytes of the SHA-256 of key;
     * the result is read as UTF-8.
     */
    public static String Decrypt64(String key, String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
            // Whitespace around the Base64 text is dropped before decoding.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not decrypt the value: " + e.getMessage(), e);
        }
    }
}
