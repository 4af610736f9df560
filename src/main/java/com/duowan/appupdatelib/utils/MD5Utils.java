/*
 * Computes MD5 digests of byte arrays, strings and files and renders them as lowercase hex. md5
 * and md5File obtain a MessageDigest, feed it the input, and pass the digest to bytesToHex, which
 * delegates to bytesToHexRange. Null input, a missing file or an unavailable algorithm yields null
 * rather than an exception.
 */
package com.duowan.appupdatelib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.logs.LoggerProxy;

public class MD5Utils {

    public MD5Utils() {
        throw new IllegalStateException("MD5Utils class");
    }

    /**
     * Returns null for null input, or when the digest cannot be created or fails; errors are
     * logged, not thrown.
     */
    public static String md5(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            LoggerProxy.INSTANCE.e("MD5Utils", "get message digest failed! ", exception);
        }

        String md5Str = null;
        if (md5 != null) {
            try {
                md5.update(bytes);
                md5Str = bytesToHex(md5.digest());
            } catch (Throwable e) {
                LoggerProxy.INSTANCE.e("MD5Utils", e);
            }
        }
        return md5Str;
    }

    /**
     * file -> md5
     */
    public static String md5File(File file) throws IOException {
        if (file == null || !file.exists()) {
            return null;
        }

        // The stream is opened before the digest lookup, so both branches below close it
        // explicitly.
        FileInputStream inputStream = new FileInputStream(file);
        String md5Str = null;

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException exception) {
            LoggerProxy.INSTANCE.e("MD5Utils", "get message digest failed! ", exception);
        }

        if (md5 != null) {
            try {
                // Reads in 1024-byte chunks so the file is never loaded whole; a 2500-byte file
                // updates with 1024, 1024, then 452 bytes.
                byte[] buf = new byte[1024];
                int len;
                while ((len = inputStream.read(buf)) != -1) {
                    md5.update(buf, 0, len);
                }
                md5Str = bytesToHex(md5.digest());
            } catch (IllegalArgumentException e) {
                LoggerProxy.INSTANCE.e("MD5Utils", e);
            } finally {
                inputStream.close();
            }
        } else {
            inputStream.close();
        }

        return md5Str;
    }

    /**
     * Returns null for a null array or a negative offset or range; a range of 0 gives an empty
     * string.
     */
    public static String bytesToHexRange(byte[] bytes, int offset, int range) {
        if (bytes == null || offset < 0 || range < 0) {
            return null;
        }

        StringBuilder hex = new StringBuilder(range * 2);
        for (int i = offset, end = offset + range; i < end; i++) {
            // Masking with 0xff gives 0 to 255, and single digits get a leading zero: byte 0x0A
            // prints as "0a", and byte -1 prints as "ff".
            String hexString = Integer.toHexString(bytes[i] & 0xff);
            if (hexString.length() == 1) {
                hex.append('0').append(hexString);
            } else {
                hex.append(hexString);
            }
        }
        return hex.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        return bytesToHexRange(bytes, 0, bytes.length);
    }

    public static String md5String(String s) {
        if (s == null) {
            return null;
        }
        // Converts the string with the platform default charset before hashing.
        return md5(s.getBytes());
    }

}
