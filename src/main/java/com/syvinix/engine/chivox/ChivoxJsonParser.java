/*
 * Turns an evaluation engine's JSON reply into a RecordResult. parse picks one of three parsers by
 * engineType, then stamps the result with the engine type and name and rewrites its error text
 * through standardErr. Each parser reads the top-level recordId, audioUrl, error and errId,
 * settles the reference text, and returns early with only those fields when the result object is
 * absent. The word parsers locate each scored word inside the lowercased reference text and
 * collect words scoring under 60 into errChars. A JSONException is printed and the partly filled
 * result is still returned.
 */
package com.syvinix.engine.chivox;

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

public class ChivoxJsonParser {

    /**
     * engineType 1 selects the paragraph parser, 0, 2, 3 and 4 the sentence parser, and every
     * other value the multi-answer parser; stsList supplies the reference sentence with its stress
     * and tone marks, and text is not read.
     */
    public static RecordResult parse(String json, String text, int engineType,
                                     List<RecordEngineImp.StressToneSentence> stsList) {
        RecordResult result = null;

        switch (engineType) {
            case 0:
                result = parseSentence(json, stsList);
                break;
            case 1:
                result = parseParagraph(json, stsList);
                break;
            case 2:
                result = parseSentence(json, stsList);
                break;
            case 3:
                result = parseSentence(json, stsList);
                break;
            case 4:
                result = parseSentence(json, stsList);
                break;
            default:
                result = parseMultiAnswers(json);
                break;
        }

        // Each parser shown returns a non-null object, even after a JSON error, so this block runs
        // for every dispatch.
        if (result != null) {
            result.from = RecordEngineFactory.RecordEngineType.kChivox;
            result._from = DataConversionUtils.getEngineName(result.from);
            result.error = standardErr(result.errorId, result.error);
        }
        return result;
    }

    /**
     * Paragraph replies carry refText as an object whose lm string is the reference; word
     * locations here are searched in that text from its start for every word.
     */
    private static RecordResult parseParagraph(String json, List<RecordEngineImp.StressToneSentence> stsList) {
        RecordResult result = new RecordResult();

        try {
            JSONObject jsonObj = new JSONObject(json);
            result.id = jsonObj.optString("recordId");
            result.audioUrl = "http://" + jsonObj.optString("audioUrl") + ".mp3";
            result.error = jsonObj.optString("error");
            result.errorId = jsonObj.optInt("errId");

            RecordEngineImp.StressToneSentence stsObj = null;
            if (stsList != null && stsList.size() > 0) {
                stsObj = stsList.get(0);
            }
            JSONObject refTextObj = jsonObj.optJSONObject("refText");
            if (refTextObj != null) {
                String text = refTextObj.optString("lm");
                // An lm containing s: or t: markup is not used as the reference; the first
                // stress-tone sentence is used instead when one exists.
                if (!TextUtils.isEmpty(text) && !text.contains("s:") && !text.contains("t:")) {
                    result.refText.add(text);
                }
            }

            if (stsObj != null) {
                if (result.refText.size() == 0) {
                    result.refText.add(stsObj.sentence);
                }
            }

            JSONObject resultObject = jsonObj.optJSONObject("result");
            // Without a result object only the id, audio URL, error fields and reference text are
            // filled.
            if (resultObject == null) return result;

            result.begin = resultObject.optInt("delaytime");
            // end is an offset from begin: delaytime 200 and wavetime 1500 give begin 200 and end
            // 1700.
            result.end = result.begin + resultObject.optInt("wavetime");

            // 80 is kept only when the reply has no fluency entry at all; an object form supplies
            // its overall value, a plain value is read as an int.
            int fluency = 80;

            JSONObject fluencyObject = resultObject.optJSONObject("fluency");
            if (fluencyObject != null) {
                fluency = fluencyObject.optInt("overall");
            } else {
                if (resultObject.has("fluency")) {
                    fluency = resultObject.optInt("fluency");
                }
            }

            result.fluency = fluency;
            result.integrity = resultObject.optInt("integrity");

            result.score = resultObject.optInt("overall");

            result.pronunciation = resultObject.optInt("pron");

            JSONArray detailArray = resultObject.optJSONArray("details");

            // words and errChars are set fresh here, so a reply without a details array still
            // yields two empty lists.
            result.words = new ArrayList<RecordResult.WordResult>();
            result.errChars = new ArrayList<RecordResult.Fragment>();

            if (detailArray != null) {
                String refText = "";
                // Matching is case-insensitive because both the reference and each word are
                // lowercased; with no reference every non-empty word misses and falls back to the
                // range 0 to its length.
                if (result.refText.size() > 0) {
                    refText = result.refText.get(0);
                    refText = refText.toLowerCase();
                }

                int count = detailArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject detailObject = detailArray.getJSONObject(i);
                    RecordResult.WordResult word = result.allocWordResult();

                    word.score = detailObject.optInt("score");

                    int findIndex = 0;
                    int findEnd = 0;
                    word.text = detailObject.optString("text");
                    if (!TextUtils.isEmpty(word.text)) {
                        // indexOf always starts at 0, so a repeated word gets its first
                        // occurrence: in hello world the word World maps to 6..11, and a second
                        // hello would map to 0..5 again.
                        findIndex = refText.indexOf(word.text.toLowerCase());
                        findEnd = findIndex + word.text.length();
                    } else {
                        findIndex = -1;
                        findEnd = findIndex;
                    }

                    // A word not found in the reference gets the range 0 to its own length, so
                    // errChars can hold overlapping ranges.
                    if (findIndex < 0) {
                        word.fragment.start = 0;
                        word.fragment.end = word.text != null ? word.text.length() : 0;
                    } else {
                        word.fragment.start = findIndex;
                        word.fragment.end = findEnd;
                    }

                    // errChars holds the same Fragment object as the word, not a copy, so a change
                    // to one shows in the other.
                    if (word.score < 60) {
                        result.errChars.add(word.fragment);
                    }

                    result.words.add(word);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sentence replies carry refText as a plain string. A non-empty first stress-tone sentence
     * overrides it and marks the reference as given, which switches word location from server
     * indexes to a left-to-right text search.
     */
    private static RecordResult parseSentence(String json, List<RecordEngineImp.StressToneSentence> stsList) {
        RecordResult result = new RecordResult();

        try {
            RecordEngineImp.StressToneSentence stsObj = null;
            if (stsList != null && stsList.size() > 0) {
                stsObj = stsList.get(0);
            }
            JSONObject jsonObj = new JSONObject(json);
            result.id = jsonObj.optString("recordId");
            result.audioUrl = "http://" + jsonObj.optString("audioUrl") + ".mp3";
            result.error = jsonObj.optString("error");
            result.errorId = jsonObj.optInt("errId");
            String refText = jsonObj.optString("refText");

            // refTxtEmpty stays true whenever no stress-tone sentence is used, even if the reply's
            // own refText is non-empty.
            boolean refTxtEmpty = true;
            if (stsObj != null && !TextUtils.isEmpty(stsObj.sentence)) {
                refText = stsObj.sentence;
                result.refText.add(refText);
                refTxtEmpty = false;
            } else {
                if (!TextUtils.isEmpty(refText)) {
                    result.refText.add(refText);
                }
            }

            JSONObject resultObject = jsonObj.optJSONObject("result");
            if (resultObject == null) return result;

            result.begin = resultObject.optInt("delaytime");
            result.end = result.begin + resultObject.optInt("wavetime");

            // getInt throws when fluency is missing or is an object, so the catch reads the object
            // form's overall value and otherwise leaves fluency at RecordResult's default.
            try {
                result.fluency = resultObject.getInt("fluency");
            } catch (JSONException ex) {
                JSONObject fluency = resultObject.optJSONObject("fluency");
                if (fluency != null) {
                    result.fluency = fluency.optInt("overall");
                }
            }
            result.integrity = resultObject.optInt("integrity");
            result.pronunciation = resultObject.optInt("pron");
            result.score = resultObject.optInt("overall");

            JSONObject rhythmObject = resultObject.optJSONObject("rhythm");
            // The stress and tone totals are taken only when the reference sentence has stress or
            // tone marks; otherwise they keep their defaults.
            if (rhythmObject != null && stsObj != null) {
                if (stsObj.stressArray.size() > 0) {
                    result.stress = rhythmObject.optInt("stress");
                }

                if (stsObj.toneArray.size() > 0) {
                    result.tone = rhythmObject.optInt("tone");
                }
            }

            JSONArray detailArray = resultObject.optJSONArray("details");
            result.words = new ArrayList<RecordResult.WordResult>();
            result.errChars = new ArrayList<RecordResult.Fragment>();
            if (detailArray != null) {
                // searchIndex moves past each matched word, so repeated words map to successive
                // occurrences: for go go, the first go gets 0..2 and the second, searched from 2,
                // gets 3..5.
                int searchIndex = 0;
                int count = detailArray.length();
                refText = refText.toLowerCase();
                for (int i = 0; i < count; i++) {
                    JSONObject detailObject = detailArray.getJSONObject(i);
                    RecordResult.WordResult word = result.allocWordResult();
                    word.text = detailObject.optString("char");

                    if (refTxtEmpty) {
                        if (detailObject.has("beginindex")) {
                            word.fragment.start = detailObject.optInt("beginindex");
                            // endindex is treated as inclusive, so beginindex 0 and endindex 4
                            // become the range 0..5.
                            word.fragment.end = detailObject.optInt("endindex") + 1;
                        } else {
                            // A miss sets the start to 0 and moves searchIndex back to the word's
                            // length, so the next word is searched again from near the beginning.
                            word.fragment.start = refText.indexOf(word.text.toLowerCase(), searchIndex);
                            if (word.fragment.start < 0) {
                                word.fragment.start = 0;
                            }
                            word.fragment.end = word.fragment.start + word.text.length();
                            searchIndex = word.fragment.end;
                        }
                    } else {
                        word.fragment.start = refText.indexOf(word.text.toLowerCase(), searchIndex);

                        if (word.fragment.start < 0) {
                            word.fragment.start = 0;
                        }

                        word.fragment.end = word.fragment.start + word.text.length();
                        searchIndex = word.fragment.end;
                    }

                    // Keeps every range at zero or positive length, for example when the server's
                    // endindex lies before beginindex.
                    if (word.fragment.end < word.fragment.start) {
                        word.fragment.end = word.fragment.start;
                    }

                    word.score = detailObject.optInt("score");

                    if (word.score < 60) {
                        result.errChars.add(word.fragment);
                    }

                    word.stress = detailObject.optInt("stressscore");
                    word.tone = detailObject.optInt("tonescore");

                    // The reference stress and tone come from the first XYZ entry whose x equals
                    // the word's start offset, taking its z; a word with no matching entry keeps
                    // the default.
                    if (stsObj != null) {
                        for (RecordEngineImp.XYZ xyz : stsObj.stressArray) {
                            if (word.fragment.start == xyz.x) {
                                word.stressRef = xyz.z;
                                break;
                            }
                        }

                        for (RecordEngineImp.XYZ xyz : stsObj.toneArray) {
                            if (word.fragment.start == xyz.x) {
                                word.toneRef = xyz.z;
                                break;
                            }
                        }
                    }

                    result.words.add(word);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Multi-answer replies list candidate answers in refText.lm as objects with a text field; each
     * non-empty one is added to refText in reply order, and only begin, end and the overall score
     * are read from the result.
     */
    private static RecordResult parseMultiAnswers(String json) {
        RecordResult result = new RecordResult();

        try {
            JSONObject jsonObj = new JSONObject(json);
            result.id = jsonObj.optString("recordId");
            result.audioUrl = "http://" + jsonObj.optString("audioUrl") + ".mp3";
            result.error = jsonObj.optString("error");
            result.errorId = jsonObj.optInt("errId");

            JSONObject refTextObj = jsonObj.optJSONObject("refText");
            if (refTextObj != null) {
                JSONArray lmArray = refTextObj.optJSONArray("lm");
                if (lmArray != null) {
                    int count = lmArray.length();
                    JSONObject refTextObject = null;
                    for (int i = 0; i < count; i++) {
                        refTextObject = lmArray.getJSONObject(i);
                        String text = refTextObject.optString("text");
                        if (!TextUtils.isEmpty(text)) {
                            result.refText.add(text);
                        }
                    }
                }
            }

            JSONObject resultObject = jsonObj.optJSONObject("result");
            if (resultObject == null) return result;

            result.begin = resultObject.optInt("delaytime");
            result.end = result.begin + resultObject.optInt("wavetime");
            result.score = resultObject.optInt("overall");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Codes 60010 and 70001 get their own fixed messages, any other code with an empty or null
     * message passes it through unchanged, and the rest get a generic message; each formatted
     * message ends with 0, the code and the raw text in parentheses, so errId 60010 with error
     * timeout ends in 0-60010-timeout.
     */
    private static String standardErr(int errId, String err) {
        if (errId == 60010) {
            return String.format("网络不佳，请切换到更流畅的网络环境（%s-%s-%s）",
                    0, errId, err);
        } else if (errId == 70001) {
            return String.format("SDK版本需要升级（%s-%s-%s）",
                    0, errId, err);
        } else if (err == null || "".equals(err)) {
            return err;
        }

        return String.format("网络繁忙，请等待2～3分钟后重试（%s-%s-%s）",
                0, errId, err);
    }
}
