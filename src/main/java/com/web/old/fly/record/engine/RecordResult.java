/*
 * Serializable container for one speech evaluation result: overall scores, the reference text,
 * per-word scores with position fragments, phoneme scores and error fragments. WordResult,
 * Fragment and Symbols are inner, non-static classes, so each instance needs an enclosing
 * RecordResult. allocWordResult and allocSymbols create them from one, and serializing them also
 * carries that enclosing result. Score fields start at -1, so an unset score can be told apart
 * from a real 0.
 */
package com.web.old.fly.record.engine;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Record result
 */

public class RecordResult implements Serializable {

    public String id;
    public String refTextString;
    public String error;
    public String audioUrl;


    public int errorId;
    public int begin;
    public int end;

    /**
     * The only list the constructor creates; words, symbols and errChars stay null until assigned.
     */
    public ArrayList<String> refText;

    public ArrayList<WordResult> words;
    public ArrayList<Symbols> symbols;
    public ArrayList<Fragment> errChars;

    public int fluency = -1;
    public int integrity = -1;
    public int pronunciation = -1;
    public int score = -1;
    public int stress = -1;
    public int tone = -1;

    /**
     * Starts at 0, unlike the -1 defaults of the score fields above.
     */
    public int accuracy = 0;
    /**
     * Defaults to a fixed source label; nothing in this class changes it.
     */
    public String _from = "singsound";
    public boolean offlineSpeech = false;

    public RecordResult() {
        refText = new ArrayList<>();
        offlineSpeech = false;
    }

    /**
     * Word result,记录了单词的信息，以及单词的发音评分
     */
    public class WordResult implements Serializable {
        /**
         * 单词内容
         */
        public String text = "";
        /**
         * Reference stress and tone values for the word; -1 until set.
         */
        public int stressRef = -1;
        public int toneRef = -1;
        /**
         * 单词发音评分成绩
         */
        public int score;
        public int stress = -1;
        public int tone = -1;
        /**
         * 单词的起始位置信息
         */
        public Fragment fragment;

        /**
         * Leaves fragment null; allocWordResult is the path that attaches a Fragment.
         */
        public WordResult() {
        }

        /**
         * 获取单词的发音评分成绩
         */
        public int getScore() {
            return score;
        }

        /**
         * 获取单词内容
         */
        public String getText() {
            return text;
        }

        /**
         * 设置单词的发音评分成绩
         */
        public void setScore(int score) {
            this.score = score;
        }

        /**
         * 设置单词内容
         */
        public void setText(@NonNull String text) {
            this.text = text;
        }
    }

    /**
     * 起始位置结构体,定义了一个单词或发音片段在录音文件中的起始位置信息
     */
    public class Fragment implements Serializable {
        /**
         * 起始位置
         */
        public int start;
        /**
         * 结束位置
         */
        public int end;
    }

    /**
     * One scored phoneme; the constructor always overwrites the -1 score initializer with its
     * argument.
     */
    public class Symbols implements Serializable {
        /**
         * 音素内容
         */
        public String text;
        public String originalStr;
        /**
         * 音素发音评分
         */
        public int score = -1;

        public Symbols(String text, String originalStr, int score) {
            // A null or empty text falls back to originalStr, so Symbols("", "ih", 80) stores "ih"
            // as its text.
            if (text == null || text.length() == 0) {
                text = originalStr;
            }
            this.text = text;
            this.originalStr = originalStr;
            this.score = score;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getBegin() {
        return begin;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * 获取句子的发音评分成绩
     */
    public int getScore() {
        return score;
    }

    /**
     * 获取发音片段在录音文件中的结束位置
     */
    public int getEnd() {
        return end;
    }

    /**
     * 获取整体的流利度结果
     */
    public int getFluency() {
        return fluency;
    }

    public int getIntegrity() {
        return integrity;
    }

    public int getPronunciation() {
        return pronunciation;
    }

    /**
     * 获取评测所用的原始文本
     */
    public ArrayList<String> getRefText() {
        return refText;
    }

    /**
     * 获取评测响应中的单词信息数组。帮助理解句子中包含的单词及每个单词的评分情况
     */
    public ArrayList<WordResult> getWords() {
        return words;
    }

    /**
     * 设置发音评测片段在录音文件中的起始位置
     */
    public void setBegin(final int beg) {
        this.begin = beg;
    }

    /**
     * 设置发音评测片段在录音文件中的结束位置
     */
    public void setEnd(final int end) {
        this.end = end;
    }

    /**
     * 设置整体流利度结果
     */
    public void setFluency(final int fluency) {
        this.fluency = fluency;
    }

    public void setIntegrity(final int integrity) {
        this.integrity = integrity;
    }

    public void setPronunciation(final int pronunciation) {
        this.pronunciation = pronunciation;
    }

    /**
     * 设置句子类型评分成绩
     */
    public void setScore(final int score) {
        this.score = score;
    }

    /**
     * 设置评测所用的原始文本
     */
    public void setRefText(final ArrayList<String> textList) {
        this.refText = textList;
    }

    /**
     * 设置单词信息数组
     */
    public void setWords(final ArrayList<WordResult> wordList) {
        this.words = wordList;
    }

    /**
     * 获取音素信息数组
     */
    public ArrayList<Symbols> getSymbols() {
        // There is no matching setter; the list is assigned through the public field.
        return symbols;
    }

    /**
     * May return null, since the constructor does not create errChars.
     */
    public ArrayList<Fragment> getErrChars() {
        return errChars;
    }

    public void setErrChars(ArrayList<Fragment> errChars) {
        this.errChars = errChars;
    }

    /**
     * 创建一个音素
     */
    public Symbols allocSymbols(String text, String originalStr, int score) {
        return new Symbols(text, originalStr, score);
    }

    /**
     * 创建一个WordResult
     */
    public WordResult allocWordResult() {
        // Attaches a fresh Fragment so callers can set fragment.start and fragment.end without a
        // null check.
        WordResult wordResult = new WordResult();
        wordResult.fragment = new Fragment();
        return wordResult;
    }
}
