/*
 * Turns a reference sentence with inline stress marks such as "(s:1)" and tone marks such as
 * "(t:2)" into a StressToneSentence. That object holds the mark-free sentence and, for each mark,
 * the start and length of the word before it plus the mark's digit. parseString clears the
 * caller's list before parse adds exactly one sentence, and the compiled mark pattern is reused
 * across calls. removeInvalidChar applies the same normalization steps as
 * SSoundEngine.removeInvalidChar.
 */
package com.web.old.fly.record.engine;

import com.web.old.fly.record.engine.bean.StressToneSentence;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSoundHelper {

    private Pattern mBothPattern;

    public SSoundHelper() {
        mBothPattern = Pattern.compile(PhoneticSymbol.STRESS_TONE_PATTERN);
    }

    //移动偏移到空格的后面
    private int findWordStart(String sentence, int pos) {
        // Clamps pos to the last index, walks back to the nearest space and returns the index
        // after it. It returns 0 when no space comes before pos, and a pos of -1 also gives 0.
        pos = Math.min(sentence.length() - 1, pos);
        int i = pos;
        for (; i >= 0; i--) {
            if (sentence.charAt(i) == ' ')
                break;
        }
        return i + 1;
    }

    /**
     * 解析的结果放在句子队列中
     *
     * @param SSoundStringData
     */
    public void parse(ArrayList<StressToneSentence> mSentenceArray, String SSoundStringData) {
        String newString;
        // Removing the whitespace before '(' joins each mark to its word, so the backward word
        // search starts inside that word.
        newString = SSoundStringData.replaceAll(PhoneticSymbol.BRACKET_PATTERN, "(");
        newString = newString.replaceAll(PhoneticSymbol.SPACE_PATTERN, " ");
        if (newString.contains("s:") || newString.contains("t:")) {
            Matcher matcher = mBothPattern.matcher(newString);
            StringBuilder sb = new StringBuilder();
            StressToneSentence stressToneSentence = new StressToneSentence(null);
            int posGap = 0;
            while (matcher.find()) {
                int begin = matcher.start();

                int realBegin = findWordStart(newString, begin - 1);
                String res = matcher.group();


                int pos = res.indexOf("s:");
                if (pos != -1) {
                    StressToneSentence.XYZ xyz = new StressToneSentence.XYZ();
                    xyz.x = realBegin - posGap;
                    xyz.y = begin - realBegin;
                    // Reads only the one character after "s:" and uses 1 if that character is not
                    // a number.
                    xyz.z = DataConversionUtils.convertToInt(res.substring(pos + 2, pos + 3), 1);
                    stressToneSentence.stressArray.add(xyz);
                }

                // Checked separately, so one bracket holding both an s: and a t: entry adds to
                // both arrays.
                pos = res.indexOf("t:");
                if (pos != -1) {
                    StressToneSentence.XYZ xyz = new StressToneSentence.XYZ();
                    xyz.x = realBegin - posGap;
                    xyz.y = begin - realBegin;
                    xyz.z = DataConversionUtils.convertToInt(res.substring(pos + 2, pos + 3), 1);
                    stressToneSentence.toneArray.add(xyz);
                }

                posGap += matcher.end() - begin;
            }
            stressToneSentence.sentence = sb.append(newString.replaceAll(PhoneticSymbol.STRESS_TONE_PATTERN, "")
                            .replaceAll("\\u00a0", " ")
                            .replaceAll("%", " percent")
            )
                    .toString();
            mSentenceArray.add(stressToneSentence);
        } else {
            String sb = newString.replaceAll("\\u00a0", " ")
                    .replaceAll("%", " percent")
                    .toString();
            mSentenceArray.add(new StressToneSentence(sb));
        }
    }

    public void parseString(ArrayList<StressToneSentence> mSentenceArray, String SSoundStringData) {
        if (mSentenceArray == null) {
            mSentenceArray = new ArrayList<>();
        }
        // Clearing first leaves the list holding only this sentence.
        mSentenceArray.clear();
        parse(mSentenceArray, SSoundStringData);
    }

    /**
     * 规范评测句子中的标点、换行、空白及双引号等字符
     */
    public String removeInvalidChar(String text) {
        if (text == null) {
            return null;
        }
        text = text.replaceAll("\\.", ". ");
        text = text.replaceAll("\\?", "? ");
        text = text.replaceAll("!", "! ");
        text = text.replaceAll("\n|\r", " ");
        text = text.replaceAll(" ++", " ");
        text = text.replaceAll("\"", "");
        text = text.replaceAll("\\u00a0", " ")
                .replaceAll("%", " percent");
        text = text.replace("True", "true");
        text = DataConversionUtils.word2Chars(text);
        return text;
    }
}
