/*
 * Drives speech scoring through a SingEngine set to the cloud server type, fitting it into the
 * RecordEngineImp contract shared by the engine package. Construction starts engine setup on a
 * background thread, and mResultListener.onReady later marks the engine ready and reports how long
 * setup took. Each start call builds a JSON request from the reference texts and a numeric core
 * type, hands it to SingEngine, then starts the shared ChivoxRecorder, whose onData chunks are fed
 * into SingEngine. Results and errors come back through mResultListener and go to the
 * RecordCallback. mState is -1 until onReady, 1 after a start call, 2 when stopRecord ends a
 * running take, and 0 after readiness, a result, a recorder error or a cancel.
 */
package com.syvinix.engine.singsound;

import android.content.Context;
import android.os.Handler;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.syvinix.engine.RecordCallback;
import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.engine.RecordEngineImp;
import com.syvinix.engine.RecordResult;
import com.syvinix.engine.chivox.ChivoxRecorder;
import com.syvinix.utils.DataConversionUtils;
import com.syvinix.utils.EngineJsonBuilder;
import com.syvinix.utils.Logger;
import com.xs.SingEngine;
import com.xs.impl.ResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SSoundEngine extends RecordEngineImp {


    /**
     * Core type strings put into the request; the start methods pick one from the numeric type,
     * e.g. type 2 maps to CORE_TYPE_WORD and type 7 to CORE_TYPE_ORAL_COMPOSITION.
     */
    private static final String CORE_TYPE_MULTI_ANSWER = "en.pqan.score";
    private static final String CORE_TYPE_RETELL_STORY = "en.retell.score";
    private static final String CORE_TYPE_WORD = "en.word.score";
    private static final String CORE_TYPE_SENT_REC = "en.sent.rec";
    private static final String CORE_TYPE_PARAGRAPH = "en.pred.score";
    private static final String CORE_TYPE_SENTENCE = "en.sent.score";
    private static final String CORE_TYPE_ALPHA = "en.alpha.score";
    private static final String CORE_TYPE_ORAL_COMPOSITION = "en.pict.score";
    private static final String CORE_TYPE_CHOC = "en.choc.score";
    private static final String CORE_TYPE_PCHA = "en.pcha.score";
    private static final String CORE_TYPE_PCHE = "en.pche.score";
    /**
     * File name passed to setOpenVad together with the mVad flag while the engine is built.
     */
    private static final String VAD_BIN_FILE = "vad.0.1.bin";
    /**
     * Assigned on the background setup thread and cleared by destroy, so it is null until that
     * thread runs; stopRecord, cancelRecord, setResponseTimeout and onData check it before use.
     */
    private SingEngine mSingEngine = null;
    private ChivoxRecorder mRecorder;
    /**
     * Boxed flag returned by isReady; only onReady sets it to true.
     */
    private Boolean mInitSingEngine = false;
    /**
     * startTime is set in init and endTime in onReady; their difference goes to onPrepared as the
     * setup time in milliseconds, e.g. 1200 and 2000 give 800.
     */
    private long startTime;
    private long endTime;
    /**
     * Set to "VoiceEnd" by the back VAD timeout or record length callbacks and to "UserAction" by
     * stopRecord; onResult passes whichever value was written last.
     */
    private String mEndReason;

    /**
     * No engine type is passed here, so engineType falls back to kSingSound whenever the base
     * class holds none.
     */
    public SSoundEngine(Context context, String uid, String appId, String appSecret, boolean productEnv, boolean control, RecordCallback callback) {
        super(context, uid, callback);
        init(context, control, appId, appSecret);
    }

    public SSoundEngine(Context context, String uid, String appId, String appSecret, boolean productEnv, boolean control,
                        RecordEngineFactory.RecordEngineType type, boolean isDeviceVersion, RecordCallback callback) {
        super(context, uid, type, isDeviceVersion, callback);
        Logger.e("SpeechEngine", "========先声在线引擎========" + this.hashCode());
        init(context, control, appId, appSecret);
    }

    /**
     * Marks the engine as online, records the setup start time and sets mState to -1 before
     * launching setup, so the engine counts as not ready until onReady sets 0; the recorder is the
     * shared instance, fetched once per object.
     */
    private void init(Context context, boolean control, String appId, String appSecret) {
        offlineEngine = false;
        startTime = System.currentTimeMillis();
        mState = -1;
        initEngine(context, control, appId, appSecret);
        if (mRecorder == null) {
            mRecorder = ChivoxRecorder.sharedInstance();
        }
    }

    /**
     * Engine creation runs off the calling thread. Callers learn that it finished only through
     * onReady. Any exception is printed and reported through onError with code 1000008, and
     * isReady stays false.
     */
    private void initEngine(final Context context, final boolean control, final String appId, final String appSecret) {
        // 初始化线程，启动新线程
        new Thread() {
            @Override
            public void run() {
                try {
                    // The listener is attached before createEngine so that readiness, results and
                    // errors from this engine reach mResultListener.
                    mSingEngine = SingEngine.newInstance(context);
                    mSingEngine.setListener(mResultListener);
                    mSingEngine.setIsControlDevice(control);
                    mSingEngine.setServerType(CoreProvideTypeEnum.CLOUD);
                    mSingEngine.setLogEnable(6);
                    //输出log日志
                    mSingEngine.setLogLevel(mProductEnv ? 1 : 4);
                    //Sdk端是否开启VAD
                    mSingEngine.setOpenVad(mVad, VAD_BIN_FILE);
                    //设置HttpDNS请求参数
                    mSingEngine.setHttpsDNSRequest();
                    // 初始化引擎配置
                    JSONObject config = mSingEngine.buildInitJson(appId, appSecret);
                    mSingEngine.setNewCfg(config);
                    // 创建引擎
                    mSingEngine.createEngine();
                    // 开启播放功能
                    mSingEngine.playback();
                    Logger.i("SpeechEngine", "initEngine:getVersionName-----ssound online-------> " + mSingEngine.getVersionName());
                } catch (Exception e) {
                    e.printStackTrace();
                    reportError(e.toString(), 1000008);
                }
            }
        }.start();
    }

    /**
     * Builds a list-based request: type 7 uses the oral composition core, type 5 the multi-answer
     * core with the keys, and every other type the retell core. Java takes default only when no
     * case matches, so its place before case 5 changes nothing. Only a JSONException is caught,
     * and then no session starts, while the caller still starts the recorder.
     */
    private void startArray(List<String> refTexts, List<String> keys, int type, float adjust, float scale) {
        int adjust_ = SingsoundJsonParser.convertScoreAdjust(adjust);
        float scale_ = SingsoundJsonParser.convertRateScale(scale);
        try {
            String ret = "";

            switch (type) {
                case 7:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiLongData(CORE_TYPE_ORAL_COMPOSITION, refTexts, adjust_, scale_));
                    break;
                default:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiLongData(CORE_TYPE_RETELL_STORY, refTexts, adjust_, scale_));
                    break;
                case 5:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiAnswersData(CORE_TYPE_MULTI_ANSWER, refTexts, keys, adjust_, scale_));
                    break;
            }
            Logger.i("SpeechEngine", engineType() + ":=====:  ret:" + ret);
            // The data object is serialized and parsed back into a JSONObject because
            // buildStartJson takes a JSONObject together with mUid.
            JSONObject params = new JSONObject(ret);
            JSONObject startCfg = mSingEngine.buildStartJson(mUid, params);
            Logger.i("SpeechEngine", engineType() + ":=-=======:  startCfg:" + EngineJsonBuilder.toJsonString(startCfg));
            // 设置评测参数
            if (mSingEngine != null && startCfg != null) {
                // setStartCfg comes before startWithCustomAudio so the session opens with this
                // request; its audio then arrives as recorder chunks through
                // ssoundFeedWithCustomAudio in onData.
                mSingEngine.setStartCfg(startCfg);
                mSingEngine.startWithCustomAudio();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a single-text request: type 2 uses the word core, 1 the paragraph core, 8 the
     * alphabet core (which takes no scale), and 0 or any other type the sentence core. Any
     * exception is printed and no session starts, while the caller still starts the recorder.
     */
    private void startString(String refText, int type, float adjust, float scale) {
        int adjust_ = SingsoundJsonParser.convertScoreAdjust(adjust);
        float scale_ = SingsoundJsonParser.convertRateScale(scale);
        Logger.i("SpeechEngine", "=======refText:" + refText);
        try {
            String ret = "";
            switch (type) {
                case 2:
                    // The last three integer arguments differ per core type; the default branch
                    // repeats case 0, so an unlisted type such as 4 is scored as a sentence.
                    ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_WORD, refText, adjust_, scale_, 0, 0, 1));
                    break;
                case 1:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_PARAGRAPH, refText, adjust_, scale_, 0, 0, 0));
                    break;
                case 0:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_SENTENCE, refText, adjust_, scale_, 1, 1, 0));
                    break;
                case 8:
                    SingsoundAlphaStringData alpha = new SingsoundAlphaStringData(CORE_TYPE_ALPHA, refText, adjust_, 0, 0, 1);
                    Logger.i("SpeechEngine", "=======alpha:" + alpha);
                    ret = EngineJsonBuilder.toJsonString(alpha);
                    break;
                default:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_SENTENCE, refText, adjust_, scale_, 1, 1, 0));
                    break;
            }
            Logger.i("SpeechEngine", "ret====:" + ret);
            JSONObject params = new JSONObject(ret);
            JSONObject startCfg = mSingEngine.buildStartJson(mUid, params);
            Logger.i("SpeechEngine", "startCfg====:" + startCfg);
            // 设置评测参数
            if (mSingEngine != null && startCfg != null) {
                mSingEngine.setStartCfg(startCfg);

                mSingEngine.startWithCustomAudio();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cleans the texts, picks the request by chivoxType and adds pcmFile as request_path. In test
     * mode the SDK is started on the PCM file itself; otherwise a custom audio session starts and
     * the recorder, given pcmFile, feeds chunks through onData. An empty list makes get(0) throw,
     * which is caught and printed, and nothing starts.
     */
    public void startJudgeScoreWithPCM(boolean isTest, List<String> refText, List<String> keys, List<String> key_unkeys, String pcmFile, int chivoxType, float scoreAdjust, float scoreRate) {
        // 设置启动评测的参数，使用buildStartJson接口构建startCfg参数
        int adjust_ = SingsoundJsonParser.convertScoreAdjust(scoreAdjust);
        float scale_ = SingsoundJsonParser.convertRateScale(scoreRate);
        try {
            List<String> cleanTexts = DataConversionUtils.removeInvalidChars(refText);
            String ret = "";
            switch (chivoxType) {
                case 0:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_SENTENCE, cleanTexts.get(0), adjust_, scale_, 1, 1, 0));
                    break;
                case 1:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_PARAGRAPH, cleanTexts.get(0), adjust_, scale_, 0, 0, 0));
                    break;
                case 2:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_WORD, cleanTexts.get(0), adjust_, scale_, 0, 0, 1));
                    break;
                case 5:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiAnswersData(CORE_TYPE_MULTI_ANSWER, cleanTexts, keys, key_unkeys, adjust_, scale_));
                    break;
                case 6:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiLongData(CORE_TYPE_RETELL_STORY, cleanTexts, adjust_, scale_));
                    break;
                case 7:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiLongData(CORE_TYPE_ORAL_COMPOSITION, cleanTexts, adjust_, scale_));
                    break;
                case 8:
                    SingsoundAlphaStringData alpha = new SingsoundAlphaStringData(CORE_TYPE_ALPHA, cleanTexts.get(0), adjust_, 0, 0, 1);
                    Logger.i("SpeechEngine", "=======alpha:" + alpha);
                    ret = EngineJsonBuilder.toJsonString(alpha);
                    Logger.e("CORE_TYPE_ALPHA", "ret：" + ret);
                    break;
                default:
                    // An unknown type picks by text count: three texts build a multi-answer
                    // request with keys and key_unkeys, while one text builds a paragraph request.
                    if (cleanTexts.size() > 1) {
                        ret = EngineJsonBuilder.toJsonString(new SingsoundMultiAnswersData(CORE_TYPE_MULTI_ANSWER, cleanTexts, keys, key_unkeys, adjust_, scale_));
                    } else {
                        ret = EngineJsonBuilder.toJsonString(new SingsoundStringData(CORE_TYPE_PARAGRAPH, cleanTexts.get(0), adjust_, scale_, 0, 0, 0));
                    }
                    break;
            }
            JSONObject params = new JSONObject(ret);
            // request_path is added after serialization, so it is not part of the data classes.
            params.put("request_path", pcmFile);
            JSONObject startCfg = mSingEngine.buildStartJson(mUid, params);
            Logger.e("SpeechEngine", "SingSoundEngine:  startCfg" + EngineJsonBuilder.toJsonString(startCfg));
            // 设置评测参数
            if (mSingEngine != null && startCfg != null) {
                mSingEngine.setStartCfg(startCfg);
                // Here mState becomes 1 only on the recording path; uploadPcmAndEvaluate sets 1
                // for both paths.
                if (isTest) {
                    mSingEngine.startWithPCM(pcmFile);
                } else {
                    mSingEngine.startWithCustomAudio();
                    mRecorder.start(pcmFile, mRecorderCB);
                    mState = 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * SDK callbacks for this engine: onReady ends setup, while onResult and onEnd close a take by
     * stopping the recorder if it runs and cancelling the timeout.
     */
    private ResultListener mResultListener = new ResultListener() {
        @Override
        public void onReady() {
            Logger.i("SpeechEngine", engineType() + "=onReady:------------> ");
            // The ready flag and state are set before onPrepared, so a callback that queries
            // isReady already sees true.
            mInitSingEngine = true;
            mState = 0;
            endTime = System.currentTimeMillis();
            if (mCallback != null) {
                mCallback.onPrepared(engineType(), (endTime - startTime));
            }
        }

        @Override
        public void onBegin() {
            Logger.i("SpeechEngine", engineType() + ":=onBegin:------------> ");
        }

        @Override
        public void onResult(JSONObject json) {
            Logger.i("SpeechEngine", engineType() + ":==onResult:----engine origin result--------> " + json.toString());
            // Parsed with the current mType and mSentenceArray set by the base start calls, so the
            // result is read against the request that was started.
            RecordResult recordResult = SingsoundJsonParser.parse(true, json, mType, mSentenceArray, engineType());
            Logger.i("SpeechEngine", engineType() + ":=onResult:---RecordResult---------> " + EngineJsonBuilder.toJsonString(recordResult));
            if (mCallback != null) {
                mCallback.onResult(recordResult, mRecordFilePath, mEndReason, "", mType);
            }
            // The recorder is stopped only if still running, e.g. when a result arrives before
            // stopRecord was called.
            if (mRecorder.isRunning()) mRecorder.stop();
            cancelTimeoutRunnable();
            mState = 0;
        }

        @Override
        public void onUpdateVolume(int i) {
            Logger.i("SpeechEngine", engineType() + ":=onUpdateVolume:---------i---> " + i);
            if (mCallback != null) {
                mCallback.onVolume(i);
            }
        }

        @Override
        public void onFrontVadTimeOut() {
            Logger.i("SpeechEngine", engineType() + ":=onFrontVadTimeOut:------------> ");
        }

        @Override
        public void onBackVadTimeOut() {
            Logger.i("SpeechEngine", engineType() + "=onBackVadTimeOut:------------> ");
            // Only the reason is recorded here; the recorder is stopped later by onResult or
            // onEnd.
            mEndReason = "VoiceEnd";
        }

        @Override
        public void onRecordLengthOut() {
            Logger.i("SpeechEngine", engineType() + "=onRecordLengthOut:------------> ");
            mEndReason = "VoiceEnd";
        }

        @Override
        public void onPlayCompeleted() {
            Logger.i("SpeechEngine", engineType() + "=onPlayCompeleted:------------> ");
        }

        @Override
        public void onRecordStop() {
            Logger.i("SpeechEngine", engineType() + "=onRecordStop:------------> ");
        }


        @Override
        public void onRecordingBuffer(byte[] bytes, int i) {
            Logger.i("SpeechEngine", engineType() + "=onRecordingBuffer:------------> ");
        }

        @Override
        public void onEnd(ResultBody resultBody) {
            int retCode = resultBody.a();
            String errBody = resultBody.b();
            Logger.i("SpeechEngine", engineType() + "onEnd: i = " + retCode + " s = " + errBody);
            // A non-zero retCode is turned into a message by standardErr with engine flag 2 and
            // reported under that code; zero reports nothing, and nothing is reported when no
            // callback is set.
            String errMsg = SingsoundJsonParser.standardErr(engineFlag(), retCode, errBody);
            if (mCallback != null) {
                if (retCode != 0) {
                    Logger.i("SpeechEngine", "onEnd: ------onError------> ");
                    reportError(errMsg, retCode);
                }
            }
            // Runs for every retCode, so a failed session also stops the recorder and the timeout.
            if (mRecorder.isRunning()) mRecorder.stop();
            cancelTimeoutRunnable();
        }

        private String getUploadFileName(String fileName) {
            // Joins flag, user id and file name, e.g. flag 2, uid "u1" and "a.pcm" give
            // "2_u1_a.pcm".
            String uploadFileName = engineFlag() + "_" + mUid + "_" + fileName;
            return uploadFileName;
        }
    };

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        // The base class type wins; kSingSound is the fallback when it is null.
        return mEngineType == null ? RecordEngineFactory.RecordEngineType.kSingSound : mEngineType;
    }

    @Override
    public void setResponseTimeout(long responseTimeout) {
        if (mSingEngine != null) {
            // The converted value is raised to at least 5: a result of 3 becomes 5, while 8 stays
            // 8.
            int time_out = DataConversionUtils.convertToInt(responseTimeout, 5);
            Logger.i("SpeechEngine", engineType() + "_response_time:" + "========" + time_out);
            mSingEngine.setServerTimeout(time_out >= 5 ? time_out : 5); //最少5s回复时间
        }
    }

    @Override
    public void setConnectTimeout(long connectTimeout) {
        if (mSingEngine != null) {
            Logger.i("SpeechEngine", engineType() + "_connect_time:" + "_-------:===" + connectTimeout);
        }
    }

    @Override
    public boolean isReady() {
        return mInitSingEngine;
    }

    @Override
    public boolean isRecording() {
        // Reflects only the recorder, not mState, so it is false during the wait for a result
        // after stopRecord.
        return mRecorder != null && mRecorder.isRunning();
    }

    @Override
    public void startRecord(String fileName, String filePath, float scoreAdjust, float scoreRate, int coreType, int recordType) {
        Logger.i("SpeechEngine", engineType() + "===startRecord==ssound==content:" + fileName + " adjust:" + scoreAdjust + " scale:" + scoreRate + " chivoxType:" + coreType);
        // A failed sanity check returns before the base class, the engine or the recorder is
        // touched.
        if (!checkSanity(fileName)) return;
        // The base class receives the raw text before cleaning; the cleaned text is what gets
        // scored.
        super.startRecord(fileName, filePath, scoreAdjust, scoreRate, coreType, recordType);
        fileName = DataConversionUtils.removeInvalidChar(fileName);
        // The engine session starts before the recorder so that the first chunks from onData go to
        // an open session.
        startString(fileName, coreType, scoreAdjust, scoreRate);
        mRecorder.start(filePath, mRecorderCB);
        mState = 1;
    }

    @Override
    public void startRecord(List<String> fileName, List<String> keyWord, String filePath, float scoreAdjust, float scoreRate, int coreType, int recordType) {
        Logger.e("SpeechEngine", engineType() + "===startRecord======先声==key=========" + "chivoxType:" + coreType);
        if (!checkSanity(fileName)) return;
        super.startRecord(fileName, keyWord, filePath, scoreAdjust, scoreRate, coreType, recordType);
        // The cleaned texts are what get scored, and the base class has already stored the raw
        // texts.
        startArray(DataConversionUtils.removeInvalidChars(fileName), keyWord, coreType, scoreAdjust, scoreRate);
        mRecorder.start(filePath, mRecorderCB);
        mState = 1;
    }

    @Override
    public void startRecord(List<String> refTexts, List<String> answers, List<String> keys, String filePath, float scoreAdjust, float scoreRate, int coreType, int recordType) {
        Logger.e("SpeechEngine", engineType() + "===startRecord======先声==key_unkey=========" + "chivoxType:" + coreType);
        if (!checkSanity(refTexts)) return;
        super.startRecord(refTexts, answers, keys, filePath, scoreAdjust, scoreRate, coreType, recordType);
        // This variant passes both the answers and the keys lists, which only the multi-answer
        // request uses.
        startArray(DataConversionUtils.removeInvalidChars(refTexts), answers, keys, coreType, scoreAdjust, scoreRate);
        mRecorder.start(filePath, mRecorderCB);
        mState = 1;
    }


    /**
     * Same choice of core as the other startArray, but type 5 carries separate answers and keys
     * lists.
     */
    private void startArray(List<String> refTexts, List<String> answers, List<String> keys, int type, float adjust, float scale) {
        int adjust_ = SingsoundJsonParser.convertScoreAdjust(adjust);
        float scale_ = SingsoundJsonParser.convertRateScale(scale);
        try {
            String ret = "";

            switch (type) {
                default:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiLongData(CORE_TYPE_RETELL_STORY, refTexts, adjust_, scale_));
                    break;
                case 5:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiAnswersData(CORE_TYPE_MULTI_ANSWER, refTexts, answers, keys, adjust_, scale_));
                    break;
                case 7:
                    ret = EngineJsonBuilder.toJsonString(new SingsoundMultiLongData(CORE_TYPE_ORAL_COMPOSITION, refTexts, adjust_, scale_));
                    break;
            }
            Logger.i("SpeechEngine", "SingSoundEngine:  ret" + ret);
            JSONObject params = new JSONObject(ret);
            JSONObject startCfg = mSingEngine.buildStartJson(mUid, params);
            Logger.i("SpeechEngine", "SingSoundEngine:  startCfg" + EngineJsonBuilder.toJsonString(startCfg));
            // 设置评测参数
            if (mSingEngine != null && startCfg != null) {
                mSingEngine.setStartCfg(startCfg);
                mSingEngine.startWithCustomAudio();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void stopRecord(Handler mainHandler) {
        // The recorder stops before stopWithCustomAudio, so feeding ends before the SDK is told
        // the input is over.
        super.stopRecord(mainHandler);
        if (mRecorder != null) mRecorder.stop();
        if (mSingEngine != null) {
            mSingEngine.stopWithCustomAudio();
        }
        // Only a running take moves to 2; any other state is kept.
        if (mState == 1) {
            mState = 2;
        }
        // Overwrites any "VoiceEnd" reason set by the VAD callbacks.
        mEndReason = "UserAction";
    }

    @Override
    public void cancelRecord() {
        // Cancelling resets mState to 0 and leaves mEndReason as it was.
        if (mRecorder != null) mRecorder.stop();
        if (mSingEngine != null) mSingEngine.cancelWithCustomAudio();
        mState = 0;
    }

    /**
     * Releases the SingEngine instance. The shared recorder is not released here.
     */
    @Override
    public void destroy() {
        Logger.i("recorder", "=========先声在线，destroy，" + hashCode());
        if (mSingEngine != null) {
            mSingEngine.delete();
            mSingEngine = null;
        }
    }

    @Override
    public String engineName() {
        return "singsound";
    }

    @Override
    public int engineFlag() {
        return 2;
    }

    @Override
    public void uploadPcmAndEvaluate(boolean isTest, List<String> refText, List<String> keys, List<String> key_unkeys, String pcmFile, int chivoxType, float scoreAdjust, float scoreRate) {
        // Nothing happens when the sanity check fails; otherwise mState ends at 1 even in test
        // mode, where startJudgeScoreWithPCM does not set it.
        if (checkSanity(refText)) {
            super.uploadPcmAndEvaluate(isTest, refText, keys, key_unkeys, pcmFile, chivoxType, scoreAdjust, scoreRate);
            startJudgeScoreWithPCM(isTest, refText, keys, key_unkeys, pcmFile, chivoxType, scoreAdjust, scoreRate);
            mState = 1;
        }
    }

    @Override
    public void uploadOfflineRecords() {
        super.uploadOfflineRecords();
    }

    /**
     * Recorder callbacks: start and stop are forwarded to the RecordCallback, errors end the take,
     * and audio chunks go into SingEngine.
     */
    private ChivoxRecorder.Callback mRecorderCB = new ChivoxRecorder.Callback() {
        @Override
        public void onStarted() {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  onStarted: ------------>:");
            if (mCallback != null) {
                mCallback.onStartRecord();
            }
        }

        @Override
        public void onStopped() {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  onStopped: ------------> ");
            if (mCallback != null) {
                // Tells the caller evaluation has begun, passing the record path and VAD flag; the
                // score follows later through onResult.
                mCallback.onStartEvaluate(mRecordFilePath, mVad);
            }
        }

        @Override
        public void onError(String s) {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  onError: ------------>err：" + s);
            // Reported under 1000007, then the take is reset: record path and phonetic cleared,
            // timeout cancelled, mState back to 0.
            reportError(s, 1000007);
            mRecordFilePath = null;
            mPhonetic = "";
            cancelTimeoutRunnable();
            mState = 0;
        }

        @Override
        public void onData(byte[] data, int size) {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  onData: ------------>data: " + data.length + "  size:" + size);
            // After destroy the engine is null, so chunks are dropped instead of fed.
            if (mSingEngine != null) {
                mSingEngine.ssoundFeedWithCustomAudio(data, size);
            }
        }
    };


}
