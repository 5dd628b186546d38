/*
 * Prepares speech-evaluation requests. It cleans a StartRecordBean's reference texts, picks a core
 * type and payload class from the bean's score type, serializes the payload to JSON, and adds the
 * bean's score and name as rank and request_id. Each bean is kept in a concurrent map keyed by
 * that name. The threshold mTypeThres is fixed in the constructor and passed into single-text
 * payloads. One static EngineConfigBean, replaced by updateEngineSetting, is shared by all
 * instances.
 */
package com.web.old.fly.record.engine;

import android.content.Context;

import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.web.old.fly.bean.EngineConfigBean;
import com.web.old.fly.bean.StartRecordBean;
import com.web.old.fly.record.engine.bean.SingsoundMultiAnswersData;
import com.web.old.fly.record.engine.bean.SingsoundMultiLongData;
import com.web.old.fly.record.engine.bean.SingsoundStringData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SSoundEngine {
    public static final String CORE_TYPE_ORAL_COMPOSITION = "en.pict.score";
    private static final String VAD_BIN_FILE = "vad.0.1.bin";
    public static final String CORE_TYPE_PARAGRAPH = "en.pred.score";
    public static final String CORE_TYPE_CHOC = "en.choc.score";
    public static final String CORE_TYPE_PCHA = "en.pcha.score";
    public static final String CORE_TYPE_PCHE = "en.pche.score";
    public static final String CORE_TYPE_WORD = "en.word.score";
    public static final String CORE_TYPE_SENTENCE = "en.sent.score";
    public static final String CORE_TYPE_MULTI_ANSWER = "en.pqan.score";
    public static final String CORE_TYPE_ALPHA = "en.alpha.score";
    public static final String CORE_TYPE_RETELL_STORY = "en.retell.score";
    public static final String CORE_TYPE_SENT_REC = "en.sent.rec";
    private static EngineConfigBean configBean = new EngineConfigBean();
    private String TAG = "SSoundEngine";
    public String mUid;
    private Boolean mInitSingEngine = false;
    private SSoundHelper mHelper;
    private int mTypeThres;
    private EngineResultListener mEngineListener;
    /**
     * A request whose name is already present replaces the stored bean.
     */
    private ConcurrentHashMap<String, StartRecordBean> mRecordBeanMap;

    public SSoundEngine() {
        mHelper = new SSoundHelper();
        mRecordBeanMap = new ConcurrentHashMap<>();
        convertScoreAdjust();
    }

    /**
     * The ranges [0.6, 0.8], [0.8, 1.1) and (1.6, 1.9] give 3, 1 and 4, and anything else gives 2.
     * The factor 1.6f widens to a double just above 1.6, so mTypeThres ends up as 4.
     */
    private void convertScoreAdjust() {
        float convertScoreAdjust = 1.6f;
        if (0.6 <= convertScoreAdjust && convertScoreAdjust <= 0.8) {
            mTypeThres = 3;
        } else if (0.8 <= convertScoreAdjust && convertScoreAdjust < 1.1) {
            mTypeThres = 1;
        } else if (1.6 < convertScoreAdjust && convertScoreAdjust <= 1.9) {
            mTypeThres = 4;
        } else {
            mTypeThres = 2;
        }
    }

    /**
     * Adds a space after each '.', '?' and '!', turns line breaks into spaces, collapses runs of
     * spaces and drops double quotes. It then maps non-breaking spaces to spaces, '%' to "
     * percent" and "True" to "true", and runs word2Chars. For example, "Hi.There!" becomes "Hi.
     * There! ", which word2Chars trims to "Hi. There!".
     */
    public static String removeInvalidChar(String text) {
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

    /**
     * 更新引擎配置
     *
     * @param config
     */
    public static void updateEngineSetting(EngineConfigBean config) {
        configBean = config;

    }

    public void initEngine(final Context context, final boolean vad) {
        final List<String> singsoundJson = new ArrayList<>();
        singsoundJson.add(CORE_TYPE_WORD);
        singsoundJson.add(CORE_TYPE_SENTENCE);
        singsoundJson.add(CORE_TYPE_PARAGRAPH);
        singsoundJson.add(CORE_TYPE_CHOC);
        singsoundJson.add(CORE_TYPE_PCHE);
        singsoundJson.add(CORE_TYPE_PCHA);
        // These five literals equal the CORE_TYPE_MULTI_ANSWER, ORAL_COMPOSITION, RETELL_STORY,
        // SENT_REC and ALPHA constants, so the list covers all eleven core types.
        singsoundJson.add("en.pqan.score");
        singsoundJson.add("en.pict.score");
        singsoundJson.add("en.retell.score");
        singsoundJson.add("en.sent.rec");
        singsoundJson.add("en.alpha.score");
        final Thread initThread = new Thread() {
            @Override
            public void run() {
            }
        };
        initThread.start();
    }

    public boolean isEngineReady() {
        return mInitSingEngine;
    }

    /**
     * Only clears the ready flag; the request map and listener are kept.
     */
    public void releaseEngine() {
        mInitSingEngine = false;
    }

    public void setEngineResultListener(EngineResultListener finishListener) {
        mEngineListener = finishListener;
    }

    public void startJudgeScoreWithPCM(final String pcmFilePath, final StartRecordBean recordBean) {
        // The bean is stored before the try block, so it stays in the map even when building the
        // request fails.
        mRecordBeanMap.put(recordBean.getData().getName(), recordBean);
        try {
            String constructResultStr = "";
            List<String> textList = new ArrayList<>();
            for (String item : recordBean.getData().getText()) {
                textList.add(removeInvalidChar(item));
            }
            // Several texts under "sentence" or an unknown type go out as one multi-answer
            // request. A single text uses the sentence type for "sentence" and the paragraph type
            // otherwise, and "sparagraph" sends every text as a long payload.
            switch (recordBean.getData().getScoreType()) {
                case "sentence":
                    if (textList.size() > 1) {
                        constructResultStr = CommonJsonBuilder.toJson(new SingsoundMultiAnswersData(CORE_TYPE_MULTI_ANSWER, textList));
                    } else {
                        // An empty text list makes get(0) throw here, and the catch below only
                        // prints the exception.
                        constructResultStr = CommonJsonBuilder.toJson(new SingsoundStringData(CORE_TYPE_SENTENCE, textList.get(0), mTypeThres));
                    }
                    break;
                case "sparagraph":
                    constructResultStr = CommonJsonBuilder.toJson(new SingsoundMultiLongData(CORE_TYPE_ORAL_COMPOSITION, textList));
                    break;
                case "paragraph":
                    // Only the first text is sent; any further texts are ignored.
                    constructResultStr = CommonJsonBuilder.toJson(new SingsoundStringData(CORE_TYPE_PARAGRAPH, textList.get(0), mTypeThres));
                    break;
                default:
                    if (textList.size() > 1) {
                        constructResultStr = CommonJsonBuilder.toJson(new SingsoundMultiAnswersData(CORE_TYPE_MULTI_ANSWER, textList));
                    } else {
                        constructResultStr = CommonJsonBuilder.toJson(new SingsoundStringData(CORE_TYPE_PARAGRAPH, textList.get(0), mTypeThres));
                    }
                    break;
            }
            JSONObject obj = new JSONObject(constructResultStr);
            obj.put("rank", recordBean.getData().getScore());
            obj.put("request_id", recordBean.getData().getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks for a judged recording: a result with the scored RecordResult and raw JSON, an
     * error message, or the start of judging.
     */
    public interface EngineResultListener {

        void onResult(RecordResult wisdomSpeechScore, JSONObject jsonResult, StartRecordBean recordBean);

        void onError(String error, StartRecordBean recordBean);

        void onStartJudge();
    }

}
