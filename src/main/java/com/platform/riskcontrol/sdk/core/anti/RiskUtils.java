/*
 * Static helpers used by the request classes: AES-CBC decryption of a byte array, a byte-to-char
 * string conversion, right padding, a lazily created shared executor and a native method.
 * getExecutor holds the only shared state. Once the pool exists, every call returns that same
 * pool, and BaseAntiRequest queues all its sends on it.
 */
package com.platform.riskcontrol.sdk.core.anti;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RiskUtils {

    public static String implName = "RiskImpl";
    /**
     * Volatile, so the double-checked creation in getExecutor shows other threads a fully built
     * pool.
     */
    public static volatile Executor executor;

    /**
     * Uses the "AES/CBC/PKCS5Padding" transformation with an IV of zero bytes, one cipher block
     * long (16 bytes for AES). Cipher errors propagate to the caller.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] sSrc) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // doFinal strips the PKCS5 padding, so the result is 1 to 16 bytes shorter than sSrc,
        // whose length must be a multiple of 16.
        byte[] original = cipher.doFinal(sSrc);
        return original;
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is widened with sign extension, not decoded as text: 0x41 gives 'A', while
            // a byte of -1 gives the char 0xFFFF.
            stringBuffer.append((char) bytes[i]);
        }
        return stringBuffer.toString();
    }

    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (RiskUtils.class) {
                if (executor == null) {
                    // The queue is unbounded, so it never fills and the pool never starts a thread
                    // beyond its one core thread. Queued tasks therefore run one at a time.
                    executor = new ThreadPoolExecutor(1, 2,
                            5, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>());
                }
            }
        }
        return executor;
    }

    public static String padRight(String src, int len, String ch) {
        int diff = len - src.length();
        if (diff <= 0) {
            return src;
        }
        while (src.length() < len) {
            src = src + ch;
        }
        return src;
    }

    public static native String obtainPcid(Context context, boolean flag);
}
