/*
 * Delegates offline evaluation to one JNIImpl, turning each SpeechEval.LangType into its numeric
 * value before the native call. init, start, setData, stop and finish pass their arguments
 * through, and those that return strings hand back the native strings unchanged. convertResult
 * reshapes a native result into a JSON object that also records the request parameters, the task
 * id and the time. Its ratio field is written as an empty placeholder string and then swapped for
 * a formatted number in the serialized text.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class SpeechEvalOffline {

    /**
     * Every method of this instance calls this one JNIImpl.
     */
    private final JNIImpl jni = new JNIImpl();

    public SpeechEvalOffline() {
    }


    public void finish(SpeechEval se, SpeechEval.LangType langType, int modelId) {
        jni.doFinish(se, langType.getValue(), modelId);
    }

    public void finishAll() {
        jni.doFinishAll();
    }

    public String init(SpeechEval se, Context context, String appKey, String appSecret,
                       int streamSessionNum, String userId) {
        return jni.initModelSession(context, se, appKey, appSecret, streamSessionNum, userId);
    }

    public String setData(SpeechEval se, byte[] data, SpeechEval.LangType langType,
                          int modelId, SpeechEval.Mode mode, boolean isLast, JNIImpl.SetDataListener setDataListener) {
        return jni.doSetData(se, data, langType.getValue(), modelId, mode, isLast, setDataListener);
    }

    public String start(SpeechEval se, Context context, String refText, SpeechEval.LangType langType,
                        SpeechEval.Mode mode, int phoneScoreLimit, int wordScoreLimit, int sentScoreLimit, String sessionId,
                        String userId, boolean isLast, JNIImpl.StartListener startListener,
                        boolean isAudioUrl, int connectTimeout, int responseTimeout) {
        return jni.start(se, context, refText, langType.getValue(), mode, phoneScoreLimit,
                wordScoreLimit, sentScoreLimit, sessionId, userId, isLast, startListener,
                isAudioUrl, connectTimeout, responseTimeout);
    }

    public void stop(SpeechEval se, boolean isLast, SpeechEval.LangType langType, int modelId,
                     JNIImpl.StopListener stopListener) {
        jni.stop(se, isLast, langType.getValue(), modelId, stopListener);

    }

    /**
     * Keeps only the "result" object from resultData and returns it with params, taskId, timestamp
     * and an empty audioUrl added. If resultData is not JSON or lacks that object, the input
     * string is returned unchanged.
     */
    public String convertResult(Context context, String modelSessionId, String resultData,
                                SpeechEval.Params params, String appKey) {
        try {
            JSONObject result = new JSONObject(resultData).getJSONObject("result");

            JSONObject requestParams = new JSONObject();

            JSONObject connection = new JSONObject();
            // These connection details mark the result as offline, with a fixed SDK version, the
            // native core version and an empty gateway.
            connection.put("sdk", "android");
            connection.put("version", "1.2.6.5");
            connection.put("online", false);
            connection.put("core", JNIImpl.getVersion());
            connection.put("appId", appKey);
            connection.put("gateway", "");
            connection.put("userId", params.getUserId());
            connection.put("deviceId", SpeechEvalAuth.getAndroidId(context));
            requestParams.put("connection", connection);

            JSONObject request = new JSONObject();
            request.put("langType", params.getLangType());
            request.put("sampleRate", params.getSampleRate());
            request.put("looseness", params.getLooseness());
            request.put("scale", params.getScale());
            request.put("ratio", ""); // 实际数字需要在此处替换进去

            request.put("format", "pcm");
            request.put("audioUrl", params.isAudioUrl());
            // realtime is recorded only for sentence and chapter modes.
            if (params.getMode() == SpeechEval.Mode.SENTENCE ||
                    params.getMode() == SpeechEval.Mode.CHAPTER) {
                request.put("realtime", params.isRealtime());
            }
            request.put("connectTimeout", params.getConnectTimeout());
            request.put("responseTimeout", params.getResponseTimeout());
            request.put("maxPrefixSilence", params.getMaxPrefixSilence());
            request.put("maxSuffixSilence", params.getMaxSuffixSilence());
            JSONObject requestParamsParams = new JSONObject();
            requestParamsParams.put("mode", params.getMode());
            requestParamsParams.put("refText", params.getRefText());
            // For zhHans, phonemes and realtime_full are added in sentence and chapter modes; for
            // enUS only realtime_full is added; other languages or modes get neither.
            if (params.getLangType() == SpeechEval.LangType.zhHans) {
                if (params.getMode() == SpeechEval.Mode.SENTENCE) {
                    requestParamsParams.put("phonemes", params.getPhonemes());
                    requestParamsParams.put("realtime_full", params.getRealtimeFull());
                }
                if (params.getMode() == SpeechEval.Mode.CHAPTER) {
                    requestParamsParams.put("phonemes", params.getPhonemes());
                    requestParamsParams.put("realtime_full", params.getRealtimeFull());
                }
            }
            if (params.getLangType() == SpeechEval.LangType.enUS) {
                if (params.getMode() == SpeechEval.Mode.SENTENCE) {
                    requestParamsParams.put("realtime_full", params.getRealtimeFull());
                }
                if (params.getMode() == SpeechEval.Mode.CHAPTER) {
                    requestParamsParams.put("realtime_full", params.getRealtimeFull());
                }
            }
            request.put("params", requestParamsParams);
            requestParams.put("request", request);
            result.put("params", requestParams);


            result.put("taskId", modelSessionId);
            // Seconds since the epoch, derived from the millisecond clock.
            long now = System.currentTimeMillis() / 1000;
            result.put("timestamp", now);
            result.put("audioUrl", "");

            // Locale.US forces a period as the decimal separator, and the pattern #.### keeps at
            // most three decimals and drops trailing zeros.
            DecimalFormat df = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
            // With 0.0001 added, 1.2345 becomes 1.2346 and formats as 1.235, so a value ending in
            // 5 at the fourth decimal rounds up instead of following half-even rounding.
            double v = params.getRatio();
            // 补差值后再格式化
            v += 0.0001;
            String ratio = df.format(v);
            String originResult = result.toString();
            // JSONObject.toString writes the placeholder as "ratio":"" with no spaces. The regex
            // swaps each such occurrence for the bare number, so ratio is numeric in the output.
            String expectResult = originResult.replaceAll("\"ratio\":\"\"", "\"ratio\":" + ratio);
            return expectResult;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return resultData;
        }
    }
}
