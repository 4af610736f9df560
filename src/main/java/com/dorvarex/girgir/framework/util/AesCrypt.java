/*
 * Encrypts and decrypts UTF-8 text with AES-GCM under a password, and packs everything decryption
 * needs into one Base64 string. encrypt lays out a 16-byte salt, a 12-byte nonce, then the
 * ciphertext with its 128-bit tag. decrypt reads the same layout back and rebuilds the key from
 * the salt through generateKey. Both log and return null on any exception, including a wrong
 * password or altered bytes, which fail the tag check.
 */
package com.dorvarex.girgir.framework.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 */
public final class AesCrypt {

    /**
     * Each byte becomes two uppercase hex digits, high nibble first: 0x3F gives v=63, 63>>>4=3 and
     * 63&0x0F=15, so "3F". Null input gives null and an empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // The mask turns a negative byte such as -1 into 255, so both indexes stay within
            // 0..15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns the UTF-8 encoding of str; if getBytes throws, null input included, it returns a
     * fixed 16-byte array instead.
     */
    public static byte[] toUtf8Bytes(String str) {
        try {
            return str.getBytes("UTF-8");
        } catch (Exception e) {
            byte[] arr = new byte[16];
            for (int i = 0; i < 16; i++) {
                arr[i] = 0;
            }
            return arr;
        }
    }

    /**
     * 加密
     *
     * @param message  原文
     * @param password key
     * @return 密文 或者出错返回null
     */
    public static String encrypt(final String password, final String message) {
        if (message == null) {
            return null;
        }
        try {
            //Generate the key from a random salt (bytes 0-15); bytes 16-27 are a random IV
            final byte[] saltAndIv = new byte[28];
            new SecureRandom().nextBytes(saltAndIv);
            final SecretKeySpec key = generateKey(password, Arrays.copyOf(saltAndIv, 16));
            if (key == null) return null;

            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The nonce is read straight from the shared buffer at offset 16, length 12; 128 is
            // the tag length in bits.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, saltAndIv, 16, 12));

            // doFinal appends the 16-byte tag, so a 5-byte message gives 21 bytes here,
            // 16+12+21=49 bytes in all, and 68 Base64 characters.
            final byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
            //Base64 encode the salt, the IV and the encrypted data
            final byte[] saltIvCipherText = Arrays.copyOf(saltAndIv, saltAndIv.length + cipherText.length);
            System.arraycopy(cipherText, 0, saltIvCipherText, saltAndIv.length, cipherText.length);
            final String encoded = android.util.Base64.encodeToString(saltIvCipherText, android.util.Base64.NO_WRAP);

            return encoded;
        } catch (final Exception e) {
            LogHelper.Logger.errorMessage("AESCrypt", "encrypt Exception" + e);
        }

        return null;
    }

    /**
     * @param base64EncodedCipherText 密文
     * @param password                key
     * @return 原文，或者出错返回null
     */
    public static String decrypt(final String password, final String base64EncodedCipherText) {
        try {
            if (base64EncodedCipherText == null) return null;
            //Base64 decode the salt, the IV and the encrypted data
            final byte[] decodedCipherText = android.util.Base64.decode(base64EncodedCipherText, android.util.Base64.NO_WRAP);
            //Generate the key from the salt
            final SecretKeySpec key = generateKey(password, Arrays.copyOf(decodedCipherText, 16));
            if (key == null) return null;

            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, decodedCipherText, 16, 12));
            // The ciphertext and tag start after the 28-byte header. A tag mismatch throws
            // AEADBadTagException, and the catch below turns it into null.
            final byte[] decryptedBytes = cipher.doFinal(decodedCipherText, 28, decodedCipherText.length - 28);
            final String message = new String(decryptedBytes, "UTF-8");

            return message;
        } catch (final Exception e) {
            LogHelper.Logger.errorMessage("AESCrypt", "decrypt Exception " + e);
        }

        return null;
    }

    /**
     * Key is SHA-256 over the salt and then the UTF-8 password bytes, giving 32 bytes and so an
     * AES-256 key. A null password throws inside the try and yields null.
     */
    public static SecretKeySpec generateKey(final String password, final byte[] salt) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            final byte[] bytes = password.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            final byte[] key = digest.digest();
            final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

            return secretKeySpec;
        } catch (final Exception e) {
            LogHelper.Logger.errorMessage("AESCrypt", "generateKey Exception " + e);
        }

        return null;
    }
}
