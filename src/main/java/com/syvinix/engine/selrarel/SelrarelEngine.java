/*
 * Wraps an online speech-evaluation SDK (`SpeechEval`) behind the `RecordEngineImp` interface. The
 * constructors call `init`, which configures one SDK instance and starts asynchronous
 * authorisation; `engineInitState` later marks the engine ready. Each `startRecord` or
 * `uploadPcmAndEvaluate` call sets `mState` to 1 and builds a JSON parameter object: a single
 * reference text in `startString`, or an answer array in `startArray`. It then starts the SDK with
 * either the SDK's own `Recorder` or `mRecorder`, which feeds audio through `mRecorderCB`. Audio
 * from `onGetAudio` is written to a WAV file between `onStartRecording` and `fclose`, and the
 * result and error callbacks close that file, stop capture, cancel the timeout and return `mState`
 * to 0.
 */
package com.syvinix.engine.selrarel;

import android.content.Context;
import android.os.Handler;

import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.engine.RecordCallback;
import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.engine.RecordEngineImp;
import com.syvinix.engine.RecordResult;
import com.syvinix.engine.chivox.ChivoxRecorder;
import com.syvinix.utils.DataConversionUtils;
import com.syvinix.utils.Logger;
import com.selrarel.speech_eval_sdk.Recorder;
import com.selrarel.speech_eval_sdk.SpeechEval;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * `mState` is used here as -1 before a successful init, 0 when idle, 1 while recording and 2 after
 * a user stop while the result is still pending.
 */
public class SelrarelEngine extends RecordEngineImp {
    /**
     * Set in `initEngine` so that `onPrepared` can report how many milliseconds the SDK
     * initialisation took.
     */
    private long initStartTime;
    /**
     * Becomes true on the first successful init, so `onPrepared` fires at most once until
     * `destroy` clears it; `isReady` returns this value.
     */
    private Boolean mInitSingEngine = false;
    /**
     * True while an SDK init is in flight; `initEngine` returns early while it is set, and both
     * `engineInitState` and `destroy` clear it.
     */
    private boolean mIsAuthing;
    /**
     * Gate for `fsaveData`: it is true only after the WAV file has been opened, and `fclose`
     * clears it before closing the file.
     */
    private boolean mIsWriteData;
    private SpeechEval mEval;
    /**
     * Passed to `onResult` as the end reason; `stopRecord` sets it to "UserAction", and it keeps
     * its last value afterwards.
     */
    private String mEndReason;
    private static final boolean RECORDER_SELF = false;
    /**
     * When non-null, audio is captured by this recorder and pushed into the SDK through
     * `mRecorderCB`; when null, the SDK's own `Recorder` is used. `isRecording` prefers this
     * recorder's running state.
     */
    private ChivoxRecorder mRecorder;

    public SelrarelEngine(Context context, String appId, String appKey, String serverIP,
                        boolean offLine, RecordCallback cb) {
        // The `offLine` argument is not used; `init` always marks the engine as online.
        super(context, appId, cb);
        init(context, appKey, serverIP);
    }

    public SelrarelEngine(Context context, String appId, String appKey, String serverIP,
                        boolean offLine, RecordEngineFactory.RecordEngineType _type, boolean mult, RecordCallback cb) {
        super(context, appId, _type, mult, cb);
        Logger.e("SpeechEngine", "========智言在线引擎========" + this.hashCode());
        init(context, appKey, serverIP);
    }

    /**
     * Open handle returned by `PcmToWav.fopen`; it is null whenever no recording file is open.
     */
    private RandomAccessFile mRecordfile = null;
    /**
     * Receives every SDK event; the result and error paths share one teardown order: close the
     * file, stop `mRecorder` if it is running, cancel the timeout, then set `mState` to 0.
     */
    private SpeechEval.Listener mResultListener = new SpeechEval.Listener() {
        @Override
        public void engineInitState(String code, String msg) {
            Logger.i("SpeechEngine", engineType() + ":=====engineInitState======code:" + code + " - msg:" + msg);
            mIsAuthing = false;
            // "00000" is the success code. Success reports the elapsed init time only if the
            // engine was not already ready, then moves `mState` from -1 to 0.
            if ("00000".equals(code)) {
                if (mCallback != null && !mInitSingEngine)
                    mCallback.onPrepared(engineType(), System.currentTimeMillis() - initStartTime);
                mInitSingEngine = true;
                mState = 0;
            } else {
                System.out.println("模型加载失败," + msg);
                // The string code is parsed to an int for the error report; `mIsAuthing` is
                // already false, so a later `initEngine` call can retry.
                wrapError(msg, DataConversionUtils.parseInt(code));
            }
        }

        @Override
        public void onError(String taskId, String code, String msg) {
            Logger.i("SpeechEngine", engineType() + ":=====onError======taskId:" + taskId + "==code:" + code + "  msg:" + msg);
            // The file is closed before the error is reported, so no further audio is appended
            // after a failure.
            fclose();
            wrapError(msg, DataConversionUtils.parseInt(code));
            if (mRecorder != null && mRecorder.isRunning()) {
                mRecorder.stop();
            }
            cancelTimeoutRunnable();
            mState = 0;
        }

        @Override
        public void onGetAudio(byte[] b) {
            Logger.i("SpeechEngine", engineType() + ":=====onGetAudio========b:" + b.length);
            // Raw audio chunks reach the file only while it is open; chunks arriving before
            // `onStartRecording` or after `fclose` are dropped.
            fsaveData(b);
        }

        @Override
        public void onGetVolume(double v) {
            Logger.i("SpeechEngine", engineType() + ":======onGetVolume========v:" + v);
            if (mCallback != null) {
                // The volume is truncated, not rounded: 42.7 becomes 42.
                mCallback.onVolume((int) v);
            }
        }

        @Override
        public void onRealtimeResult(String json) {
            Logger.i("SpeechEngine", engineType() + ":=====onRealtimeResult======:");
        }

        @Override
        public void onResult(String json) {
            Logger.i("SpeechEngine", engineType() + ":--onResult-engine result--s------> " + json);
            // `mType` and `mSentenceArray` come from the base `startRecord` call made before the
            // evaluation started, so the parse matches the question that was asked.
            RecordResult result = SelrarelJsonParser.parse(true, json, mType, mSentenceArray, engineType());
            // The file is closed before `onResult`, so the callback receives the path of a
            // completed file.
            fclose();
            Logger.i("SpeechEngine", engineType() + ":--onResult-engine result--r------> " + CommonJsonBuilder.toJson(result));
            if (mRecorder != null && mRecorder.isRunning()) {
                mRecorder.stop();
            }
            if (mCallback != null) {
                mCallback.onResult(result, mRecordFilePath, mEndReason, "", mType);
            }
            cancelTimeoutRunnable();
            mState = 0;
        }

        @Override
        public void onSaveAudioFile(String path) {
            Logger.i("SpeechEngine", engineType() + ":=====onRealtimeResult======:" + path);

        }

        @Override
        public void onStartRecording() {
            Logger.i("SpeechEngine", engineType() + ":=====onStartRecording========");
            if (mCallback != null) {
                mCallback.onStartRecord();
            }
            // The WAV file is opened only when the SDK reports that capture began, which is what
            // enables `fsaveData`.
            faddWavheader();
        }

        @Override
        public void onStopSending() {
            Logger.i("SpeechEngine", engineType() + ":=====onStopSending========");
            // Signals that audio upload has ended and scoring has begun, passing the recording
            // path and `mVad`.
            if (mCallback != null)
                mCallback.onStartEvaluate(mRecordFilePath, mVad);

        }

        @Override
        public void onWarning(String taskId, String code, String msg) {
            Logger.i("SpeechEngine", engineType() + ":======onWarning======taskId:" + taskId + "==code:" + code + "  msg:" + msg);
            if (mCallback != null) {
                // Warnings carry `engineFlag()` (4) instead of the engine type, unlike the error
                // path.
                mCallback.onWarning(engineFlag(), code, msg);
            }
        }

        @Override
        public void onWsStart(String taskId) {
            Logger.i("SpeechEngine", engineType() + ":" + "---onWsStart --taskId------> " + taskId);
        }
    };

    /**
     * This does nothing when `mRecordFilePath` is null. If opening fails, `mIsWriteData` stays
     * false, so recording proceeds without saving audio.
     */
    private void faddWavheader() {
        if (mRecordFilePath != null) {
            try {
                mRecordfile = PcmToWav.fopen(mRecordFilePath);
                mIsWriteData = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void fclose() {
        // The flag is cleared first so that `fsaveData` stops writing before the handle is closed.
        mIsWriteData = false;
        try {
            PcmToWav.fclose(mRecordfile);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The handle is dropped even if closing threw, so a later `faddWavheader` starts from
            // a clean state.
            mRecordfile = null;
        }
    }

    private void fsaveData(byte[] data) {
        try {
            // Write failures are only logged; evaluation is not interrupted and no error callback
            // is made.
            if (mRecordfile != null && mIsWriteData)
                PcmToWav.fwrite(mRecordfile, data);
        } catch (IOException e) {

            Logger.i("SpeechEngine", engineType() + ":=====onGetAudio========ERROR:" + e.toString());
            e.printStackTrace();
        }
    }

    private boolean isNotEmpty(String text) {
        // This rejects null, "" and a single space; other whitespace-only strings, such as two
        // spaces, count as not empty.
        return text != null && !"".equals(text) && !" ".equals(text);
    }

    /**
     * Used only on the `mRecorder` path: it forwards captured chunks to the SDK and maps recorder
     * events onto the engine callbacks.
     */
    private ChivoxRecorder.Callback mRecorderCB = new ChivoxRecorder.Callback() {
        @Override
        public void onData(byte[] data, int len) {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  feed(): ------------> " + data.length);
            if (mEval != null) {
                // `data` is fed whole; the `len` argument is not applied.
                mEval.feed(data);
            }
        }

        @Override
        public void onError(String error) {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  onError: ------------> " + error);
            // Recorder failures are reported with code 1000007, and the recording path and
            // phonetic text are cleared so that no stale file is referenced.
            wrapError(error, 1000007);
            mRecordFilePath = null;
            mPhonetic = "";
            cancelTimeoutRunnable();
            mState = 0;
        }

        @Override
        public void onStarted() {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  start(): ------------> ");
            if (mCallback != null) {
                mCallback.onStartRecord();
            }

        }

        @Override
        public void onStopped() {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  stop(): ------------> ");
            // Stopping capture also stops the SDK so that it finishes the upload and produces a
            // result, and evaluation start is then announced.
            if (mEval != null) {
                mEval.stop();
            }
            if (mCallback != null) {
                mCallback.onStartEvaluate(mRecordFilePath, mVad);
            }
        }
    };


    private void init(Context context, String appKey, String serverAddress) {
        // `mState` is -1 until `engineInitState` reports success.
        mState = -1;
        this.offlineEngine = false;
        this.initEngine(context, appKey, serverAddress);
    }

    private void initEngine(Context context, String appKey, String serverAddress) {
        // This prevents a second SDK instance from being created while an authorisation is still
        // pending.
        if (mIsAuthing) {
            return;
        }
        mIsAuthing = true;
        initStartTime = System.currentTimeMillis();
        // This is a static SDK setting, so it applies to every `SpeechEval` instance in the
        // process.
        SpeechEval.Params.productionEnvironment = mProductEnv;
        mEval = SpeechEval.createInstance(context);
        // The sample rate is fixed at 16000 Hz and set again below; `setConnectTimeout` and
        // `setResponseTimeout` can later override the 15-second connect timeout.
        mEval.setSampleRate(16000);
        mEval.setListener(mResultListener);


        mEval.setInitLanguageEn(SpeechEval.InitSettingOnline.OralOnLine);
        mEval.setLangType(SpeechEval.LangType.enUS);
        mEval.setSampleRate(16000);
        mEval.setConnectTimeout(15);
        mEval.setConnectTimeout(15);
        mEval.setScale(100);

        mEval.setOnline(true);

        // Authorisation is asynchronous; its outcome arrives in `engineInitState`.
        mEval.init(appKey, serverAddress, mUid);
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        // This falls back to `kSelrarelSound` when the base class has no engine type set.
        return this.mEngineType == null ? RecordEngineFactory.RecordEngineType.kSelrarelSound : this.mEngineType;
    }

    @Override
    public int engineFlag() {
        return 4;
    }

    @Override
    public String engineName() {
        return "selrarel";
    }

    @Override
    public boolean isReady() {
        return mInitSingEngine;
    }

    @Override
    public boolean isRecording() {
        // With an external recorder, its running state decides; otherwise only `mState` 1 counts
        // as recording, so the pending state 2 does not.
        if (mRecorder != null)
            return mRecorder.isRunning();
        return mState == 1;
    }

    @Override
    public void startRecord(String content, String attachment, float fRefAdjust,
                            final float fKeyWeight, int type, final int timeLimits) {
        Logger.i("SpeechEngine", engineType() + "：=====startRecord========content:" + content + " adjust:" + fRefAdjust + " scale:" + fKeyWeight);
        // If the sanity check fails, nothing is started and `mState` is left unchanged.
        if (!this.checkSanity(content)) {
            return;
        }
        mState = 1;
        super.startRecord(content, attachment, fRefAdjust, fKeyWeight, type, timeLimits);
        // Live microphone path: `fileSource` is false and the attachment is passed along as the
        // file name.
        startString(false, DataConversionUtils.removeInvalidChar(content), type, attachment, fRefAdjust, fKeyWeight);
    }

    @Override
    public void startRecord(List<String> answers, List<String> keyword, String attachment,
                            float fRefAdjust, float fKeyWeight, int type, final int timeLimit) {
        Logger.e("SpeechEngine", engineType() + "===startRecord======智言==key=========chivoxType:" + type);
        if (!this.checkSanity(answers)) {
            return;
        }
        mState = 1;
        super.startRecord(answers, keyword, attachment, fRefAdjust, fKeyWeight, type, timeLimit);
        // startArray receives a copy of the answers with invalid characters removed.
        startArray(false, DataConversionUtils.removeInvalidChars(answers), keyword, null, type, attachment, fRefAdjust, fKeyWeight);
    }

    @Override
    public void startRecord(List<String> answers, List<String> keywords, List<String> unkeywords,
                            String attachment, float refAdjust, float keyWeight, int type, final int timeLimit) {
        // This overload calls the eight-argument base `startRecord` before the sanity check and
        // the seven-argument one after it, so base state is updated even when the check fails.
        super.startRecord(answers, keywords, unkeywords, attachment, refAdjust, keyWeight, type, timeLimit);
        Logger.e("SpeechEngine", engineType() + "===startRecord======智言==key==unkey=======chivoxType:" + type);
        if (!this.checkSanity(answers)) {
            return;
        }
        mState = 1;
        super.startRecord(answers, keywords, attachment, refAdjust, keyWeight, type, timeLimit);
        startArray(false, DataConversionUtils.removeInvalidChars(answers), keywords, unkeywords, type, attachment, refAdjust, keyWeight);
    }

    @Override
    public void startRecordFile(String content, String fileName, float fRefAdjust,
                                float fKeyWeight, int type, final int timeLimits) {
        Logger.i("SpeechEngine", engineType() + ":===========startRecordFile===========content:" + content);
        // File-based evaluation is not offered by this engine; it always reports error 1000010
        // without starting anything.
        String errMsg = "评测不支持";
        this.wrapError(errMsg, 1000010);
    }


    private void startArray(boolean fileSource, List<String> answerArr, List<String> keywords, List<String> unkeywords,
                            int type, String fileName,
                            float fRefAdjust, float fKeyWeight) {
        // Converts the caller's reference adjustment into the SDK looseness value used below.
        int scoreAdjust = SelrarelJsonParser.convertScoreAdjust(fRefAdjust);
        try {
            JSONObject jsonObject = new JSONObject();
            // Multi-answer question types use the open mode mapping, while `startString` uses the
            // simple mapping.
            SpeechEval.Mode mode = SelrarelJsonParser.getOpenMode(type);
            Logger.i("SpeechEngine", engineType() + ":高阶题型当前使用的模式======：" + mode);
            jsonObject.put("mode", mode);
            String ans = "";
            if (answerArr != null && answerArr.size() > 0) {
                JSONArray array = new JSONArray();
                for (String element : answerArr) {
                    // Blank entries are skipped, so the "answer" array can be shorter than
                    // `answerArr`, or even empty.
                    if (isNotEmpty(element)) {
                        JSONObject arrObj = new JSONObject();
                        arrObj.put("text", element);
                        ans += element;
                        ans += ". ";
                        array.put(arrObj);
                    }
                }
                jsonObject.put("answer", array);
                // A "stem" object holding the placeholder "no data" is added only when answers
                // were supplied.
                JSONObject json = new JSONObject();
                json.put("para", "no data");
                json.put("question", "no data");
                jsonObject.put("stem", json);
            }
            // For type 5, "keyword" is always sent, even as an empty array, while "distractor" is
            // sent only when `unkeywords` is non-empty.
            if (type == 5) {
                //高阶听写时，带关键词和干扰词
                JSONArray kArr = new JSONArray();
                if (keywords != null && keywords.size() > 0) {
                    for (String element : keywords) {
                        if (isNotEmpty(element)) {
                            JSONObject karr = new JSONObject();
                            karr.put("text", element);
                            kArr.put(karr);
                        }
                    }
                }
                JSONArray disArr = new JSONArray();
                jsonObject.put("keyword", kArr);
                if (unkeywords != null && unkeywords.size() > 0) {
                    for (String element : unkeywords) {
                        if (isNotEmpty(element)) {
                            JSONObject disargs = new JSONObject();
                            disargs.put("text", element);
                            disArr.put(disargs);
                        }
                    }
                    jsonObject.put("distractor", disArr);
                }

            }
            // All parameters must be applied before `start`, because the SDK reads them when the
            // session begins.
            mEval.setParamsJson(jsonObject);
            mEval.setLooseness(scoreAdjust);//设置标准宽度
            mEval.setRatio(fKeyWeight);
            mEval.setSaveAudio(false);
            mEval.setAudioUrl(true);

            if (mRecorder != null) {
                Logger.i("SpeechEngine", engineType() + ":======在线=业务实现录音======:start()参数：" + jsonObject);
                if (fileSource) {
                    mEval.start(fileName);
                } else {
                    // The SDK session is started first so that it is ready when `mRecorder` begins
                    // feeding it through `mRecorderCB`.
                    mEval.start();
                    mRecorder.start(mEval, fileName, mRecorderCB);
                }
            } else {
                Logger.i("SpeechEngine", engineType() + ":======在线=sdk实现录音======:start(): 参数：" + jsonObject);
                if (fileSource) {
                    mEval.start(fileName);
                } else {
                    // Without an external recorder, the SDK creates and drives its own capture.
                    Recorder recorder = mEval.createRecorder();
                    mEval.start(recorder);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    // 从录音文件或外部得到数据
    private void startString(boolean fileSource, String content, int type, String fileName,
                             float fRefAdjust, float fKeyWeight) {
        // fRefAdjust is mapped to the SDK looseness value by SelrarelJsonParser.
        int scoreAdjust = SelrarelJsonParser.convertScoreAdjust(fRefAdjust);
        Logger.i("SpeechEngine", engineType() + ":======在线=======refText:" + content + " scoreAdjust:" + scoreAdjust);
        try {
            JSONObject jsonObject = new JSONObject();
            // `jsonObject` holds only "mode" and "refText"; for example, type 1 with "hello world"
            // sends that text under the simple-mode mapping for type 1.
            SpeechEval.Mode mode = SelrarelJsonParser.getSimpleMode(type);
            Logger.i("SpeechEngine", engineType() + ":简单题型当前使用的模式======：" + mode);
            jsonObject.put("mode", mode);//评测模式
            jsonObject.put("refText", content);//标准文本
            mEval.setParamsJson(jsonObject);
            mEval.setLooseness(scoreAdjust);//设置标准宽度 (语音引擎内部规则进行转换)
            mEval.setAudioUrl(true);
            mEval.setRatio(fKeyWeight);
            mEval.setSaveAudio(false);
            if (mRecorder != null) {
                Logger.i("SpeechEngine", engineType() + ":======在线=业务实现录音======:start()");
                if (fileSource) {
                    mEval.start(fileName);
                } else {
                    mEval.start();
                    mRecorder.start(mEval, fileName, mRecorderCB);
                }
            } else {
                Logger.i("SpeechEngine", engineType() + ":======在线=sdk实现录音======:start()");
                if (fileSource) {
                    mEval.start(fileName);
                } else {
                    Recorder recorder = mEval.createRecorder();
                    mEval.start(recorder);
                }
            }

        } catch (Exception e1) {

            // Any exception during setup or start is only printed; no error callback is made.
            e1.printStackTrace();
        }


    }

    private void wrapError(String errMessage, int recordErrorCode) {
        // Builds the engine-standard error text from flag 4, the code and the message, then
        // reports it through the base class.
        String errInfos = SelrarelJsonParser.standardErr(engineFlag(), recordErrorCode, errMessage);
        reportError(errInfos, recordErrorCode);
    }


    @Override
    public void cancelRecord() {
        Logger.e("SpeechEngine", engineType() + ":=cancel()===============");
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mEval != null) {
            mEval.cancel();
        }
        mState = 0;
    }

    @Override
    public void stopRecord(final Handler handler) {
        // Order: base bookkeeping, close the WAV file, stop capture, then ask the SDK to finish.
        // Only the recording state 1 moves to 2, while other states are kept as they are.
        super.stopRecord(handler);
        Logger.e("SpeechEngine", engineType() + ":=stopRecord========h=======");
        fclose();
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mEval != null) {
            mEval.stop();
        }
        if (mState == 1) {
            mState = 2;
        }
        mEndReason = "UserAction";
    }

    //智言高阶部分
    @Override
    public void uploadPcmAndEvaluate(boolean fileSource, List<String> answerArr, List<String> keywords,
                                     List<String> unkeywords, String fileName, int type,
                                     float fRefAdjust, float fKeyWeight) {
        // Types 5, 6 and 7 are multi-answer and go through `startArray`; any other type evaluates
        // only the first entry of `answerArr`.
        if (isMultiAnswer(type)) {
            if (!this.checkSanity(answerArr)) {
                return;
            }
            mState = 1;
            // A fixed time limit of 6 is passed to the base class on this path.
            super.startRecord(answerArr, keywords, fileName, fRefAdjust, fKeyWeight, type, 6);
            startArray(fileSource, DataConversionUtils.removeInvalidChars(answerArr), keywords, unkeywords, type, fileName, fRefAdjust, fKeyWeight);
            return;
        } else {
            // This needs at least one element in `answerArr`; only that first element is checked
            // and evaluated.
            String reftext = answerArr.get(0);
            if (!this.checkSanity(reftext)) {
                return;
            }
            mState = 1;
            super.startRecord(reftext, fileName, fRefAdjust, fKeyWeight, type, 6);
            startString(fileSource, DataConversionUtils.removeInvalidChar(reftext), type, fileName, fRefAdjust, fKeyWeight);
        }
    }

    public boolean isMultiAnswer(int type) {
        return (type == 5 || type == 6 ||
                type == 7);
    }

    @Override
    public void setConnectTimeout(long timeout) {
        if (null == mEval) return;
        // The value is converted with a default of 5, and any result below 5 is raised to 5: for
        // example, 3 becomes 5 and 20 stays 20.
        int time = DataConversionUtils.convertToInt(timeout, 5);
        Logger.i("SpeechEngine", engineType() + "_connect_time:========" + time);
        mEval.setConnectTimeout(time < 5 ? 5 : time);
    }

    @Override
    public void setResponseTimeout(long timeout) {
        if (null == mEval) return;
        int time = DataConversionUtils.convertToInt(timeout, 5);
        Logger.i("SpeechEngine", engineType() + "_response_time:========" + time);
        // The same conversion and floor of 5 apply to the response timeout.
        mEval.setResponseTimeout(time < 5 ? 5 : time);
    }

    @Override
    public void uploadOfflineRecords() {
        super.uploadOfflineRecords();
    }

    @Override
    public void destroy() {
        Logger.i("recorder", "=========智言在线，destroy，" + this.hashCode());
        // Clearing both flags lets a future init authorise again and fire `onPrepared` again;
        // `mEval` itself is kept but destroyed.
        mInitSingEngine = false;
        mIsAuthing = false;
        if (mEval != null) {
            mEval.destroy();
        }
    }
}
