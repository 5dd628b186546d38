/*
 * Encrypts and decrypts strings with AES, carries ciphertext as single-line Base64, and computes
 * MD5 hex digests. encrypt turns UTF-8 text into AES/ECB/PKCS5Padding bytes and then
 * Base64-encodes them; decrypt reverses those steps. A value round-trips only under the same key.
 * Both methods catch every exception, log it through handleException and return null instead of
 * throwing.
 */
package com.selrarel.speech_eval_sdk;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {
    private static final String TAG = "EncryptUtils";
    private static final String KEY_ALGORITHM = "AES";
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    private static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;

    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    public static String base64Encode(byte[] encrypted) {
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String content) {
        try {
            byte[] decrypted = base64Decode(content);
            // The UTF-8 bytes of the key are used directly as the AES key, so they must be 16, 24
            // or 32 bytes long. Any other length makes init throw, and the method returns null.
            Key k = new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher c = Cipher.getInstance(CIPHER_ALGORITHM);
            c.init(Cipher.DECRYPT_MODE, k);
            // A wrong key or altered ciphertext usually fails the PKCS5 padding check here, which
            // also ends in null.
            byte[] raw = c.doFinal(decrypted);
            return new String(raw, CHARSET_UTF8);
        } catch (Exception e) {
            handleException("decrypt", e);
            return null;
        }
    }

    public static String encrypt(String key, String content) {
        try {
            Key k = new SecretKeySpec(key.getBytes(CHARSET_UTF8), KEY_ALGORITHM);
            Cipher c = Cipher.getInstance(CIPHER_ALGORITHM);
            c.init(Cipher.ENCRYPT_MODE, k);
            byte[] encrypted = c.doFinal(content.getBytes(CHARSET_UTF8));
            return base64Encode(encrypted);
        } catch (Exception e) {
            handleException("encrypt", e);
            return null;
        }
    }

    private static void handleException(String tag, Exception e) {
        e.printStackTrace();
        Log.e(TAG, tag + "---->" + e.toString());
    }

    /***
     *@Param: [input]
     *@return: java.lang.String
     *@Description: 得到字符串的MD5值
     */
    public static String md5(String input) {
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            //计算后获得字节数组
            byte[] bytes = md.digest(input.getBytes());
            //把数组每一字节换成16进制连成md5字符串
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xFF reads the byte as unsigned, so -1 becomes ff. The loop below
                // pads single digits, turning 0x0a's a into 0a, which gives 32 hex digits in
                // total.
                String hex = Integer.toHexString(b & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return "";
    }
}
