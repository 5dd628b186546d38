/*
 * Turns the JSON results of the speech evaluation SDK into RecordResult objects. parse chooses one
 * of four private parsers by evaluation type, then stores the engine source on the result and
 * passes the error string through standardErr. Each parser reads the same top-level fields: ids,
 * errors, times, overall, accuracy, integrity, fluency and audio URL. It then adds detail for its
 * mode, which is phonemes, per-sentence words, per-word syllables with phonemes and rhythm, or
 * answer texts. The word parsers find each word in a lowercased reference text to set its
 * character fragment, and they collect low-scoring fragments into errChars. getSimpleMode and
 * getOpenMode map the same integer type codes to SpeechEval modes.
 */
package com.syvinix.engine.selrarel;

import android.text.TextUtils;

import com.web.old.fly.record.engine.PhoneticSymbol;
import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.engine.RecordEngineImp;
import com.syvinix.engine.RecordResult;
import com.syvinix.utils.DataConversionUtils;
import com.selrarel.speech_eval_sdk.SpeechEval;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between calls. Every result is built only from the arguments of that call.
 */
public class SelrarelJsonParser {
    
    private static final String speechModeSentence = "sentence";
    private static final String speechModeChapter = "chapter";
    private static final String speechModeWord = "word";
    /**
     * Words of this type still become WordResults. Their refText is also added to vocabularys.
     */
    private static final String readoov = "oov";
    /**
     * Word entries whose "type" equals this are left out of words, sentence word lists and
     * errChars in both word parsers.
     */
    private static final String readInsert = "insert";
    private static final String readNormal = "normal";
    private static final String readDelete = "delete";


    /**
     *整型默认值, 用于表示打分关键字类型错误
     */
    private final static int defaultInt = -1;
    private final static float minAdjust = 0f;                  //最小调整打分界限
    private final static float maxAdjust = 9f;                //最大调整打分界限

    /**
     * Maps type codes to SDK modes: 0 gives SENTENCE, 2 gives WORD, 8 gives PHONEME, and any other
     * value, including 1, gives CHAPTER.
     */
    public static SpeechEval.Mode getSimpleMode(int evalType) {
        SpeechEval.Mode mode;
        switch (evalType) {
            case 0:
                mode = SpeechEval.Mode.SENTENCE;
                break;
            case 2:
                mode = SpeechEval.Mode.WORD;
                break;
            case 8:
                mode = SpeechEval.Mode.PHONEME;
                break;
            default:
                mode = SpeechEval.Mode.CHAPTER;
                break;
        }
        return mode;
    }

    /**
     * Covers the open question types: 5 gives QA, 6 gives RETELL, and any other value gives TOPIC.
     */
    public static SpeechEval.Mode getOpenMode(int evalType) {
        SpeechEval.Mode mode;
        switch (evalType) {
            case 5:
                mode = SpeechEval.Mode.QA;
                break;
            case 6:
                mode = SpeechEval.Mode.RETELL;
                break;
            default:
                mode = SpeechEval.Mode.TOPIC;
                break;
        }
        return mode;
    }


    /**
     * Chooses a parser by type. Types 0 and 2 share parseSentence, 1 goes to parseChapter and 8 to
     * parseAlpha. Every other value, including 5 and 6, goes to parseMultiLongAnswers, which does
     * not receive params.
     */
    public static RecordResult parse(boolean onlineSpeech, String result, int type,
                                     List<RecordEngineImp.StressToneSentence> params, RecordEngineFactory.RecordEngineType from) {
        RecordResult evalRet;
        switch (type) {
            case 0:
                evalRet = parseSentence(onlineSpeech, result, params);
                break;
            case 1:
                evalRet = parseChapter(onlineSpeech, result, params);
                break;
            case 2:
                evalRet = parseSentence(onlineSpeech, result, params);
                break;
            case 8:
                evalRet = parseAlpha(onlineSpeech, result, params);
                break;
            default:
                evalRet = parseMultiLongAnswers(onlineSpeech, result);
                break;
        }

        // Every parser returns a new RecordResult even after a JSON error, so this block runs for
        // every type. from is stored both as the enum and as the name string given by
        // DataConversionUtils.
        if (evalRet != null) {
            evalRet.from = from;
            evalRet._from = DataConversionUtils.getEngineName(from);
            // standardErr returns its third argument, so error keeps the string parsed from the
            // JSON. The type 4 and errorId are passed in but do not change the result.
            evalRet.error = standardErr(4, evalRet.errorId, evalRet.error);
        }
        return evalRet;
    }


    /**
     * Returns the score truncated to int, or 4 when it lies outside [minAdjust, maxAdjust].
     */
    public static int convertScoreAdjust(float score){
        // The ternary widens 4 to float before the cast. For example, 7.8 gives 7, 9.5 gives 4 and
        // -0.1 gives 4. NaN fails both comparisons, so it reaches the cast and gives 0.
        return (int) (score < minAdjust || score > maxAdjust ? 4 : score);
    }

    /**
     * Returns the error string unchanged.
     */
    public static String standardErr(int type, int errId, String errStr){
        return errStr;
    }


    /**
     * Handles phoneme results (type 8). It reads the shared top-level fields and then turns each
     * entry of the top-level "phonemes" array into a symbol in alphas.
     */
    private static RecordResult parseAlpha(boolean onlineSpeech, String result, List<RecordEngineImp.StressToneSentence> params) {

        RecordResult evalRet = new RecordResult();
        try {
            JSONObject object = new JSONObject(result);
            RecordEngineImp.StressToneSentence stReference = null;
            // Only the first StressToneSentence is used. A null or empty list leaves stReference
            // null, and the JSON refText is then the only reference.
            if (params != null && params.size() > 0) {
                stReference = params.get(0);
            }
            if (object.has("taskId")) {
                evalRet.id = object.optString("taskId");
            }
            evalRet.error = object.optString("error");
            evalRet.errorId = object.optInt("errId");
            evalRet.begin = object.optInt("startTime");
            evalRet.end = object.optInt("endTime");
            evalRet.waveTime = object.optInt("waveTime");
            evalRet.resultCost = object.optInt("get_result_cost");
            evalRet.hypothesis = object.optString("hypothesis");
            // Fluency defaults to 80 when the key is absent. A nested object supplies its
            // "overall" value, which is 0 if that key is missing, and a plain number is read
            // directly. For example, {"fluency":{"overall":72}} gives 72, {"fluency":65} gives 65,
            // and no key gives 80.
            int fluency = 80;
            final JSONObject fluencyNode = object.optJSONObject("fluency");
            if(fluencyNode != null){
                fluency = fluencyNode.optInt("overall");
            }else {
                if(object.has("fluency"))
                    fluency = object.optInt("fluency");
            }
            evalRet.fluency = fluency;
            // A missing integrity, overall or accuracy becomes defaultInt (-1), while the time
            // fields above default to 0.
            evalRet.integrity = object.optInt("integrity", defaultInt);
            evalRet.score = object.optInt("overall",defaultInt);
            evalRet.pronunciation = object.optInt("accuracy",defaultInt);
            evalRet.offlineSpeech = !onlineSpeech;
            // The audio URL is kept only for online results. A URL containing ".wav" is kept
            // unchanged. Otherwise ".mp3" is appended unless the URL already ends with it, so
            // "a/b" becomes "a/b.mp3" and "a/b.mp3" stays the same.
            if (onlineSpeech && object.has("audioUrl")){
                String audioUrl = object.optString("audioUrl");
                if (audioUrl.contains(".wav"))
                    evalRet.audioUrl = audioUrl;
                else {
                    evalRet.audioUrl = audioUrl.endsWith(".mp3") ? audioUrl : (audioUrl + ".mp3");
                }
            }
            final String refText = object.optString("refText");
            if (refText != null) {
                evalRet.text = refText;
            }
            // text always takes the JSON refText. The refText list instead prefers the first
            // params sentence when that is non-empty and otherwise falls back to the JSON refText.
            // At most one entry is added.
            if (stReference != null && !TextUtils.isEmpty(stReference.sentence)) {
                final CharSequence tmp = stReference.sentence;
                evalRet.refText.add(tmp.toString());
            } else if (!TextUtils.isEmpty(refText)) {
                evalRet.refText.add(refText);
            }
            // alphas is set to a new list before the array check, so a result without phonemes has
            // an empty list.
            evalRet.alphas = new ArrayList<>();
            final JSONArray phonemes = object.optJSONArray("phonemes");
            if (phonemes != null) {
                final int len = phonemes.length();
                for (int j = 0; j < len; j++){
                    // getJSONObject throws JSONException for an element that is not an object. The
                    // catch below then ends the loop, and alphas keeps the phonemes read so far.
                    final JSONObject phoneme = phonemes.getJSONObject(j);
                    String phone = phoneme.optString("phoneme");
                    // Entries with an empty phoneme are skipped. The looked-up tag is passed in
                    // two argument positions of allocSymbols. Times come from "start" and "end",
                    // not from the startTime and endTime keys that parseSentence uses.
                    if (phone.length() > 0){
                        String tag = PhoneticSymbol.SYMBOL_PHONEME.get(phone);
                        evalRet.alphas.add(evalRet.allocSymbols(phoneme.optString("phid"),
                                phoneme.optInt("start"),
                                phoneme.optInt("end"), tag, phone,
                                phoneme.optInt("score"), tag));
                    }
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return evalRet;
    }

    /**
     * Handles chapter results (type 1). Besides the shared top-level fields, it reads overall
     * rhythm scores and walks sentenceInfo. Each sentence becomes a SentenceResult, and each
     * non-insert word becomes a WordResult, which is added both to its sentence and to the flat
     * words list.
     */
    private static RecordResult parseChapter(boolean onlineSpeech, String result, List<RecordEngineImp.StressToneSentence> params) {

        RecordResult evalRet = new RecordResult();
        try {
            JSONObject object = new JSONObject(result);
            RecordEngineImp.StressToneSentence stReference = null;
            if (params != null && params.size() > 0) {
                stReference = params.get(0);
            }
            if (object.has("taskId")) {
                evalRet.id = object.optString("taskId");
            }
            evalRet.error = object.optString("error");
            evalRet.errorId = object.optInt("errId");
            // refText may be an object, in which case its "lm" string is used, or a plain string.
            // In both forms, a value containing "s:" or "t:" is not added.
            final JSONObject reference = object.optJSONObject("refText");
            if (reference != null) {
                String lm = reference.optString("lm");
                if (!TextUtils.isEmpty(lm) && !lm.contains("s:") &&
                        !lm.contains("t:"))
                    evalRet.refText.add(lm);
            }else{
                String txt = object.optString("refText");
                if (!TextUtils.isEmpty(txt) && !txt.contains("s:") &&
                        !txt.contains("t:"))
                    evalRet.refText.add(txt);
            }

            // The first params sentence is added only when neither JSON form gave a usable
            // refText. It is added as is, so refText.get(0) below may come from either source.
            if (stReference != null && evalRet.refText.size() == 0) {
                evalRet.refText.add(stReference.sentence);
            }
            evalRet.begin = object.optInt("startTime");
            evalRet.end = object.optInt("endTime");
            evalRet.waveTime = object.optInt("waveTime");
            evalRet.resultCost = object.optInt("get_result_cost");
            evalRet.hypothesis = object.optString("hypothesis");
            int fluency = 80;
            final JSONObject fluencyNode = object.optJSONObject("fluency");
            if(fluencyNode != null){
                fluency = fluencyNode.optInt("overall");
            }else {
                if(object.has("fluency"))
                    fluency = object.optInt("fluency");
            }
            evalRet.fluency = fluency;
            evalRet.integrity = object.optInt("integrity", defaultInt);
            evalRet.score = object.optInt("overall",defaultInt);
            evalRet.pronunciation = object.optInt("accuracy",defaultInt);
            evalRet.offlineSpeech = !onlineSpeech;
            if (onlineSpeech && object.has("audioUrl")){
                String audioUrl = object.optString("audioUrl");
                if (audioUrl.contains(".wav"))
                    evalRet.audioUrl = audioUrl;
                else {
                    evalRet.audioUrl = audioUrl.endsWith(".mp3") ? audioUrl : (audioUrl + ".mp3");
                }
            }
            String speechMode = null;
            final JSONObject paramsNode = object.optJSONObject("params");
            if (paramsNode != null) {
                final JSONObject request = paramsNode.optJSONObject("request");
                if (request != null) {
                    final JSONObject reqParams = request.optJSONObject("params");
                    // A request with no "params" object leaves speechMode unset.
                    if (reqParams != null) {
                        speechMode = reqParams.optString("mode");
                    }
                }
            }
            // A rhythm object supplies overall, which is -1 if absent, and stress, tone and sense,
            // which are 0 if absent. Without the object these fields keep the values RecordResult
            // already has.
            final JSONObject rhythm = object.optJSONObject("rhythm");
            if (rhythm != null) {
                evalRet.rhythm = rhythm.optInt("overall",defaultInt);
                evalRet.stress = rhythm.optInt("stress");
                evalRet.tone = rhythm.optInt("tone");
                evalRet.sense = rhythm.optInt("sense");
            }
            final JSONArray sentenceInfo = object.optJSONArray("sentenceInfo");
            // The four lists are created before the sentenceInfo check, so they are empty rather
            // than unset when the array is missing.
            evalRet.words = new ArrayList<>();
            evalRet.sentences = new ArrayList<>();
            evalRet.errChars = new ArrayList<>();
            evalRet.vocabularys = new ArrayList<>();
            if (sentenceInfo != null) {
                // Words are searched in the lowercased first refText. When refText is empty this
                // stays "", every indexOf misses, and positions come only from the fallback below.
                String refTextLower = "";
                if(evalRet.refText.size() > 0){
                    refTextLower = evalRet.refText.get(0).toLowerCase();
                }
                final int sz = sentenceInfo.length();
                // start is declared outside the sentence loop, so the search position carries
                // across sentences. Fragments therefore index into the whole reference text, not
                // into each sentence.
                int start = 0;
                for (int i = 0; i < sz; i++) {
                    RecordResult.SentenceResult sentenceResult = evalRet.allocSentenceResult();
                    final JSONObject sentence = sentenceInfo.getJSONObject(i);
                    sentenceResult.text = sentence.optString("refText");
                    // Every sentence gets the same top-level hypothesis, not a hypothesis of its
                    // own.
                    sentenceResult.hypothesis = object.optString("hypothesis");
                    // A sentence without a "fluency" object gets the default value.
                    final JSONObject sentenceFluency = sentence.optJSONObject("fluency");
                    sentenceResult.fluency = sentenceFluency != null ? sentenceFluency.optInt("overall", defaultInt) : defaultInt;
                    sentenceResult.score  = sentence.optInt("score", defaultInt);
                    sentenceResult.words = new ArrayList<>();
                    final JSONArray wordInfo = sentence.optJSONArray("wordInfo");
                    // A sentence without a "wordInfo" array contributes no words.
                    for (int j = 0; wordInfo != null && j < wordInfo.length(); j++) {
                        final JSONObject word = wordInfo.getJSONObject(j);
                        String readingFlag = word.optString("type");
                        if (!readInsert.equals(readingFlag)){
                            int end;
                            RecordResult.WordResult wordResult = evalRet.allocWordResult();
                            wordResult.syllables = new ArrayList<>();
                            wordResult.wordStress = new ArrayList<>();
                            wordResult.symbols = new ArrayList<>();
                            wordResult.score = word.optInt("score", defaultInt);
                            wordResult.text = word.optString("refText");
                            wordResult.hypothesis = word.optString("hypothesis");
                            if (!TextUtils.isEmpty(wordResult.text)) {
                                // Finds the word at or after start. With the reference "i like
                                // it", "i" gives end 0 and start 1, "like" gives end 2 and start
                                // 6, and "it" gives end 7 and start 9. A miss returns -1, which is
                                // below start, so end becomes start+1 and start still moves
                                // forward by the word length.
                                end = refTextLower.indexOf(wordResult.text.toLowerCase(), start);
                                if (end < start)
                                    end = start + 1;
                                start = end + wordResult.text.length();
                            }else {
                                end = -1;
                            }
                            // An empty word text sets end to -1 and leaves start unchanged. Its
                            // fragment then falls back to 0 through the text length.
                            if (end >= 0) {
                                wordResult.fragment.start = end;
                                wordResult.fragment.end = start;
                            }else {
                                wordResult.fragment.start = 0;
                                wordResult.fragment.end = wordResult.text != null ? wordResult.text.length() : 0;
                            }

                            // Word times come from the sentence's "start" and "end", so all words
                            // in one sentence share the same time fragment.
                            wordResult.timeFragment.startTime = sentence.optInt("start",defaultInt);
                            wordResult.timeFragment.endTime = sentence.optInt("end",defaultInt);


                            // A missing score is -1, so it also counts as below 60. errChars holds
                            // the same fragment object as the word, so a change to one shows in
                            // the other.
                            if (wordResult.score < 60) {
                                evalRet.errChars.add(wordResult.fragment);
                            }

                            sentenceResult.words.add(wordResult);
                            evalRet.words.add(wordResult);
                        }
                        // An oov word reaches both lists. It is not an insert, so it was already
                        // added as a WordResult, and its refText is added to vocabularys here as
                        // well.
                        if (readoov.equals(readingFlag)) {
                            String voc = word.optString("refText");
                            if (voc != null)
                                evalRet.vocabularys.add(voc);
                        }
                    }
                    evalRet.sentences.add(sentenceResult);
                }

            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return evalRet;
    }

    /**
     * Used for every type without a parser of its own. It reads the common top-level fields and
     * collects the non-empty "text" values from params.request.params.answer into refText. No
     * word, sentence or error lists are created here.
     */
    private static RecordResult parseMultiLongAnswers(boolean onlineSpeech, String result) {

        RecordResult evalRet = new RecordResult();
        try {
            JSONObject object = new JSONObject(result);
            if (object.has("taskId")) {
                evalRet.id = object.optString("taskId");
            }
            evalRet.error = object.optString("error");
            evalRet.errorId = object.optInt("errId");
            evalRet.begin = object.optInt("startTime");
            evalRet.end = object.optInt("endTime");
            evalRet.waveTime = object.optInt("waveTime");
            evalRet.resultCost = object.optInt("get_result_cost");
            evalRet.hypothesis = object.optString("hypothesis");
            // Same fluency rule as parseAlpha: 80 by default, a nested "overall" value, or a plain
            // number.
            int fluency = 80;
            final JSONObject fluencyNode = object.optJSONObject("fluency");
            if(fluencyNode != null){
                fluency = fluencyNode.optInt("overall");
            }else {
                if(object.has("fluency"))
                    fluency = object.optInt("fluency");
            }
            evalRet.fluency = fluency;
            evalRet.integrity = object.optInt("integrity", defaultInt);
            evalRet.score = object.optInt("overall",defaultInt);
            evalRet.pronunciation = object.optInt("accuracy",defaultInt);
            evalRet.offlineSpeech = !onlineSpeech;
            if (onlineSpeech && object.has("audioUrl")){
                String audioUrl = object.optString("audioUrl");
                if (audioUrl.contains(".wav"))
                    evalRet.audioUrl = audioUrl;
                else {
                    evalRet.audioUrl = audioUrl.endsWith(".mp3") ? audioUrl : (audioUrl + ".mp3");
                }
            }
            final JSONObject paramsNode = object.optJSONObject("params");
            if (paramsNode != null) {
                final JSONObject request = paramsNode.optJSONObject("request");
                if (request != null) {
                    final JSONObject reqParams = request.optJSONObject("params");
                    if (reqParams != null) {
                        final String speechMode = reqParams.optString("mode");
                        final JSONArray answers = reqParams.optJSONArray("answer");
                        if (answers != null) {
                            final int sz = answers.length();
                            for(int i=0;i<sz;i++){
                                // An answer element that is not an object throws here and ends the
                                // whole parse through the catch below, leaving refText with the
                                // answers read so far.
                                final JSONObject one = answers.getJSONObject(i);
                                if(one != null){
                                    String txt = one.optString("text");
                                    if(!TextUtils.isEmpty(txt)) {
                                        evalRet.refText.add(txt);
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }catch (JSONException e) {
            e.printStackTrace();
        }
        return evalRet;
    }

    /**
     * Handles sentence (0) and word (2) results. Beyond the shared top-level fields, it reads
     * per-word syllables, phonemes, rhythm references and scores from the top-level wordInfo
     * array. It also matches each word into the reference text to get its character fragment.
     */
    private static RecordResult parseSentence(boolean onlineSpeech, String result, List<RecordEngineImp.StressToneSentence> params) {

        RecordResult evalRet = new RecordResult();
        try {
            JSONObject object = new JSONObject(result);
            RecordEngineImp.StressToneSentence stReference = null;
            if (params != null && params.size() > 0) {
                stReference = params.get(0);
            }
            evalRet.error = object.optString("error");
            evalRet.errorId = object.optInt("errId");
            if (object.has("taskId")) {
                evalRet.id = object.optString("taskId");
            }
            // txt starts as the JSON refText and is replaced by the first params sentence when
            // that is non-empty. The final txt is the text that words are matched against below,
            // while text keeps the JSON value.
            String txt = object.optString("refText");
            if (txt != null) {
                evalRet.text = txt;
            }
            if (stReference != null && !TextUtils.isEmpty(stReference.sentence)) {
                txt = stReference.sentence;
                evalRet.refText.add(txt);
            } else if (!TextUtils.isEmpty(txt)) {
                evalRet.refText.add(txt);
            }
            evalRet.begin = object.optInt("startTime");
            evalRet.end = object.optInt("endTime");
            evalRet.waveTime = object.optInt("waveTime");
            evalRet.hypothesis = object.optString("hypothesis");
            evalRet.resultCost = object.optInt("get_result_cost");
            // getInt succeeds for a plain numeric fluency. When the value is an object or absent
            // it throws, and the nested "overall" value is used instead. With neither, fluency
            // keeps RecordResult's own value instead of the 80 used by the other parsers.
            try {
                evalRet.fluency = object.getInt("fluency");
            } catch (JSONException e) {
                final JSONObject fluency = object.optJSONObject("fluency");
                if(fluency != null){
                    evalRet.fluency = fluency.optInt("overall");
                }
            }
            evalRet.integrity = object.optInt("integrity", defaultInt);
            evalRet.pronunciation = object.optInt("accuracy",defaultInt);
            evalRet.score = object.optInt("overall",defaultInt);
            evalRet.offlineSpeech = !onlineSpeech;
            if (onlineSpeech && object.has("audioUrl")){
                String audioUrl = object.optString("audioUrl");
                if (audioUrl.contains(".wav"))
                evalRet.audioUrl = audioUrl;
                else {
                    evalRet.audioUrl = audioUrl.endsWith(".mp3") ? audioUrl : (audioUrl + ".mp3");
                }
            }
            // speechMode stays empty unless params.request.params.mode exists. It only decides
            // whether word-stress and syllable entries are built below.
            String speechMode = "";
            final JSONObject paramsNode = object.optJSONObject("params");
            if(paramsNode != null){
                final JSONObject request = paramsNode.optJSONObject("request");
                if(request != null){
                    final JSONObject reqParams = request.optJSONObject("params");
                    if(reqParams != null){
                        speechMode = reqParams.optString("mode");
                    }
                }
            }
            final JSONObject rhythm = object.optJSONObject("rhythm");
            if (rhythm != null) {
                evalRet.rhythm = rhythm.optInt("overall",defaultInt);
            }
            final JSONArray wordInfo = object.optJSONArray("wordInfo");
            evalRet.words = new ArrayList<>();
            evalRet.sentences = new ArrayList<>();
            evalRet.errChars = new ArrayList<>();
            evalRet.vocabularys = new ArrayList<>();
            if (wordInfo != null) {
                final int sz = wordInfo.length();
                // start begins at -1, and indexOf treats a negative fromIndex as 0. With txt "good
                // day", "good" gives end 0 and start 4, and "day" gives end 5 and start 8. If the
                // first word misses, end stays -1, its fragment falls back to [0, length], and
                // start becomes length-1.
                int end = -1;
                int start = -1;
                // Lowercasing txt here and each word text below makes the match ignore case.
                txt = txt.toLowerCase();
                for (int i = 0; i < sz; i++) {
                    final JSONObject word = wordInfo.getJSONObject(i);
                    String readingFlag = word.optString("type");
                    if (!readInsert.equals(readingFlag)){
                        RecordResult.WordResult wordResult = evalRet.allocWordResult();
                        wordResult.wordStress = new ArrayList<>();
                        wordResult.syllables = new ArrayList<>();
                        wordResult.symbols = new ArrayList<>();
                        final JSONArray syllables = word.optJSONArray("syllables");
                        if(syllables != null){
                            int tmp = syllables.length();
                            for(int j=0;j<tmp;j++){
                                final JSONObject syllable = syllables.getJSONObject(j);
                                // Word-stress and syllable entries are built only when speechMode
                                // is "word". Phonemes are collected for every syllable in any
                                // mode.
                                if(tmp >0 && syllable != null){
                                        if(speechModeWord.equals(speechMode)) {
                                            wordResult.wordStress.add(evalRet.allocWordStress(syllable.optString("syllable"),
                                                    syllable.optInt("stressRef"),
                                                    syllable.optInt("stressScore")));
                                            wordResult.syllables.add(evalRet.allocSyllable(syllable.optInt("startTime"),
                                                    syllable.optInt("endTime"),
                                                    syllable.optString("syllable"),
                                                    syllable.optInt("score")));
                                        }
                                    JSONArray phonemes = syllable.optJSONArray("phonemes");
                                    if(phonemes != null){
                                        int len = phonemes.length();
                                        for (int k = 0; k < len; k++){
                                            final JSONObject phoneme = phonemes.getJSONObject(k);
                                            String phon = phoneme.optString("phoneme");
                                            String ph2alpha = phoneme.optString("ph2alpha");
                                            // Empty phonemes are skipped. Unlike parseAlpha, the
                                            // last allocSymbols argument is the entry's "ph2alpha"
                                            // string, and times come from startTime and endTime.
                                            if (phon.length() > 0){
                                                String tag = PhoneticSymbol.SYMBOL_PHONEME.get(phon);
                                                wordResult.symbols.add(evalRet.allocSymbols(phoneme.optString("phid"),
                                                        phoneme.optInt("startTime"),
                                                        phoneme.optInt("endTime"), tag, phon,
                                                        phoneme.optInt("score"), ph2alpha));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        wordResult.text = word.optString("refText");
                        wordResult.hypothesis = word.optString("hypothesis");
                        wordResult.start = word.optInt("startTime");
                        wordResult.end = word.optInt("endTime");
                        if (!TextUtils.isEmpty(wordResult.text)) {
                            end = txt.indexOf(wordResult.text.toLowerCase(), start);
                            if (end < start)
                                end = start + 1;
                            start = end + wordResult.text.length();
                        }else {
                            end = -1;
                        }
                        if (end >= 0) {
                            wordResult.fragment.start = end;
                            wordResult.fragment.end = start;
                        }else {
                            wordResult.fragment.start = 0;
                            wordResult.fragment.end = wordResult.text != null ? wordResult.text.length() : 0;
                        }

                        // The score defaults to 0 here rather than -1, so a word with no score
                        // still lands in errChars.
                        wordResult.score = word.optInt("score");
                        if (wordResult.score < 60){
                            evalRet.errChars.add(wordResult.fragment);
                        }
                        wordResult.fluency = word.optInt("fluency", defaultInt);
                        wordResult.integrity = word.optInt("integrity", defaultInt);
                        wordResult.pronunciation = word.optInt("accuracy",defaultInt);

                        // Each of the four references is read with a default of -1. A missing key
                        // therefore passes the != 0 test and stores -1 along with its score, and
                        // only an explicit 0 leaves the word's fields untouched. For example,
                        // {"stressRef":1,"stressScore":70} sets stressRef 1 and stress 70, while
                        // liaisonRef and liaisonScore both become -1.
                        final JSONObject reInfo = word.optJSONObject("rhythm");
                        if (reInfo != null) {
                            int levVal = reInfo.optInt("liaisonRef", defaultInt);
                            // The gate comes from "liaisonRef", and the score from "liaisonScore".
                            if (levVal != 0){
                                wordResult.liaisonRef = levVal;
                                wordResult.liaisonScore = reInfo.optInt("liaisonScore", defaultInt);
                            }

                            int stressVal = reInfo.optInt("stressRef", defaultInt);
                            if (stressVal != 0){
                                wordResult.stressRef = stressVal;
                                wordResult.stress = reInfo.optInt("stressScore", defaultInt);
                                // The overall stress, sense and tone come from the top-level
                                // rhythm. They are copied whenever any word passes its test, and
                                // later words write the same value again. If no word passes, these
                                // fields keep RecordResult's own values.
                                if (rhythm != null) {
                                    evalRet.stress = rhythm.optInt("stress");
                                }
                            }

                            int senseVal = reInfo.optInt("senseRef", defaultInt);
                            if (senseVal != 0){
                                wordResult.senseRef = senseVal;
                                wordResult.senseScore = reInfo.optInt("senseScore", defaultInt);
                                if (rhythm != null) {
                                    evalRet.sense = rhythm.optInt("sense");
                                }
                            }

                            int valTone = reInfo.optInt("toneRef", defaultInt);
                            if (valTone != 0){
                                wordResult.toneRef = valTone;
                                wordResult.tone = reInfo.optInt("toneScore", defaultInt);
                                if (rhythm != null) {
                                    evalRet.tone = rhythm.optInt("tone");
                                }
                            }
                        }
                        // The time fragment uses -1 for missing times, unlike start and end above,
                        // which default to 0.
                        wordResult.timeFragment.startTime = word.optInt("startTime",defaultInt);
                        wordResult.timeFragment.endTime = word.optInt("endTime",defaultInt);

                        evalRet.words.add(wordResult);
                    }
                    // As in parseChapter, an oov word is both kept in words and added to
                    // vocabularys.
                    if (readoov.equals(readingFlag)) {
                        String voc = word.optString("refText");
                        if (voc != null)
                            evalRet.vocabularys.add(voc);
                    }
                }
            }
        }catch (JSONException e) {
            // A JSON error is printed and not rethrown. The partly filled evalRet is returned,
            // holding the words parsed before the failure.
            e.printStackTrace();
        }
        return evalRet;
    }
}
