package com.web.old.fly.record.engine;

import java.util.HashMap;

/**
 * 音素及音标工具类
 */

public class PhoneticSymbol {
    public static final String STRESS_QUOTE = "ˈ";
    /**
     * Maps phoneme codes to IPA symbols. Several keys contain a single space, such as "ao r", and
     * only match codes joined exactly that way.
     */
    public static final HashMap<String, String> SYMBOL_PHONEME = new HashMap<String, String>() {
        {
            //Vowel
            put("ih", "ɪ");
            put("ax", "ə");
            put("oh", "ɒ");
            put("uh", "ʊ");
            put("ah", "ʌ");
            put("eh", "e");
            put("ae", "æ");
            put("iy", "iː");
            put("er", "ɜː");
            put("axr", "ɚ");
            put("ao", "ɔː");
            put("uw", "uː");
            put("aa", "ɑː");
            put("ey", "eɪ");
            put("ay", "aɪ");
            put("oy", "ɔɪ");
            put("aw", "aʊ");
            put("ow", "əʊ");
            put("ia", "ɪə");
            put("ea", "eə");
            put("ua", "ʊə");

            //Consonant
            put("p", "p");
            put("b", "b");
            put("t", "t");

            put("d", "d");
            put("k", "k");
            put("g", "g");
            put("f", "f");
            put("v", "v");
            put("th", "θ");
            put("dh", "ð");
            put("s", "s");
            put("z", "z");
            put("sh", "ʃ");
            put("zh", "ʒ");
            put("ch", "tʃ");
            put("jh", "dʒ");
            put("hh", "h");

            put("m", "m");
            put("n", "n");
            put("ng", "ŋ");
            put("l", "l");
            put("r", "r");
            put("y", "j");
            put("w", "w");

            //Long Vowel
            put("oo", "ɒ");
            put("ao r", "ɔːr");
            put("y uw", "juː");
            put("aa r", "ɑːr");
            put("ir", "ɪə");
            put("ih r", "ɪr");
            put("ar", "eə");
            put("eh r", "ɛr");
            put("ur", "ʊə");
            put("uh r", "ʊr");

        }
    };

    /**
     * Matches runs of spaces, which get collapsed to a single space.
     */
    public static String SPACE_PATTERN = "[ ]+";
    /**
     * Removing whitespace before "(" puts a mark directly after its word, which findWordStart
     * relies on.
     */
    public static String BRACKET_PATTERN = "\\s+\\(";//the pattern of open bracket: white space + open bracket
    /**
     * The parser reads only the single character after "s:" or "t:".
     */
    public static String STRESS_TONE_PATTERN = "\\([st]:[^\\)]+\\)"; // stress/tone mark in brackets, e.g. "(s:1)" or "(t:2)"

}
