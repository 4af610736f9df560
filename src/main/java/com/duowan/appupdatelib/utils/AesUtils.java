/*
 * Encrypts strings with AES under a fixed built-in key and returns the ciphertext as uppercase
 * hexadecimal.
 */
package com.duowan.appupdatelib.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {

    public static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Throws on construction, so the class is used only through its static methods.
     */
    public AesUtils() {
        throw new IllegalStateException("AesUtils class");
    }


    /**
     * Each byte yields two chars, high nibble first: 0x3F becomes "3F", and a negative byte such
     * as 0xA0 becomes "A0" because the masks drop the sign bits.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] buf = new char[2 * bytes.length];
        int index = 0;
        for (byte b : bytes) {
            buf[index++] = HEX_DIGITS[(b & 0xf0) >>> 4];
            buf[index++] = HEX_DIGITS[b & 0x0f];
        }
        return new String(buf);
    }

    public static byte[] encrypt(String content, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The password's bytes are used directly as the key, so init throws unless there are 16,
        // 24 or 32 of them.
        SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
    }


    public static String encryptToHex(String content) throws Exception {

        byte[] encrypt = encrypt(content, "AES_KEY_16_BYTES");

        return bytesToHex(encrypt);
    }

}
