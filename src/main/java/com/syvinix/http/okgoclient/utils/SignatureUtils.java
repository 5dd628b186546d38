/*
 * Builds a random signature hash string using SecureRandom. It starts with an expiry prefix
 * ("300s"), followed by random letters, one digit and a check letter tied to that digit, and ends
 * with random alphanumerics. A helper also takes the first 16 characters of a key.
 */
package com.syvinix.http.okgoclient.utils;

import java.security.SecureRandom;

public class SignatureUtils {

    private static String ORIGINAL_NUM = "0123456789";
    private static String ORIGINAL_CHAR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static String ORIGINAL_NUM_AND_CHAR = ORIGINAL_NUM + ORIGINAL_CHAR;//数字、字母

    /**
     * randomChar chooses its alphabet by these flags: 1 means the 10 digits, 2 the 52 letters and
     * 3 all 62 characters.
     */
    private static int RANDOM_NUM = 1;
    private static int RANDOM_CHAR = 2;
    private static int RANDOM_NUM_AND_CHAR = 3;

    /**
     * Passed through expirationTimeValue, this yields "300s".
     */
    private static final String SIGNATURE_EXPIRATION_TIME = "300";//API签名过期时间

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * 签名有效时间值(最大限制值是3600，即1h)
     *
     * @param signatureExpirationTime 过期时间
     */
    public static String expirationTimeValue(String signatureExpirationTime) {
        // Strings longer than 4 characters are rejected with "".
        if (signatureExpirationTime == null || signatureExpirationTime.length() < 0
                || signatureExpirationTime.length() > 4) {
            System.out.println("=错误的过期时间位数大或者串空字符串=");
            return "";
        }
        StringBuilder expirationTimeValue = new StringBuilder();
        // Only plain non-negative integers without leading zeros pass. "300" gives "300s", "0300"
        // gives "" and "4000" fails the 3600 limit.
        if (signatureExpirationTime.matches("^(0|[1-9][0-9]*)$")) {
            int number = Integer.parseInt(signatureExpirationTime);
            if (number > 3600) return "";//超过最大值
            expirationTimeValue.append(signatureExpirationTime);
            expirationTimeValue.append("s");
        }
        return expirationTimeValue.toString();
    }

    /**
     * 生成SignatureHash
     */
    public static String generatingSHK() {
        StringBuilder shk = new StringBuilder();//放shk
        String expirationTime = expirationTimeValue(SIGNATURE_EXPIRATION_TIME);
        if (expirationTime == null && expirationTime.length() <= 0)
            return "";
        shk.append(expirationTime);
        // Layout: "300s", 6 letters, 1 digit, 6 letters, 1 check letter and 12 alphanumerics, 30
        // characters in all.
        shk.append(randomChar(RANDOM_CHAR, 6));//6个字母
        String numString = randomChar(RANDOM_NUM, 1);//1个数字
        shk.append(numString);
        shk.append(randomChar(RANDOM_CHAR, 6));//6个字母
        // Digit codes run from 48 ('0') to 57 ('9').
        byte numAsc = charToAscii(numString.charAt(0));
        String charString = null;
        // Letters are drawn until their code differs from the digit's by a multiple of 10. For
        // digit '7' (55), 'A' (65), 'K', 'U', 'i' and 's' qualify. Every residue has at least two
        // capital letters, so the loop ends.
        do {
            charString = randomChar(RANDOM_CHAR, 1);
        } while (((charToAscii(charString.charAt(0))) - numAsc) % 10 != 0);

        shk.append(charString);

        shk.append(randomChar(RANDOM_NUM_AND_CHAR, 12));//12个数字和字母

        return shk.toString();
    }

    /**
     * 取appSignatureStrKey的前16个字符
     */
    public static String getChar16(String appSignatureStrKey) {

        // Keys shorter than 16 characters give "".
        if (appSignatureStrKey == null || appSignatureStrKey.length() < 16)
            return "";

        return appSignatureStrKey.substring(0, 16);

    }

    /**
     * 从originalString中随机取length个字符追加到btar中
     *
     * @param length 字符个数
     */
    public static String getRandomChar(StringBuilder btar, String originalString, int length) {
        // Returns the builder's whole content, including anything it already held. An empty
        // originalString makes nextInt(0) throw IllegalArgumentException, and length 0 or less
        // appends nothing.
        int i = 0;
        while (i < length) {
            int betweenRadix = SECURE_RANDOM.nextInt(originalString.length());
            btar.append(originalString.charAt(betweenRadix));
            i++;
        }
        return btar.toString();
    }

    /**
     * 随机获取字符串(数目切换)
     *
     * @param randomFlag     随机状态
     * @param originalLength 字符个数
     */
    public static String randomChar(int randomFlag, int originalLength) {
        // Unknown flags give "".
        StringBuilder randomString = new StringBuilder();
        if (randomFlag == RANDOM_NUM) {
            return getRandomChar(randomString, ORIGINAL_NUM, originalLength);
        } else if (randomFlag == RANDOM_CHAR) {
            return getRandomChar(randomString, ORIGINAL_CHAR, originalLength);
        } else if (randomFlag == RANDOM_NUM_AND_CHAR) {
            return getRandomChar(randomString, ORIGINAL_NUM_AND_CHAR, originalLength);
        }
        return "";

    }

    /**
     * 将一个字符转换成一个字节
     */
    public static byte charToAscii(char num) {
        // The cast keeps only the low 8 bits: ASCII is unchanged, but 'é' (233) becomes -23.
        byte topCode = (byte) num;
        return topCode;
    }
}
