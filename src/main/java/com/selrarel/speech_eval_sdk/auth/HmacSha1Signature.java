/*
 * Signs a string with HMAC-SHA1 and returns the 20 raw bytes of the digest.
 */
package com.selrarel.speech_eval_sdk.auth;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * RFC 2104 HMAC-SHA1 of a UTF-8 string under a UTF-8 key; callers Base64-encode the raw bytes.
 */
public class HmacSha1Signature {
    private static final String HMAC_SHA1 = "HmacSHA1";

    public static byte[] calculateRFC2104HMAC(String data, String key) {
        try {
            // A new Mac is made on each call, because Mac instances hold state and are not
            // thread-safe.
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), HMAC_SHA1));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Checked failures are rethrown unchecked, so callers need no handler.
            throw new IllegalStateException(e);
        }
    }
}
