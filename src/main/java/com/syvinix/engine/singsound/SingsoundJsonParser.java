/*
 * Turns a speech-scoring engine's JSON response into a RecordResult. parse picks one of four
 * private parsers by question type, then stamps the engine source and passes the error text
 * through standardErr. Every parser does the same first steps. It fills the record id and audio
 * URL, then the reference text, then timing from the "result" object, where begin is delaytime and
 * end is begin plus wavetime. The sentence and paragraph parsers also build per-word results. They
 * place each word inside the lower-cased reference text with a pointer that only moves forward.
 * Two public helpers clamp request tuning values to fixed ranges.
 */
package com.syvinix.engine.singsound;

import android.text.TextUtils;

import com.web.old.fly.record.engine.PhoneticSymbol;
import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.engine.RecordEngineImp;
import com.syvinix.engine.RecordResult;
import com.syvinix.utils.DataConversionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingsoundJsonParser {

    /**
     * Inclusive range kept by convertRateScale; any rate scale outside 0.8–1.5 becomes 1.0.
     */
    private static final float maxRateScale = 1.5f;
    private static final float minRateScale = 0.8f;
    /**
     * Inclusive range kept by convertScoreAdjust; any adjust outside 0–4 becomes 0.
     */
    private static final float maxAdjust = 4.0f;
    private static final float minAdjust = 0.0f;
    /**
     * Stored when a score field is missing from the response, so callers can tell "absent" (-1)
     * from a real score of 0.
     */
    private static final int defaultInt = -1;

    /**
     * Chooses the parser for the question type and returns the filled result. It copies the engine
     * type and its display name onto the result, and sets the error through standardErr with
     * coding 2. Each parser returns a new RecordResult, even when the JSON has no "result" object.
     */
    public static RecordResult parse(boolean autowave, JSONObject json, int quesType, List<RecordEngineImp.StressToneSentence> refTexts, RecordEngineFactory.RecordEngineType from) {
        RecordResult result;
        // question types 0 and 2 are sentences, 1 a paragraph, 8 an alphabet; all others are long answers
        switch (quesType) {
            case 0:

            case 2:
                result = parseSentence(autowave, json, refTexts);
                break;
            case 1:
                result = parseParagraph(autowave, json, refTexts);
                break;
            case 8:
                result = parseAlpha(autowave, json, refTexts);
                break;
            default:
                result = parseMultiLongAnswers(autowave, json);
                break;
        }
        if (result !=null) {
            result.from = from;
            result._from = DataConversionUtils.getEngineName(from);

            // standardErr returns the error string unchanged, so the parser's message (or the
            // RecordResult default, as parseAlpha never sets error) is kept.
            result.error = standardErr(2, result.errorId, result.error);
        }

        return result;
    }

    /**
     * Parses a letter question. It reads only the phone-level entries of each "details" item and
     * collects them into one flat result.alphas list, with no per-word grouping. error and errId
     * are not read here.
     */
    private static RecordResult parseAlpha(boolean autowave, JSONObject json,List<RecordEngineImp.StressToneSentence> refTexts) {

        RecordEngineImp.StressToneSentence refText = null;
        RecordResult result = new RecordResult();
        if (refTexts != null && refTexts.size()>0) {
            refText = refTexts.get(0);
        }

        try {
            result.offlineSpeech = !autowave;
            // Responses with a recordId get ".mp3" appended to their audio URL base. Responses
            // without one use request_id as the id and leave audioUrl unset.
            if (json.has("recordId")) {
                result.id = json.optString("recordId");
                result.audioUrl = json.optString("audioUrl") + ".mp3";
            } else {
                result.id = json.optString("request_id");
            }

            // optString returns "" for a missing key, so text becomes "" rather than staying unset
            // when the response has no refText.
            String refText1 = json.optString("refText");
            if (refText1 != null) {
                result.text = refText1;
            }

            // The caller's first reference sentence wins over the response's refText, and at most
            // one reference text is added.
            if (refText != null && !TextUtils.isEmpty(refText.sentence)) {
                String string = refText.sentence;
                result.refText.add(string);
            }
            else if (!TextUtils.isEmpty(refText1)) {
                result.refText.add(refText1);
            }
            JSONObject info = json.optJSONObject("result");
            // Without a "result" object, only the id, audio and reference text are filled.
            if (info == null) return result;

            result.begin = info.optInt("delaytime");
            // end is measured from the same origin as begin: delaytime 300 and wavetime 2000 give
            // begin 300 and end 2300. resultCost repeats delaytime.
            result.end = result.begin + info.optInt("wavetime");
            result.resultCost = info.optInt("delaytime");
            result.score = info.optInt("overall", defaultInt);
            result.alphas = new ArrayList<RecordResult.Symbols>();

            JSONArray array = info.optJSONArray("details");
            if(array != null){
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);
                    JSONArray phones = object.optJSONArray("phone");
                    if(phones != null){
                        int phone_len = phones.length();
                        for (int j = 0; j < phone_len; j++) {
                            JSONObject p_obj = phones.getJSONObject(j);
                            String ch = p_obj.optString("char");
                            String ph2alpha = p_obj.optString("ph2alpha");
                            // Phones with an empty "char" are skipped. The phoneme comes from the
                            // PhoneticSymbol table keyed by that char and is cast to String as is.
                            if (ch.length() > 0) {
                                String phoneme = (String) PhoneticSymbol.SYMBOL_PHONEME.get(ch);
                                RecordResult.Symbols result1 = result.allocSymbols(p_obj.optString("phid"),
                                        p_obj.optInt("start"), p_obj.optInt("end"),
                                        phoneme, ch,p_obj.optInt("score"),ph2alpha);
                                result.alphas.add(result1);
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses a long-answer question. The reference texts come from the request echo under
     * params.request.lm, and only timing and the overall score are read from "result". Unlike the
     * other parsers, a missing "overall" here gives 0, not -1.
     */
    private static RecordResult parseMultiLongAnswers(boolean autowave, JSONObject json) {
        RecordResult result = new RecordResult();
        try {
            result.offlineSpeech = !autowave;
            if (json.has("recordId")) {
                result.id = json.optString("recordId");
                result.audioUrl = json.optString("audioUrl") + ".mp3";
            } else {
                result.id = json.optString("request_id");
            }

            result.error = json.optString("error");
            result.errorId = json.optInt("errId");

            JSONObject params = json.optJSONObject("params");
            if (params != null) {

                JSONObject request = params.optJSONObject("request");
                if (request != null) {
                    // Each non-empty lm text becomes a reference text, in order; empty entries are
                    // dropped.
                    JSONArray lm = request.optJSONArray("lm");
                    if(lm != null){
                        int len = lm.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject lmObj = lm.getJSONObject(i);
                            String text = lmObj.optString("text");

                            if (!TextUtils.isEmpty(text)) {
                                result.refText.add(text);
                            }
                        }
                    }

                }
            }

            JSONObject info = json.optJSONObject("result");
            if (info != null) {
                result.begin = info.optInt("delaytime");
                result.resultCost = info.optInt("delaytime");
                result.end = info.optInt("wavetime") + result.begin;
                result.score = info.optInt("overall");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses a paragraph question into paragraph scores, phoneme statistics and one SentenceResult
     * per "details" entry. Each sentence holds its words. Every word is also added to the flat
     * result.words list and located in the first reference text.
     */
    private static RecordResult parseParagraph(boolean autowave, JSONObject json, List<RecordEngineImp.StressToneSentence> refTexts) {

        RecordEngineImp.StressToneSentence refText = null;
        RecordResult result = new RecordResult();
        if (refTexts != null && refTexts.size()>0) {
            refText = refTexts.get(0);
        }

        try {
            result.offlineSpeech = !autowave;
            if (json.has("recordId")) {
                result.id = json.optString("recordId");
                result.audioUrl = json.optString("audioUrl") + ".mp3";
            } else {
                result.id = json.optString("request_id");
            }

            result.error = json.optString("error");
            result.errorId = json.optInt("errId");



            // refText may be an object holding "lm" or a plain string. In either form, a value
            // containing "s:" or "t:" is not used as a reference text.
            JSONObject refText1 = json.optJSONObject("refText");
            if (refText1 != null) {
                String _lm = refText1.optString("lm");
                if (!TextUtils.isEmpty(_lm) && !_lm.contains("s:") && !_lm.contains("t:")) {
                    result.refText.add(_lm);
                }
            } else {
                String _lm = json.optString("refText");
                if (!TextUtils.isEmpty(_lm) && !_lm.contains("s:") && !_lm.contains("t:")) {
                    result.refText.add(_lm);
                }
            }

            // The caller's sentence is used only when the response supplied no usable reference
            // text.
            if (refText != null && result.refText.size() == 0) {
                result.refText.add(refText.sentence);
            }

            JSONObject info = json.optJSONObject("result");
            if (info == null) return result;

            result.begin = info.optInt("delaytime");
            result.end = result.begin + info.optInt("wavetime");
            result.resultCost = info.optInt("delaytime");
            JSONObject fluency = info.optJSONObject("fluency");
            // Fluency has three cases. An object gives its "overall" ({"fluency":{"overall":72}}
            // gives 72). A plain number gives that number ("fluency":65 gives 65). No key at all
            // gives 80. An object without "overall" gives 0.
            int fluencyscore = 80;
            if(fluency != null){
                fluencyscore = fluency.optInt("overall");
            }else {
                if(info.has("fluency")){
                    fluencyscore=info.optInt("fluency");
                }
            }
            result.fluency =  fluencyscore;
            result.integrity = info.optInt("integrity", defaultInt);
            result.score = info.optInt("overall", defaultInt);

            result.pronunciation = info.optInt("pron", defaultInt);

            JSONObject rhythm = info.optJSONObject("rhythm");
            if (rhythm != null) {
                result.rhythm = rhythm.optInt("overall", defaultInt);

            }
            // Once a "result" object exists, these lists are always created, even if empty, so
            // readers get empty lists rather than null.
            result.statics = new ArrayList<RecordResult.StaticPh>();
            JSONArray array = info.optJSONArray("statics");
            if(array != null){
                int len = array.length();
                for (int i = 0; i < len; i++) {
                    JSONObject object = array.getJSONObject(i);

                    RecordResult.StaticPh statics = result.allocStaticPh(object.optString("char"),
                            object.optInt("count"), object.optInt("score"));
                    result.statics.add(statics);
                }
            }
            JSONArray array_details = info.optJSONArray("details");
            result.words = new ArrayList<RecordResult.WordResult>();
            result.sentences = new ArrayList<RecordResult.SentenceResult>();
            result.errChars = new ArrayList<RecordResult.Fragment>();
            result.vocabularys = new ArrayList<String>();
            if(array_details != null) {
                // The pointer is declared outside the sentence loop, so matching runs through the
                // whole paragraph and repeated words map to successive occurrences. With no
                // reference text, sentence is "" and no word is found.
                int sentence_pointer = 0;
                String sentence = "";
                if (result.refText.size() > 0) {
                    sentence = result.refText.get(0).toLowerCase();
                }
                int len = array_details.length();
                for (int i = 0; i < len; i++) {
                    RecordResult.SentenceResult sentenceResult = result.allocSentenceResult();
                    JSONObject object = array_details.getJSONObject(i);
                    sentenceResult.text = object.optString("text");
                    // A sentence with no "fluency" object gets the default fluency.
                    JSONObject sntFluency = object.optJSONObject("fluency");
                    sentenceResult.fluency = sntFluency != null ? sntFluency.optInt("overall", defaultInt) : defaultInt;
                    sentenceResult.score = object.optInt("score", defaultInt);
                    sentenceResult.words = new ArrayList<RecordResult.WordResult>();

                    JSONArray words = object.optJSONArray("snt_details");

                    // A sentence without "snt_details" gets no words.
                    for (int j = 0; words != null && j < words.length(); j++) {
                        JSONObject wordObj = words.getJSONObject(j);
                        RecordResult.WordResult wordResult = result.allocWordResult();
                        wordResult.syllables = new ArrayList<RecordResult.Syllable>();
                        wordResult.wordStress = new ArrayList<RecordResult.WordStress>();
                        wordResult.symbols = new ArrayList<RecordResult.Symbols>();

                        int score = wordObj.optInt("score", defaultInt);
                        wordResult.score = score;
                        wordResult.text = wordObj.optString("char");
                        int fake_pron = object.optInt("fake_pron", defaultInt);
                        if (fake_pron == 1 && wordResult.text != null) {
                            result.vocabularys.add(wordResult.text);
                        }

                        int index = -1;
                        int end = -1;
                        int length = -1;
                        // For "i like it", "i" matches at 0 (end 1) and "like" at 2 (end 6). A
                        // word that is not found gets indexOf -1, which is below the pointer, so
                        // it is placed at pointer + 1.
                        if (!TextUtils.isEmpty(wordResult.text)) {
                            index = sentence.indexOf(wordResult.text.toLowerCase(), sentence_pointer);
                            if (index < sentence_pointer) {
                                index = sentence_pointer + 1;
                            }
                            length = wordResult.text.length();
                            end = index + length;
                            sentence_pointer = end;
                        }

                        // index stays -1 only for an empty word text; then the fragment spans 0 to
                        // the text length.
                        if(index>=0){
                            wordResult.fragment.start = index;
                            wordResult.fragment.end = end;
                        }else {
                            wordResult.fragment.start=0;
                            wordResult.fragment.end=wordResult.text != null?wordResult.text.length():0;
                        }

                        wordResult.timeFragment.startTime = object.optInt("start", defaultInt);
                        wordResult.timeFragment.endTime = object.optInt("end", defaultInt);


                        // Words scoring under 60, including a missing score of -1, add their
                        // fragment object itself to errChars.
                        if (wordResult.score < 60) {
                            result.errChars.add(wordResult.fragment);
                        }
                        sentenceResult.words.add(wordResult);
                        result.words.add(wordResult);
                    }
                    result.sentences.add(sentenceResult);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Parses a sentence or word question. Each "details" entry is one word, with its phones,
     * syllables, stress marks, scores and liaison, stress, sense and tone values. There is no
     * sentence grouping here, so result.sentences stays empty.
     */
    private static RecordResult parseSentence(boolean autowave, JSONObject json, List<RecordEngineImp.StressToneSentence> refTexts) {

        RecordResult result = new RecordResult();
        RecordEngineImp.StressToneSentence refText = null;
        String refText1;

        try {
            if (refTexts != null && refTexts.size()>0) {
                refText = refTexts.get(0);
            }
            result.offlineSpeech = !autowave;
            if (json.has("recordId")) {
                result.id = json.optString("recordId");
                result.audioUrl = json.optString("audioUrl") + ".mp3";
            } else {
                result.id = json.optString("request_id");
            }

            result.error = json.optString("error");
            result.errorId = json.optInt("errId");

            // When the caller gave a sentence, refText1 is replaced by it below, and that string
            // is the one words are matched against. optString never yields null, so refText1 is
            // safe to lower-case.
            refText1 = json.optString("refText");
            if (refText1 != null) {
                result.text = refText1;
            }

            if (refText != null && !TextUtils.isEmpty(refText.sentence)) {
                refText1 = refText.sentence;
                result.refText.add(refText1);
            }
            else if (!TextUtils.isEmpty(refText1)) {
                result.refText.add(refText1);
            }

            JSONObject info = json.optJSONObject("result");
            if (info == null) return result;

            result.begin = info.optInt("delaytime");
            result.end = result.begin + info.optInt("wavetime");
            result.resultCost = info.optInt("delaytime");

            // getInt accepts a number or a numeric string. An object or a missing key throws, and
            // then the object's "overall" is used. If "fluency" is absent altogether,
            // result.fluency keeps its default.
            try {
                result.fluency = info.getInt("fluency");
            }catch (JSONException e){
                JSONObject fluency = info.optJSONObject("fluency");
                if(fluency != null){
                    result.fluency = fluency.optInt("overall");
                }
            }


            result.integrity = info.optInt("integrity", defaultInt);

            result.pronunciation = info.optInt("pron", defaultInt);

            result.score = info.optInt("overall", defaultInt);
            JSONObject rhythm = info.optJSONObject("rhythm");
            if (rhythm != null) {
                result.rhythm = rhythm.optInt("overall", defaultInt);
            }
            result.statics = new ArrayList<RecordResult.StaticPh>();
            JSONArray array = info.optJSONArray("statics");
            if(array != null) {
                int staticLen = array.length();
                for (int i = 0; i < staticLen; i++) {
                    JSONObject object = array.getJSONObject(i);

                    RecordResult.StaticPh statics = result.allocStaticPh(object.optString("char"),
                            object.optInt("count"), object.optInt("score"));
                    result.statics.add(statics);
                }
            }
            JSONArray array_details = info.optJSONArray("details");
            result.words = new ArrayList<RecordResult.WordResult>();
            result.sentences = new ArrayList<RecordResult.SentenceResult>();
            result.errChars = new ArrayList<RecordResult.Fragment>();
            result.vocabularys = new ArrayList<String>();

            if(array_details!=null) {

                int len = array_details.length();
                String sentence = refText1.toLowerCase();
                // The pointer starts at -1, and String.indexOf treats a negative start as 0. In
                // "good morning", "good" matches at 0 (end 4) and "morning" at 5 (end 12). If the
                // first word is missing, index stays -1 because -1 is not below -1, and the
                // fragment falls back to 0..length.
                int sentence_pointer = -1;

                for (int i = 0; i < len; i++) {
                    JSONObject object = array_details.getJSONObject(i);
                    RecordResult.WordResult wordResult = result.allocWordResult();
                    JSONArray phones = object.optJSONArray("phone");
                    if (phones != null) {
                        int phone_len = phones.length();
                        wordResult.symbols = new ArrayList<RecordResult.Symbols>();

                        for (int j = 0; j < phone_len; j++) {
                            JSONObject p_obj = phones.getJSONObject(j);
                            String ch = p_obj.optString("char");
                            String ph2alpha = p_obj.optString("ph2alpha");
                            if (ch.length() > 0) {
                                String phoneme = (String) PhoneticSymbol.SYMBOL_PHONEME.get(ch);
                                RecordResult.Symbols result1 = result.allocSymbols(p_obj.optString("phid"),
                                        p_obj.optInt("start"), p_obj.optInt("end"),
                                        phoneme, ch,p_obj.optInt("score"),ph2alpha);
                                wordResult.symbols.add(result1);
                            }
                        }
                    }
                    wordResult.syllables = new ArrayList<RecordResult.Syllable>();

                    JSONArray syllables = object.optJSONArray("syllable");
                    if (syllables != null) {
                        int syllable_len = syllables.length();
                        for (int k = 0; k < syllable_len; k++) {
                            JSONObject syllableObj = syllables.getJSONObject(k);
                            if(syllables.length()>0&&syllableObj != null) {
                                RecordResult.Syllable syllableResult = result.allocSyllable(
                                        syllableObj.optInt("start"),
                                        syllableObj.optInt("end"),
                                        syllableObj.optString("char"),
                                        syllableObj.optInt("score"));
                                wordResult.syllables.add(syllableResult);
                            }
                        }
                    }

                    wordResult.wordStress = new ArrayList<RecordResult.WordStress>();
                    JSONArray stress = object.optJSONArray("stress");
                    if (stress != null) {
                        int stress_len = stress.length();
                        for (int k = 0; k < stress_len; k++) {
                            JSONObject stressObj = stress.getJSONObject(k);
                            if(stress.length()>0&&stressObj != null) {
                                RecordResult.WordStress stressResult = result.allocWordStress(
                                        stressObj.optString("char"),
                                        stressObj.optInt("ref"),
                                        stressObj.optInt("score")
                                );
                                wordResult.wordStress.add(stressResult);
                            }
                        }
                    }

                    wordResult.text = object.optString("char");
                    int fake_pron = object.optInt("fake_pron", defaultInt);
                    if (fake_pron == 1 && wordResult.text != null) {
                        result.vocabularys.add(wordResult.text);
                    }


                    int index = -1;
                    int end = -1;
                    int length = -1;
                    if (!TextUtils.isEmpty(wordResult.text)) {
                        index = sentence.indexOf(wordResult.text.toLowerCase(), sentence_pointer);
                        if (index < sentence_pointer) {
                            index = sentence_pointer + 1;
                        }
                        length = wordResult.text.length();
                        end = index + length;
                        sentence_pointer = end;
                    }

                    if (index >= 0) {
                        wordResult.fragment.start = index;
                        wordResult.fragment.end = end;
                    } else {
                        wordResult.fragment.start = 0;
                        wordResult.fragment.end = wordResult.text != null ? wordResult.text.length() : 0;
                    }

                    // A missing word score reads as 0 here, so such a word is always listed in
                    // errChars.
                    int score = object.optInt("score");
                    wordResult.score = score;
                    if (wordResult.score < 60) {
                        result.errChars.add(wordResult.fragment);
                    }
                    wordResult.fluency = object.optInt("fluency", defaultInt);
                    wordResult.integrity = object.optInt("integrity", defaultInt);
                    wordResult.pronunciation = object.optInt("pron", defaultInt);
                    wordResult.liaisonRef = object.optInt("liaisonref", defaultInt);
                    wordResult.liaisonScore = object.optInt("liaisonscore", defaultInt);
                    wordResult.liaisonRef = object.optInt("liaisonref", defaultInt);
                    // A word gets stress, sense or tone values only when its matching ref field is
                    // non-zero. Only then is the sentence-wide value copied from rhythm onto the
                    // result. If no word has the ref, result.stress, result.sense and result.tone
                    // keep their defaults.
                    if (object.optInt("stressref") != 0) {
                        wordResult.stressRef = object.optInt("stressref", defaultInt);
                        wordResult.stress = object.optInt("stressscore", defaultInt);
                        if (rhythm != null) {
                            result.stress = rhythm.optInt("stress", defaultInt);
                        }
                    }
                    if (object.optInt("senseref") != 0) {
                        wordResult.senseRef = object.optInt("senseref", defaultInt);
                        wordResult.senseScore = object.optInt("sensescore", defaultInt);
                        if (rhythm != null) {
                            result.sense = rhythm.optInt("sense", defaultInt);
                        }
                    }
                    if (object.optInt("toneref") != 0) {
                        wordResult.toneRef = object.optInt("toneref", defaultInt);
                        wordResult.tone = object.optInt("tonescore", defaultInt);
                        if (rhythm != null) {
                            result.tone = rhythm.optInt("tone", defaultInt);
                        }
                    }

                    wordResult.timeFragment.startTime = object.optInt("start", defaultInt);
                    wordResult.timeFragment.endTime = object.optInt("end", defaultInt);

                    result.words.add(wordResult);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns error unchanged; coding and errId do not affect the result.
     */
    public static String standardErr(int coding, int errId, String error) {
        return error;
    }

    /**
     * Maps a 0–4 grade onto a hundred scale: 0 or below gives 0, 1 gives 54, 2 gives 69, 3 gives
     * 85, and 4 or above gives 100.
     */
    private static int fourToHundred(int score) {
        if(score <= 0) {
            return 0;
        }else if(score == 1) {
            return 54;
        }else if(score == 2) {
            return 69;
        }else if(score == 3) {
            return 85;
        }else {
            return 100;
        }
    }

    /**
     * Keeps a value inside 0.8–1.5 and returns 1.0 otherwise: 1.2 stays 1.2 and 2.0 becomes 1.0.
     */
    public static float convertRateScale(float rateScale) {
        if(rateScale < minRateScale || rateScale > maxRateScale)
        {
            return 1.0f;
        }
        return rateScale;
    }

    /**
     * Truncates a value inside 0–4 toward zero (2.7 gives 2) and returns 0 for anything outside
     * the range.
     */
    public static int convertScoreAdjust(float scoreAdjust) {
        if(scoreAdjust < minAdjust || scoreAdjust > maxAdjust)
        {
            return 0;
        }
        return (int)scoreAdjust;
    }

}
