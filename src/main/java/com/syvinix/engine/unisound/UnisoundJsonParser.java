/*
 * Converts a Unisound JSON result into a RecordResult. parse sets the id and engine fields, then
 * passes the "lines" array to handleMultiLines. That method merges every line into one result with
 * the overall time span in milliseconds, averaged scores, and one word entry per sample. Each word
 * entry holds character offsets into a space-joined reference text, and words scoring under 60 are
 * also added to errChars.
 */
package com.syvinix.engine.unisound;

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

public class UnisoundJsonParser {

    private static int min(int a, int b) {
        return (a > b) ? b : a;
    }

    private static int max(int a, int b) {
        return (a > b) ? a : b;
    }

    private static void handleMultiLines(JSONArray lines, RecordResult result) {
        if (lines != null && result != null) {
            int lineCount = lines.length();
            if (lineCount > 0) {
                result.words = new ArrayList();
                result.errChars = new ArrayList<>();
                // Starts at 10000 so min picks the earliest begin; if no line begins before 10 s,
                // begin stays 10000.
                int begin = 10000;
                float fluency = 0.0F;
                String refText = "";
                float integrity = 0.0F;
                float pronunciation = 0.0F;
                float score = 0.0F;
                int end = 0;
                int count = 0;

                for (int i = 0; i < lineCount; ++i) {
                    try {
                        JSONObject line = lines.getJSONObject(i);
                        if (line != null) {
                            // Seconds to milliseconds, e.g. 1.25 becomes 1250; a missing key gives
                            // NaN from optDouble, which casts to 0.
                            begin = min(begin, (int) (line.optDouble("begin") * 1000.0));
                            end = max(end, (int) (line.optDouble("end") * 1000.0));
                            fluency += (float) line.optDouble("fluency");
                            integrity += (float) line.optDouble("integrity");
                            pronunciation += (float) line.optDouble("pronunciation");
                            float wordScore = (float) line.optDouble("score");
                            score += wordScore;
                            String sample = line.optString("sample");
                            if (!TextUtils.isEmpty(sample)) {
                                refText = refText + sample + " ";
                                RecordResult.WordResult wordResult = result.allocWordResult();
                                // Offsets index the joined text: samples "I" and "am" get spans
                                // 0–1 and 2–4, because count skips one extra position for the
                                // separating space.
                                wordResult.fragment.start = count;
                                count += sample.length();
                                wordResult.fragment.end = count;
                                wordResult.text = sample;
                                wordResult.score = (int) wordScore;
                                result.words.add(wordResult);
                                if (wordResult.score < 60) {
                                    result.errChars.add(wordResult.fragment);
                                }
                                ++count;
                            }
                        }
                    } catch (JSONException ignored) {
                    }
                }

                result.begin = begin;
                result.end = end;
                // Divides by every line, including lines that failed to parse or had no sample,
                // which pulls the averages down.
                result.fluency = (int) (fluency / (float) lineCount);
                result.integrity = (int) (integrity / (float) lineCount);
                result.pronunciation = (int) (pronunciation / (float) lineCount);
                result.score = (int) (score / (float) lineCount);
                int len = refText.length();
                if (len > 1) result.refText.add(refText.substring(0, len - 1));
                else result.refText.add(refText);
            }
        }
    }

    /**
     * If "lines" is missing or the JSON is malformed, the exception is caught and the result comes
     * back with only the id and engine fields set.
     */
    public static RecordResult parse(String json, String id, String refText, int type, List<RecordEngineImp.StressToneSentence> sentences) {
        RecordResult result = new RecordResult();
        result.audioUrl = id;
        result.id = id;
        result.from = RecordEngineFactory.RecordEngineType.kUnisound;
        result._from = DataConversionUtils.getEngineName(result.from);

        try {
            JSONObject resultJson = new JSONObject(json);

            JSONArray lines = resultJson.getJSONArray("lines");
            if (lines == null || lines.length() <= 0) return result;
            // one or more lines are merged into a single result
            if (lines.length() > 0) {
                handleMultiLines(lines, result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
