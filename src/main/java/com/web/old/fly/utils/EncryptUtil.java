/*
 * Encrypts and decrypts text with AES using a plain string key, and with RSA using a PEM public
 * key. Ciphertext travels as Base64 text. The string-key methods turn the key into UTF-8 bytes and
 * build a fresh AES cipher on every call. They either Base64-encode the output or Base64-decode
 * the input first. The static encryptKey is shared state: the one-argument encrypt and decrypt
 * read it, so setEncryptKey must run before them. No method throws: a null key is logged, and any
 * other failure is printed and ends in a null result.
 */
package com.web.old.fly.utils;

import android.util.Base64;

import com.syvinix.http.okgoclient.utils.Base64Utils;
import com.syvinix.utils.ContextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.jetbrains.annotations.Nullable;

public class EncryptUtil {
    private static final String KEY_ALGORITHM = "AES";
    /**
     * Both directions use this same transformation, so text encrypted with any other mode or
     * padding will not decrypt here and the call returns null.
     */
    private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/PKCS7Padding";
    private static final String CODE = "utf-8";
    /**
     * Stays null until setEncryptKey runs; the one-argument encrypt and decrypt then log and
     * return null.
     */
    public static String encryptKey;

    public static String getEncryptKey() {
        return encryptKey;
    }

    public static void setEncryptKey(String encryptKey) {
        EncryptUtil.encryptKey = encryptKey;
    }

    @Nullable
    public static String encrypt(String content, String key) {
        String result;
        try {
            // encrypt2bytes returns null instead of throwing, for a null key or a failing cipher.
            // Any exception raised while encoding is caught below and also becomes null.
            result = Base64Utils.encode(encrypt2bytes(content, key));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
            return result;
        }
    }

    public static String decrypt(String needDecryptContent, String key) {
        String str = null;
        if (key == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        } else {
            try {
                byte[] decryptedContent = Base64Utils.decode(needDecryptContent);
                // The key's UTF-8 bytes are used directly as the AES key, so the key must encode
                // to exactly 16, 24 or 32 bytes. Any other length makes cipher.init throw, and the
                // catch turns that into a null result. Example: a 16-character ASCII key gives
                // AES-128.
                byte[] rawKey = key.getBytes(CODE);
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, KEY_ALGORITHM);
                Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                // A wrong key or damaged input makes doFinal throw, and str stays null.
                byte[] decryptedBytes = cipher.doFinal(decryptedContent);
                String decryptedText = new String(decryptedBytes, CODE);
                str = decryptedText;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }
    }

    public static String decryptWithPubKey(String needDecryptContent, String publicKey) {
        String str = null;
        if (publicKey == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        } else {
            try {
                byte[] decryptedContent = Base64Utils.decode(needDecryptContent);
                // Removes the PEM header, footer and newlines so only the Base64 body is left.
                // Once decoded, that body must be X.509 SubjectPublicKeyInfo bytes for
                // X509EncodedKeySpec to accept it.
                publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "");
                publicKey = publicKey.replace("\n", "");
                publicKey = publicKey.replace("-----END PUBLIC KEY-----", "");
                byte[] pubKeyBytes = Base64Utils.decode(publicKey);
                X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(pubKeyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                PublicKey pubKey = keyFactory.generatePublic(pubSpec);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, pubKey);
                // The decoded input must fit within one RSA block the size of the key modulus;
                // longer input makes doFinal throw, and the method returns null.
                byte[] decryptedBytes = cipher.doFinal(decryptedContent);
                String decryptedText = new String(decryptedBytes, CODE);
                str = decryptedText;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return str;
        }
    }

    /**
     * Same AES steps as decrypt(String, String), but returns the raw bytes, so content that is not
     * UTF-8 text survives.
     */
    public static byte[] decryptToByteArray(String needDecryptContent, String key) {
        byte[] decryptedBytes = null;
        if (key == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        } else {
            try {
                byte[] decryptedContent = Base64Utils.decode(needDecryptContent);
                byte[] rawKey = key.getBytes(CODE);
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, KEY_ALGORITHM);
                Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                decryptedBytes = cipher.doFinal(decryptedContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return decryptedBytes;
        }
    }

    public static byte[] decrypt(byte[] needDecryptContent, String key) {
        byte[] decryptedBytes = null;
        if (key == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        } else {
            try {
                // This overload decodes with Android's Base64 using flag 0 (DEFAULT), so the input
                // array must hold Base64 text, not raw ciphertext.
                byte[] decryptedContent = Base64.decode(needDecryptContent, 0);
                byte[] rawKey = key.getBytes(CODE);
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, KEY_ALGORITHM);
                Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                decryptedBytes = cipher.doFinal(decryptedContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return decryptedBytes;
        }
    }

    public static String encryptWithPubKey(String needEncryptContent, String publicKey) {
        String str = null;
        if (publicKey == null) {
            CLogger.e("EncryptUtil", "Please must to set encryptKey before decrypt");
            return null;
        } else {
            try {
                publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "");
                publicKey = publicKey.replace("\n", "");
                publicKey = publicKey.replace("-----END PUBLIC KEY-----", "");
                byte[] pubKeyBytes = Base64Utils.decode(publicKey);
                X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(pubKeyBytes);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(pubSpec);
                // A bare "RSA" leaves mode and padding to the provider default, which must match
                // whatever later decrypts the output.
                Cipher cp = Cipher.getInstance("RSA");
                cp.init(Cipher.ENCRYPT_MODE, pubKey);
                // One RSA block caps the input size; content longer than the block allows makes
                // doFinal throw, and the method returns null.
                byte[] encryptedBytes = cp.doFinal(needEncryptContent.getBytes(CODE));
                return Base64Utils.encode(encryptedBytes);
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }
    }

    public static String decryptResourceKey(String resourceDecryKey) {
        try {
            // Reads the whole asset into memory in 1024-byte chunks, then treats it as UTF-8 PEM
            // text for decryptWithPubKey.
            InputStream inputStream =  ContextUtils.getContext().getAssets().open("pub.key");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] byteArray = new byte[1024];
            int bytesRead;
            while ((bytesRead = inputStream.read(byteArray)) != -1) {
                byteArrayOutputStream.write(byteArray, 0, bytesRead);
            }
            String publicKey = byteArrayOutputStream.toString(StandardCharsets.UTF_8.name());
            // decryptWithPubKey catches its own failures and returns null, so the catch below only
            // sees errors from opening or reading the asset.
            return decryptWithPubKey(resourceDecryKey, publicKey);
        } catch (Exception e) {
            CLogger.e("EncryptUtil","\u89e3\u5bc6\u8d44\u6e90\u5305\u5bc6\u94a5\u5931\u8d25,\u9519\u8bef\u4fe1\u606f=====>"+e.getMessage());
        }
        return null;
    }

    /**
     * Uses the shared encryptKey; returns null if setEncryptKey was never called.
     */
    public static String encrypt(String content) {
        return encrypt(content, encryptKey);
    }

    @Nullable
    public static byte[] encrypt2bytes(String content, String key) {
        byte[] encryptedBytes = null;
        try {
            if (key == null) {
                CLogger.e("EncryptUtil", "Please must to set encryptKey before encrypt");
                return null;
            } else {
                byte[] rawKey = key.getBytes(CODE);
                SecretKeySpec skeySpec = new SecretKeySpec(rawKey, KEY_ALGORITHM);
                Cipher cipher = Cipher.getInstance(DEFAULT_CIPHER_ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                encryptedBytes = cipher.doFinal(content.getBytes(CODE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptedBytes;
    }

    public static String decrypt(String content) {
        try {
            // Uses the shared encryptKey; a null key is logged and null is returned.
            return decrypt(content, encryptKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
