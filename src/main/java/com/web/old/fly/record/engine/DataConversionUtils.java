/*
 * Static text helpers: one turns loose values into ints, and one replaces hyphens in words with
 * spaces.
 */
package com.web.old.fly.record.engine;

/**
 * 数据转换工具类
 */

public class DataConversionUtils {
    /**
     * Parses the trimmed string form as a double and truncates toward zero, so "3.9" gives 3 and
     * "-2.5" gives -2; null, blank or unparsable input returns default_value.
     */
    public static int convertToInt(Object obj, int default_value) {
        if (obj == null || "".equals(obj.toString().trim())) {
            return default_value;
        }
        double value;
        try {
            value = Double.parseDouble(obj.toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            return default_value;
        }
        return (int) (value);
    }

    /**
     * 将单词中奇数下标处的'-'替换为空格，其余字符保持不变
     */
    private static String convertWord(String word) {
        int wordLen = word.length();
        String string = "";
        for (int i = 0; i < wordLen; i++) {
            char c = word.charAt(i);
            // isFormat is true for an uppercase letter at an even index or a '-' at an odd index.
            // Only the '-' case changes the character, so "A-B-C" becomes "A B C", while a '-' at
            // index 0 is kept.
            if (isFormat(c, i)) {
                if (c == '-') {
                    string = string + " ";
                } else {
                    string = string + c;
                }
            } else {
                string = string + c;
            }
        }
        return string;
    }

    private static boolean isFormat(char c, int i) {
        boolean isOddIndex = (i % 2) == 0;
        //偶数下标处的大写字母
        if (isOddIndex && isUpperChar(c)) {
            return true;
        }
        //奇数下标处的'-'
        if (!isOddIndex && c == '-') {
            return true;
        }
        return false;
    }

    /**
     * 按空格拆分句子，逐个单词经convertWord处理后重新以空格拼接
     */
    public static String word2Chars(String text) {
        // Splitting on single spaces and trimming the result keeps one space between converted
        // words and drops the trailing one.
        String[] words = text.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        for (String word : words) {
            stringBuilder.append(convertWord(word));
            stringBuilder.append(" ");
        }
        return stringBuilder.toString().trim();
    }

    private static boolean isUpperChar(char c) {
        return c >= 'A' && c <= 'Z';
    }
}
