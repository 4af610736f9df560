/*
 * Wraps java.security and javax.crypto for RSA. It signs with a base64 PKCS#8 private key and
 * encrypts with a base64 X.509 public key, returning base64 or upper-case hex text. Encryption
 * splits the input into 117-byte blocks so that data longer than one block can pass through the
 * cipher.
 */
package auth.config;

import android.util.Base64;

import cc.quicklogin.sdk.sign.SignAlgorithm;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCrypto {
    
    public static String signBase64(String data, String privateKey, SignAlgorithm algorithm) throws Exception {
        // getBytes uses the platform default charset, so the signer and the verifier must agree on
        // it. NO_WRAP keeps the base64 on one line.
        byte[] sign = sign(data.getBytes(), privateKey, algorithm);
        return Base64.encodeToString(sign, Base64.NO_WRAP);
    }

    public static byte[] sign(byte[] data, String privateKeyStr, SignAlgorithm algorithm) throws Exception {
        PrivateKey privateKey = parsePrivateKey(privateKeyStr);
        // The JCA algorithm name comes from SignAlgorithm. An unsupported name throws
        // NoSuchAlgorithmException.
        Signature signature = Signature.getInstance(algorithm.getAlgorithm());
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /**
     * 二进制转字符串
     */
    public static String toHex(byte[] buf) {
        String hs = "";

        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns the signed byte into 0–255, and single digits get a leading
            // zero. Example: byte -1 gives "ff" and 10 gives "0a". An empty array gives "".
            String stmp = Integer.toHexString(buf[i] & 0XFF);

            hs = hs + (stmp.length() == 1 ? ("0" + stmp) : stmp);
        }

        return hs.toUpperCase();
    }

    public static String encryptToHex(String data, String publicKey, String transformation) throws Exception {
        byte[] encryptByte = encrypt(data.getBytes(), publicKey, transformation);
        return toHex(encryptByte);
    }

    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        // The regex \n strips newline characters from the key text before base64 decoding.
        publicKey = publicKey.replaceAll("\\n", "");
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        byte[] buffer = Base64.decode(publicKey.getBytes(), Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        return keyFactory.generatePublic(keySpec);
    }

    public static PrivateKey parsePrivateKey(String privateKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Newlines are not removed here, unlike in parsePublicKey.
        byte[] buffer = Base64.decode(privateKey.getBytes(), Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(buffer);
        return keyFactory.generatePrivate(keySpec);
    }

    public static byte[] encrypt(byte[] data, String publicKey, String transformation) throws Exception {
        PublicKey pubKey = parsePublicKey(publicKey);
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        //分段加密
        int inputLen = data.length;
        //最大加密大小
        int MAX_ENCRYPT_BLOCK = 117;
        // 117 equals 128 − 11, the PKCS#1 v1.5 padding limit for a 1024-bit (128-byte) modulus.
        int offset = 0;
        byte[] cache;
        int i = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each block is encrypted on its own and the outputs are concatenated. Example: 300 input
        // bytes give blocks of 117, 117 and 66 bytes. With a 1024-bit key each block yields 128
        // bytes, 384 in all. Empty input skips the loop and returns an empty array.
        while (inputLen - offset > 0) {
            if (inputLen - offset > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offset, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offset, inputLen - offset);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the block count, so after i blocks it is always i ×
            // 117.
            offset = i * MAX_ENCRYPT_BLOCK;
        }
        data = out.toByteArray();
        out.close();
        return data;
    }
}
