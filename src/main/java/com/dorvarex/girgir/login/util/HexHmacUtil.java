/*
 * Computes HMAC-SHA1 over a string with a string key, and renders bytes as lowercase hex. toHex
 * turns the 20-byte MAC into 40 characters.
 */
package com.dorvarex.girgir.login.util;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HexHmacUtil {

    public static String toHex(byte[] bytes) {
        char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] str = new char[bytes.length * 2];
        int k = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // b >>> 4 widens the signed byte to int first, so & 0xf is needed to drop the sign
            // bits. For example, byte 0xA3 (-93) gives 'a' and then '3'.
            str[k++] = hexDigits[b >>> 4 & 0xf];
            str[k++] = hexDigits[b & 0xf];
        }
        return new String(str);
    }

    public static byte[] hmacSha1(String value, String security) {
        try {
            // getBytes here and on value uses the platform default charset, so the result depends
            // on it for non-ASCII text.
            byte[] keyBytes = security.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            return mac.doFinal(value.getBytes());
        } catch (Exception e) {
            // Any failure, such as a missing algorithm, is rethrown as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
