/*
 * Turns a JSON evaluation response into a RecordResult, with one parser per test type: sentence
 * for types 0 and 2, paragraph for type 1, and multi-answer for type 3 and any other value. Each
 * parser first fills the record id, audio URL, reference text and top-level error fields. If there
 * is a nested "result" object, it then reads the scores from it. The sentence and paragraph
 * parsers also map each scored word onto a character range of the reference text, adding words
 * that score under 60 to errChars. A JSONException is printed and the partly filled result is
 * still returned. parse then tags the engine source and rewrites the error text through
 * standardErr.
 */
package com.syvinix.engine.skegn;

import android.text.TextUtils;

import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.engine.RecordEngineImp;
import com.syvinix.engine.RecordResult;
import com.syvinix.utils.DataConversionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkegnJsonParser {

    public static RecordResult parse(
            String json, String question, int type, List<RecordEngineImp.StressToneSentence> toneArray) {
        RecordResult result;
        switch (type) {
            case 0:
                result = parseSentence(json, toneArray);
                break;
            case 1:
                result = parseParagraph(json, toneArray);
                break;
            case 2:
                result = parseSentence(json, toneArray);
                break;
            case 3:
                result = parseMultiAnswers(json);
                break;
            default:
                result = parseMultiAnswers(json);
                break;
        }
        if (result != null) {
            result.from = RecordEngineFactory.RecordEngineType.kSkegn;
            result._from = DataConversionUtils.getEngineName(result.from);
            // Action id 3 is fixed here. For example, errorId 20009 with error "timeout" becomes
            // the network message followed by "（3-20009-timeout）".
            result.error = standardErr(3, result.errorId, result.error);
        }
        return result;
    }

    /**
     * 解析多答案识别的结果
     */
    private static RecordResult parseMultiAnswers(String json) {
        RecordResult result = new RecordResult();
        try {
            JSONObject jobject = new JSONObject(json);
            result.id = jobject.optString("recordId");
            String tmpAudioUrl = jobject.optString("audioUrl");
            // optString returns "" for a missing key, so audioUrl is only set when the response
            // has a value, which gets a scheme and ".mp3" added.
            if (tmpAudioUrl.length() > 0) {
                result.audioUrl = "http://" + tmpAudioUrl + ".mp3";
            }

            String text = jobject.optString("refText");
            if (text != null) {
                // The regex escapes the pipe, so it splits on a literal '|' and skips empty
                // pieces: "yes||no" gives ["yes", "no"].
                String[] array = text.split("\\|");
                for (String t : array) {
                    if (!TextUtils.isEmpty(t)) {
                        result.refText.add(t);
                    }
                }
            }
            JSONObject inResult = jobject.optJSONObject("result");
            // Without a nested result, only the id, URL and reference answers are filled, and all
            // scores keep their defaults.
            if (inResult == null) {
                return result;
            }
            if (inResult.has("error_msg")) {
                result.error = inResult.optString("error_msg");
            }
            if (inResult.has("error_code")) {
                result.errorId = inResult.optInt("error_code");
            }
            result.begin = 0;
            double duration = inResult.optDouble("duration");
            // Duration comes in seconds and is stored as milliseconds: 2.5 gives 2500. A missing
            // duration is NaN, and NaN casts to 0.
            result.end = (int) (duration * 1000);
            // -1 marks a score the response did not include.
            result.score = inResult.optInt("overall", -1);
            result.pronunciation = inResult.optInt("pronunciation", -1);
            result.fluency = inResult.optInt("fluency", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析段落测评的结果
     */
    private static RecordResult parseParagraph(
            String json, List<RecordEngineImp.StressToneSentence> toneArray) {
        RecordResult result = new RecordResult();
        try {
            JSONObject jobject = new JSONObject(json);
            String recordId = jobject.optString("recordId");

            result.id = recordId;
            String audioUrl = jobject.optString("audioUrl");
            if (audioUrl.length() > 0) {
                audioUrl = "http://" + audioUrl + ".mp3";
                result.audioUrl = audioUrl;
            }
            RecordEngineImp.StressToneSentence toneSentence = null;
            // Only the first stress/tone sentence is used, and only as a fallback reference text.
            if (toneArray != null && toneArray.size() > 0) {
                toneSentence = toneArray.get(0);
            }
            JSONObject jo = jobject.optJSONObject("refText");
            if (jo != null) {
                String tmp = jo.optString("lm");
                // The "lm" text is ignored if it holds "s:" or "t:" markers. The tone sentence's
                // text is then used instead, when one is given.
                if (!TextUtils.isEmpty(tmp)
                        && !tmp.contains("s:") && !tmp.contains("t:"))
                    result.refText.add(tmp);
            }
            if (toneSentence != null && result.refText.size() == 0) {
                result.refText.add(toneSentence.sentence);
            }
            // 请求参数异常，如badcase
            result.error = jobject.optString("error");
            // These top-level values are overwritten below when the nested result carries its own
            // error_msg or error_code.
            result.errorId = jobject.optInt("errId");

            JSONObject inobj = jobject.optJSONObject("result");
            if (inobj == null) {
                return result;
            }

            if (inobj.has("error_msg")) {
                result.error = inobj.optString("error_msg");
            }
            if (inobj.has("error_code")) {
                result.errorId = inobj.optInt("error_code");
            }

            result.begin = 0;
            double duration = inobj.optDouble("duration");
            result.end = (int) (duration * 1000);
            result.fluency = inobj.optInt("fluency", -1);
            result.integrity = inobj.optInt("integrity", -1);
            result.score = inobj.optInt("overall", -1);
            result.pronunciation = inobj.optInt("pronunciation", -1);

            JSONArray jsonSentenceArray = inobj.optJSONArray("sentences");

            result.words = new ArrayList<>();
            result.errChars = new ArrayList<>();
            if (jsonSentenceArray != null) {
                // The reference and sentence texts are both lowercased, so matching ignores case.
                // An empty reference makes every non-empty sentence return -1 and use the fallback
                // range.
                String orignalText = "";
                if (result.refText.size() > 0) {
                    orignalText = result.refText.get(0).toLowerCase();
                }
                int len = jsonSentenceArray.length();
                for (int i = 0; i < len; i++) {
                    int found, fragLength;
                    JSONObject jsonSentence = jsonSentenceArray.getJSONObject(i);
                    String sentence = jsonSentence.optString("sentence").toLowerCase();
                    if (!TextUtils.isEmpty(sentence)) {
                        // Offset of this sentence in the lowercased reference text, or -1 when
                        // absent or empty, which makes the words below use the fallback range.
                        found = orignalText.indexOf(sentence);
                        fragLength = sentence.length();
                    } else {
                        found = fragLength = -1;
                    }
                    JSONArray jsonDetailArray = jsonSentence.optJSONArray("details");
                    // wordOffset moves past each matched word, so repeated words match successive
                    // occurrences. With sentence "the cat the" found at offset 10, the words map
                    // to 10–13, 14–17 and 18–21.
                    int wordOffset = 0;
                    for (int j = 0; j < jsonDetailArray.length(); j++) {
                        JSONObject jsonDetail = jsonDetailArray.getJSONObject(j);
                        RecordResult.WordResult wordResult = result.allocWordResult();

                        wordResult.score = jsonDetail.optInt("overall");
                        int start = -1, end = -1;

                        wordResult.text = jsonDetail.optString("word");
                        if (!TextUtils.isEmpty(wordResult.text)) {
                            int pos = sentence.indexOf(wordResult.text.toLowerCase(), wordOffset);
                            // A word gets an absolute range only when it is found in the sentence
                            // and the sentence is found in the reference. If either lookup fails,
                            // the word keeps its text but falls back to the range 0 to its own
                            // length.
                            if (pos >= 0 && found >= 0) {
                                start = pos + found;
                                end = start + wordResult.text.length();
                                wordOffset = pos + wordResult.text.length();
                            }
                        }
                        if (start >= 0) {
                            wordResult.fragment.start = start;
                            wordResult.fragment.end = end;
                        } else {
                            wordResult.fragment.start = 0;
                            wordResult.fragment.end = (wordResult.text != null) ? wordResult.text.length() : 0;
                        }
                        // optInt returns 0 for a missing "overall", so such a word counts as an
                        // error. The same fragment object is stored in errChars and in the word.
                        if (wordResult.score < 60) {
                            result.errChars.add(wordResult.fragment);
                        }
                        result.words.add(wordResult);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解析句子评测的结果
     */
    private static RecordResult parseSentence(
            String json, List<RecordEngineImp.StressToneSentence> sType) {
        RecordResult result = new RecordResult();
        try {
            RecordEngineImp.StressToneSentence sentence = null;
            if (sType != null && sType.size() > 0) {
                sentence = sType.get(0);
            }
            JSONObject jobject = new JSONObject(json);
            String recordId = jobject.optString("recordId");
            result.id = recordId;
            String audioUrl = jobject.optString("audioUrl");
            if (audioUrl.length() > 0) {
                audioUrl = "http://" + audioUrl + ".mp3";
                result.audioUrl = audioUrl;
            }

            String refText = jobject.optString("refText");
            // A non-empty tone sentence replaces the response's refText. It is also the text that
            // words are matched against below.
            if (sentence != null && !TextUtils.isEmpty(sentence.sentence)) {
                refText = sentence.sentence;
                result.refText.add(refText);
            } else if (!TextUtils.isEmpty(refText)) {
                result.refText.add(refText);
            }

            // 请求参数异常，如badcase
            result.error = jobject.optString("error");
            result.errorId = jobject.optInt("errId");

            JSONObject inobj = jobject.optJSONObject("result");
            if (inobj == null) {
                return result;
            }

            if (inobj.has("error_msg")) {
                result.error = inobj.optString("error_msg");
            }

            if (inobj.has("error_code")) {
                result.errorId = inobj.optInt("error_code");
            }

            result.begin = 0;
            double duration = inobj.optDouble("duration");
            result.end = (int) (duration * 1000);

            // Fluency is either a plain number or an object whose "overall" holds the score. If it
            // is neither, the field keeps its default.
            try {
                result.fluency = inobj.getInt("fluency");
            } catch (JSONException e) {
                JSONObject fluencyObj = inobj.optJSONObject("fluency");
                if (fluencyObj != null) {
                    result.fluency = fluencyObj.optInt("overall", -1);
                }
            }
            result.integrity = inobj.optInt("integrity", -1);
            result.pronunciation = inobj.optInt("pronunciation", -1);
            result.score = inobj.optInt("overall", -1);

            // A first tone entry with z 1 expects a rising rear tone, and z 0 expects one that is
            // not rising. A match scores 100, otherwise 0. For example, z 1 with rear_tone "RISE"
            // gives 100.
            if (sentence != null && sentence.toneArray.size() > 0) {
                int tone = sentence.toneArray.get(0).z;
                String rear_tone = inobj.optString("rear_tone");
                boolean rs = rear_tone.equalsIgnoreCase("rise");
                if ((rs && tone == 1) || (!rs && tone == 0)) {
                    result.tone = 100;
                } else {
                    result.tone = 0;
                }
            }
            JSONArray jsonArray = inobj.optJSONArray("words");

            result.words = new ArrayList<>();
            result.errChars = new ArrayList<>();
            if (jsonArray != null) {
                int len = jsonArray.length();
                // If neither source gave a reference text, refText is "". Every word then starts
                // at 0.
                String orignalText = refText.toLowerCase();

                int offset = 0;
                for (int i = 0; i < len; i++) {
                    JSONObject word = jsonArray.getJSONObject(i);
                    RecordResult.WordResult wordResult = result.allocWordResult();

                    wordResult.text = word.optString("word");
                    // The search starts at the end of the previous word, which keeps words in
                    // order. A word that is not found starts at 0, ends at its length, and moves
                    // the offset there.
                    wordResult.fragment.start = orignalText.indexOf(wordResult.text.toLowerCase(), offset);
                    if (wordResult.fragment.start < 0) {
                        wordResult.fragment.start = 0;
                    }
                    wordResult.fragment.end = wordResult.fragment.start + wordResult.text.length();
                    offset = wordResult.fragment.end;
                    if (offset < wordResult.fragment.start) {
                        wordResult.fragment.end = wordResult.fragment.start;
                    }
                    JSONObject scoreObj = word.optJSONObject("scores");
                    if (scoreObj != null) {
                        // The word score is only set when a "scores" object is present.
                        wordResult.score = scoreObj.optInt("overall");
                    }
                    if (wordResult.score < 60) {
                        result.errChars.add(wordResult.fragment);
                    }
                    if (sentence != null) {
                        // A stress entry applies to the word whose start index equals its x, and
                        // only the first match is used. Tone entries below work the same way.
                        for (RecordEngineImp.XYZ stress : sentence.stressArray) {
                            if (wordResult.fragment.start == stress.x) {
                                wordResult.stressRef = stress.z;
                                break;
                            }
                        }
                        for (RecordEngineImp.XYZ tone : sentence.toneArray) {
                            if (wordResult.fragment.start == tone.x) {
                                wordResult.toneRef = tone.z;
                                // The word's tone is 1 when the sentence tone matched (100), and 0
                                // otherwise.
                                wordResult.tone = (result.tone > 0) ? 1 : result.tone;
                                break;
                            }
                        }
                    }
                    result.words.add(wordResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Known codes get a fixed user message. Any other code gets the busy-retry message, but only
     * when raw error text exists. A null or empty chErr with an unknown code is returned as it is,
     * so a result without an error stays without a message. Every message ends in
     * "（action-code-raw）": actionId 3, chId 500 and "x" give the busy text followed by
     * "（3-500-x）".
     */
    private static String standardErr(int actionId, int chId, String chErr) {
        StringBuilder err = new StringBuilder();
        switch (chId) {
            case 20009:
                err.append("网络异常，请检查网络后重试");
                err.append("（");
                break;
            case 70001:
                err.append("SDK版本需要升级");
                err.append("（");
                break;
            default:
                if (chErr == null || "".equals(chErr))
                    return chErr;
                err.append("网络繁忙，请等待2～3分钟后重试");
                err.append("（");
                break;
        }

        err.append(actionId).append("-");
        err.append(chId).append("-");
        err.append(chErr).append("）");
        return err.toString();
    }
}
