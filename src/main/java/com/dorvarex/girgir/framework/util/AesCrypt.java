package com.dorvarex.girgir.framework.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密
 */
public final class AesCrypt {

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) return null;
        final char[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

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
            //Generate the key
            final SecretKeySpec key = generateKey(password);
            if (key == null) return null;

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(toUtf8Bytes("spEncryptDecrypt")));

            final byte[] cipherText = cipher.doFinal(message.getBytes("UTF-8"));
            //Base64 encode the encrypted data
            final String encoded = android.util.Base64.encodeToString(cipherText, android.util.Base64.NO_WRAP);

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
            //Generate the key
            final SecretKeySpec key = generateKey(password);
            if (key == null) return null;
            //Base64 decode the encrypted data
            final byte[] decodedCipherText = android.util.Base64.decode(base64EncodedCipherText, android.util.Base64.NO_WRAP);

            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(toUtf8Bytes("spEncryptDecrypt")));
            final byte[] decryptedBytes = cipher.doFinal(decodedCipherText);
            final String message = new String(decryptedBytes, "UTF-8");

            return message;
        } catch (final Exception e) {
            LogHelper.Logger.errorMessage("AESCrypt", "decrypt Exception " + e);
        }

        return null;
    }

    public static SecretKeySpec generateKey(final String password) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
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
