/*
 * Serializable holder for one evaluation result: overall scores, recognized and reference text,
 * timing, error details, and nested per-sentence, per-word, syllable and phonetic-symbol entries.
 * The nested types are inner classes, so each instance keeps a reference to its RecordResult. The
 * alloc methods create them for callers without the outer.new syntax. Serializing a nested object
 * also writes the RecordResult that encloses it.
 */
package com.syvinix.engine;

import androidx.annotation.NonNull;

import com.syvinix.utils.DataConversionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public  class RecordResult implements Serializable {

    /**
     * The overall scores from fluency to sense start at -1 and keep that value until an engine
     * sets them, while resultCost, rhythm and waveTime start at 0.
     */
    public  int fluency = -1;
    public int integrity = -1;
    public int pronunciation = -1;
    public int score = -1;
    public int stress = -1;
    public int tone = -1;
    public int sense = -1;
    public int resultCost;
    public String text = "";
    public int end;
    public String audioUrl = "";
    public int begin;
    public ArrayList<String> vocabularys;
    /** 朗读信息 */
    public ArrayList<SentenceResult> sentences;
    /** 识别到的文本 */
    public String hypothesis;
    public String id;
    /** 表示错误代码 */
    public int errorId;
    /** 表示错误码对应的错误信息 */
    public String error;
    public String offlineResultPath = "";  //离线引擎的结果地址
    public String localRecordPath = "";
    public int rhythm;
    public int waveTime;

    /**
     * These lists, and also vocabularys, sentences and words, stay null until they are assigned;
     * only refText starts as an empty list.
     */
    public ArrayList<Fragment> errChars;
    public ArrayList<StaticPh> statics;
    public ArrayList<Symbols> alphas;

    public ArrayList<WordResult> words;

    /*本结果来自那个引擎*/
    public RecordEngineFactory.RecordEngineType from  = RecordEngineFactory.RecordEngineType.kSingSound;
    /**
     * Computed once at construction from the default engine type. setFrom changes only from, so
     * getEngineName keeps returning this value unless _from is assigned directly.
     */
    public String _from = DataConversionUtils.getEngineName(RecordEngineFactory.RecordEngineType.kSingSound);

    public ArrayList<String> refText = new ArrayList<>();

    public boolean offlineSpeech = false;  //离线引擎的标签

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }



    public int getScore() {
        return this.score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getBegin() {
        return begin;
    }

    public void setBegin(int begin) {
        this.begin = begin;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getEngineName() {
        return _from;
    }

    public ArrayList<Fragment> getErrChars() {
        return errChars;
    }

    public void setErrChars(ArrayList<Fragment> errChars) {
        this.errChars = errChars;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getErrorId() {
        return errorId;
    }

    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    public int getFluency() {
        return fluency;
    }

    public void setFluency(int fluency) {
        this.fluency = fluency;
    }

    public RecordEngineFactory.RecordEngineType getFrom() {
        return from;
    }

    public void setFrom(RecordEngineFactory.RecordEngineType from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(int pronunciation) {
        this.pronunciation = pronunciation;
    }

    public ArrayList<String> getRefText() {
        return refText;
    }

    public void setRefText(ArrayList<String> refText) {
        this.refText = refText;
    }

    public ArrayList<WordResult> getWords() {
        return words;
    }

    public void setWords(ArrayList<WordResult> words) {
        this.words = words;
    }



    /**
     * The parameters come in the order start, end, value, score, while the Syllable constructor
     * takes text first, so the values are reordered when passed on.
     */
    public Syllable allocSyllable(int start,int end,String value,int score)
    {
        Syllable syllable = new Syllable(value,start,end,score);
        return syllable;
    }

    public StaticPh allocStaticPh(String charText,int count,int score)
    {
        StaticPh staticPh= new StaticPh(charText,count,score);
        return staticPh;
    }

    /**
     * Holds start and end positions; each WordResult built by allocWordResult gets one.
     */
    public class Fragment implements Serializable {
        public int start;
        public int end;
    }

    /**
     * A text entry with a count and a score, built by allocStaticPh.
     */
    public class StaticPh implements Serializable{
        public String charText;
        public int count;
        public int score;
        public StaticPh(String charText, int count, int score) {
            this.charText = charText;
            this.count = count;
            this.score = score;
        }
    }

    public class Syllable implements Serializable {
        public String text;
        public int score = -1;
        public int start;
        public int end;
        public Syllable(String text, int start, int end,int score) {
            this.text = text;
            this.start = start;
            this.score = score;
            this.end = end;
        }
    }

    /**
     * Both times start at 0 until a producer sets them.
     */
    public class TimeFragment implements Serializable {
        public int startTime;
        public int endTime;
    }

    public  class WordStress implements Serializable {
        public String text;
        public int score = -1;
        public int ref;
        public WordStress(String text, int ref,int score) {
            this.text = text;
            this.score = score;
            this.ref = ref;
        }
    }

    /**
     * Per-word result: the ref, stress, tone and sub-score fields start at -1, while score, start
     * and end start at 0.
     */
    public class WordResult implements Serializable {
        public int score;
        /** 重音/语调 */
        public int stressRef = -1;
        public int toneRef = -1;
        public int stress = -1;
        public int tone = -1;
        public String text = "";

        public ArrayList<Symbols> symbols;

        public String hypothesis = "";

        public int fluency = -1;
        public int integrity = -1;
        public int pronunciation = -1;

        public int liaisonRef = -1;
        public int liaisonScore = -1;

        public ArrayList<WordStress> wordStress;

        /**
         * 断句扣分点
         */
        public int senseRef = -1;
        public int senseScore = -1;
        public Fragment fragment;

        // 该词的语句内开始位置
        public int start;
        public int end;

        public ArrayList<Syllable> syllables;

        public TimeFragment timeFragment;

        public ArrayList<Symbols> getSymbols() {
            return symbols;
        }

        public String getText() {
            return text;
        }

        public void setText(@NonNull String text) {
            this.text = text;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

    }

    /**
     * 音标
     */
    public class Symbols implements Serializable {
        public String phid;
        public int score = -1;
        public String text;

        public String originalStr;
        public String originalText;

        /** 发音错误信息 */
        public String error;

        public int start;
        public int end;
        /**
         * text falls back to originalStr when label is null or empty: label "" with originalStr
         * "ab" gives text "ab", while label "x" keeps "x".
         */
        public Symbols(String phid, int start, int end, String label, String originalStr,int score,String originalText) {
            this.text = (label == null || label.length() == 0) ? originalStr : label;
            this.originalStr = originalStr;
            this.score = score;
            this.originalText = originalText;
            this.start = start;
            this.end = end;
            this.phid = phid;
        }

        /**
         * Applies the same fallback for text but leaves start and end at 0 and phid null.
         */
        public Symbols(String label, String originalStr,int score,String originalText) {
            this.text = (label == null || label.length() == 0) ? originalStr : label;
            this.originalStr = originalStr;
            this.score = score;
            this.originalText = originalText;
        }
    }

    public class SentenceResult implements Serializable {
        public int score;

        public ArrayList<WordResult> words;

        public String text = "";

        public String hypothesis = "";

        public int fluency = -1;
        /**
         * Stores the given words list itself rather than a copy, so later changes to that list
         * show up here.
         */
        public SentenceResult(String text, int score, int fluency, ArrayList<WordResult> words){
            this.text = text;
            this.score = score;
            this.fluency = fluency;
            this.words = words;
        }

        public SentenceResult(){}
    }

    /**
     * words stays null here, whereas allocWordResult creates sub-objects in advance.
     */
    public SentenceResult allocSentenceResult() {
        SentenceResult sentenceResult = new SentenceResult();

        return sentenceResult;
    }

    // 分配一个单词
    public WordResult allocWordResult()
    {
        // fragment and timeFragment are created in advance so that callers can write into them
        // without null checks; symbols, syllables and wordStress remain null.
        WordResult wordResult = new WordResult();
        wordResult.fragment = new Fragment();
        wordResult.timeFragment = new TimeFragment();

        return wordResult;
    }

    public WordStress allocWordStress(String text,int ref,int score){
        WordStress wordStress = new WordStress(text, ref, score);
        return wordStress;

    }

    // 分配一个音标
    public Symbols allocSymbols(String phid, int start, int end, String label, String originalStr,int score,String originalText)
    {
        Symbols symbols = new Symbols(phid, start, end, label, originalStr,score,originalText);
        return symbols;
    }
}
