/*
 * Adapts the selrarel speech evaluation SDK to the RecordEngineImp contract as an offline engine.
 * The constructor starts authorisation, and readiness arrives later through the listener's
 * engineInitState callback. During a single-text evaluation, the listener opens a WAV file when
 * recording starts, appends each PCM chunk it receives, and on a result parses the JSON, stores
 * the raw JSON beside the recording, closes the file and notifies mCallback. mState is shared
 * between the caller-facing methods and the listener callbacks, moving through -1 (initialising),
 * 0 (idle), 1 (recording) and 2 (stopped by the user). The list-based and file-based startRecord
 * variants report error 1000010 instead of evaluating.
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
import com.syvinix.utils.FileUtils;
import com.syvinix.utils.Logger;
import com.selrarel.speech_eval_sdk.Recorder;
import com.selrarel.speech_eval_sdk.SpeechEval;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONObject;

/**
 * 智言离线语音评测引擎类
 *
 * 继承自RecordEngineImp，实现了基本的录音和评测功能
 */
public class SelrarelOfflineEngine extends RecordEngineImp {
    // 是否使用自定义录音器
    private final static boolean RECORDER_SELF = false;

    // 智言评测引擎实例
    private SpeechEval mEval;

    // 引擎初始化状态标志（原始对象类型，用于判断初始化是否完成）
    private Boolean mInitSingEngine = false;

    // 录音结束原因标识（如"UserAction"表示用户手动结束）
    private String mEndReason;

    // 自定义录音器实例，为空时使用引擎内置录音器
    private ChivoxRecorder mRecorder;

    // 引擎认证状态标志
    private boolean mIsAuthing;

    // 音频数据写入状态标志（控制是否将数据写入文件）
    private boolean mIsWriteData;

    // 音频文件随机访问对象（用于将PCM数据转换为WAV格式）
    private RandomAccessFile mRecordfile = null;

    // 引擎初始化开始时间戳（用于计算初始化耗时）
    private long initStartTime;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     * @param uid 用户标识ID
     * @param productEval 环境标志（本类未使用）
     * @param engineAppkey 智言引擎的应用密钥
     * @param engineSecret 智言引擎的应用密钥对应的密钥
     * @param type 引擎类型枚举
     * @param vad 是否启用语音活动检测
     * @param cb 评测结果回调接口
     */
    public SelrarelOfflineEngine(Context context, String uid, boolean productEval, String engineAppkey, String engineSecret, RecordEngineFactory.RecordEngineType type, boolean vad, RecordCallback cb) {
        // Initialisation only starts here; isReady stays false until engineInitState receives the
        // success code.
        super(context, uid, type, vad, cb);
        Logger.e("SpeechEngine", "========智言离线引擎========" + hashCode());
        // 调用初始化方法
        init(context, engineAppkey, engineSecret);
    }

    /**
     * 初始化WAV文件头
     * 当开始录音时调用，生成WAV文件头写入录音文件
     */
    private void faddWavheader() {
        // 检查录音文件路径不为空
        if (mRecordFilePath != null) {
            // The file is opened only when a path was set. If opening fails, mIsWriteData stays
            // false, so fsaveData silently drops every chunk of this recording.
            try {
                // 打开文件并写入WAV文件头
                mRecordfile = PcmToWav.fopen(mRecordFilePath);
                // 设置数据写入标志为true
                mIsWriteData = true;
            } catch (IOException e) {
                // 异常处理：打印错误堆栈
                e.printStackTrace();
            }
        }
    }

    /**
     * 关闭WAV文件
     * 当录音结束时调用
     */
    private void fclose() {
        // 设置数据写入标志为false
        mIsWriteData = false;
        // The flag is cleared before closing so that a chunk arriving during the close is not
        // written. The finally block nulls the handle even when closing fails, which keeps
        // fsaveData from touching it again.
        try {
            // 关闭文件
            PcmToWav.fclose(mRecordfile);
        } catch (IOException e) {
            // 异常处理：打印错误堆栈
            e.printStackTrace();
        } finally {
            // 确保资源被释放
            mRecordfile = null;
        }
    }

    /**
     * 保存音频数据到文件
     * @param b 音频数据字节数组
     */
    private void fsaveData(byte[] b) {
        // Writes happen only between faddWavheader and fclose. A failed write is logged and that
        // chunk is lost, but recording continues.
        try {
            // 检查文件对象存在且允许写入数据
            if ((mRecordfile != null) && mIsWriteData) {
                // 将音频数据写入文件
                PcmToWav.fwrite(mRecordfile, b);
            }
        } catch (IOException e) {
            // 打印写入异常日志
            Logger.i("SpeechEngine", engineType() + ":=====onGetAudio========ERROR:" + e.toString());
            // 异常处理：打印错误堆栈
            e.printStackTrace();
        }
    }

    /**
     * 生成上传文件名
     * @param id 评测结果ID
     * @return 格式化后的文件名（引擎标识_用户ID_评测ID）
     */
    private String getUploadFileName(String id) {
        // With engineFlag 4, uid "u1" and result id "abc", this yields "4_u1_abc".
        String filename = engineFlag() + "_" + mUid + "_" + id;
        return filename;
    }

    /**
     * 智言评测结果监听回调
     * 处理引擎初始化结果、录音状态变化和评测结果等事件
     */
    private SpeechEval.Listener mResultListener = new SpeechEval.Listener() {
        // Final evaluation result. It is parsed against the sentences kept by the base class,
        // saved to disk, and delivered together with the recording path and the end reason set by
        // stopRecord.
        @Override
        public void onResult(String resultString) {
            Logger.i("SpeechEngine", engineType() + ":--onResult-engine result--s------> " + resultString);
            
            // 使用ZhiyanJsonParser解析JSON格式的评测结果
            RecordResult result = SelrarelJsonParser.parse(false, resultString, mType, mSentenceArray, engineType());
            Logger.i("SpeechEngine", engineType() + ":--onResult-engine result--r------> " + CommonJsonBuilder.toJson(result));
            
            // 生成离线结果文件路径
            String resultFilePath = mRecordFilePath.substring(0, mRecordFilePath.lastIndexOf("/") + 1) + getUploadFileName(result.id) + ".json";
            // 将原始JSON结果写入文件
            FileUtils.writeFile(resultFilePath, resultString);
            // resultFilePath keeps the recording's directory and swaps the file name. For example,
            // "/data/rec/a.wav" becomes "/data/rec/4_u1_abc.json". If the path contains no "/",
            // lastIndexOf gives -1 and the JSON lands under the bare name.
            result.offlineResultPath = resultFilePath;
            
            // The custom recorder is stopped before closing the WAV file so that no further data
            // is fed after the result.
            if (mRecorder != null && mRecorder.isRunning()) {
                mRecorder.stop();
            }
            // 关闭录音文件
            fclose();
            // 回调通知评测结果
            if (mCallback != null)
                mCallback.onResult(result, mRecordFilePath, mEndReason, "", mType);
            
            // The timeout is cancelled and the engine returns to idle, which lets the next
            // startRecord begin.
            cancelTimeoutRunnable();
            mState = 0;
        }

        @Override
        public void engineInitState(String state, String errMsg) {
            // "00000" is the only state treated as successful authorisation. It marks the engine
            // ready and moves mState from -1 to 0.
            if ("00000".equals(state)) {
                // 授权成功
                mIsAuthing = false;
                mInitSingEngine = true;
                mState = 0;
                if (mCallback != null) {
                    // Reports how long authorisation took, measured from the timestamp stored in
                    // initEngine.
                    mCallback.onPrepared(engineType(), System.currentTimeMillis() - initStartTime);
                }
            } else {
                mIsAuthing = false;
                System.out.println("模型加载失败," + errMsg);
                // On failure, mInitSingEngine stays false and mState keeps its -1, so isReady
                // keeps returning false.
                wrapError(errMsg, DataConversionUtils.convertToInt(state, 0));
            }
        }

        @Override
        public void onError(String taskId, String code, String msg) {
            // SDK errors close the recording file, are converted into the engine's standard error
            // format, and reset the engine to idle.
            Logger.i("SpeechEngine", engineType() + ":=====onError======taskId:" + taskId + "==code:" + code + "  msg:" + msg);
            // 关闭录音文件
            fclose();
            // 将错误信息转换为标准错误格式并回调
            wrapError(msg, DataConversionUtils.convertToInt(code, 0));
            // 停止录音器
            if (mRecorder != null && mRecorder.isRunning()) {
                mRecorder.stop();
            }
            // 取消超时定时器
            cancelTimeoutRunnable();
            mState = 0;
        }

        // 实时录音回调获取音量数据
        @Override
        public void onGetVolume(double volume) {
            Logger.i("SpeechEngine", engineType() + ":======onGetVolume========v:" +
                    volume);
            // 通知UI层更新音量显示
            if (mCallback != null) {
                // The volume is truncated rather than rounded. For example, 42.7 is reported as
                // 42.
                mCallback.onVolume((int) volume);
            }
        }

        // 实时录音回调获取音频原始数据
        @Override
        public void onGetAudio(byte[] b) {
            Logger.i("SpeechEngine", engineType() + ":=====onGetAudio========b:" +
                    b.length);
            // 保存音频数据到文件
            fsaveData(b);
        }

        @Override
        public void onStartRecording() {
            Logger.i("SpeechEngine", engineType() + ":=====onStartRecording=======");
            // 通知录音开始
            if (mCallback != null) {
                // The caller is notified first, and then the WAV header is written so that the
                // following onGetAudio chunks have a file to go into.
                mCallback.onStartRecord();
            }
            // 添加WAV文件头
            faddWavheader();
        }

        // Audio is persisted through onGetAudio into mRecordFilePath instead of through this
        // callback.
        @Override
        public void onSaveAudioFile(String fileName) {

        }

        // 录音结束
        @Override
        public void onStopSending() {
            Logger.i("SpeechEngine", engineType() + ":=====onStopSending========");
            // 通知录音结束并获得文件路径
            if (mCallback != null) {
                // Tells the caller that capture has ended and scoring has begun, passing the
                // recording path and the VAD flag.
                mCallback.onStartEvaluate(mRecordFilePath, mVad);
            }
        }

        // 联网WebSocket握手
        @Override
        public void onWsStart(String tm) {
            Logger.i("SpeechEngine", engineType() + ":---onWsStart --s------> " + tm);
        }

        @Override
        public void onWarning(String taskId, String code, String msg) {
            // 警告回调
            Logger.i("SpeechEngine", engineType() + ":======onWarning======taskId:" + taskId + "==code:" + code + "  msg:" + msg);
            if (mCallback != null) {
                // Warnings are forwarded with engineFlag so the caller can tell which engine
                // raised them.
                mCallback.onWarning(engineFlag(), code, msg);
            }
        }

        @Override
        public void onRealtimeResult(String s) {

        }
    };

    /**
     * 录音器回调接口
     * 用于处理自定义录音器的数据回调
     */
    private ChivoxRecorder.Callback mRecorderCB = new ChivoxRecorder.Callback() {
        @Override
        public void onError(String s) {
            // A custom recorder failure is reported as code 1000007. The path and phonetic text
            // are then cleared so they are not reused, and the engine returns to idle.
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  onError: ------------> " + s);
            // 包装录音错误并回调
            wrapError(s, 1000007);
            mRecordFilePath = null;
            mPhonetic = "";
            cancelTimeoutRunnable();
            mState = 0;
        }

        @Override
        public void onStarted() {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  start(): ------------> ");
            // 通知录音开始
            if (mCallback != null) {
                mCallback.onStartRecord();
            }
        }

        @Override
        public void onStopped() {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  stop(): ------------> ");
            // 停止评测
            if (mEval != null) {
                // Stopping the custom recorder also ends the engine's input, which lets it produce
                // a result.
                mEval.stop();
            }
            // 通知录音已停止并回调录音文件路径
            if (mCallback != null) {
                mCallback.onStartEvaluate(mRecordFilePath, mVad);
            }
        }

        @Override
        public void onData(byte[] data, int length) {
            Logger.i("SpeechEngine", engineType() + "=ChivoxRecorder  feed(): ------------> " + data.length);
            // 将音频数据发送给评测引擎
            if (mEval != null) {
                // Each captured buffer from the custom recorder is pushed into the engine, which
                // it is fed to after mEval.start().
                mEval.feed(data);
            }
        }
    };

    /**
     * 初始化智言评测引擎
     *
     * @param context 应用上下文
     * @param engineAppkey 智言应用密钥
     * @param engineSecret 智言应用密钥对应的密钥
     */
    private void init(Context context, String engineAppkey, String engineSecret) {
        Logger.i("SpeechEngine", engineType() + ":=====================INIT======");
        // mState -1 marks initialisation in progress until engineInitState succeeds.
        this.mState = -1;
        this.offlineEngine = true;
        // 初始化引擎
        initEngine(context, engineAppkey, engineSecret);
    }

    /**
     * 配置并创建智言评测引擎实例
     *
     * @param context 应用上下文
     * @param engineAppkey 智言应用密钥
     * @param engineSecret 智言应用密钥对应的密钥
     */
    private void initEngine(Context context, String engineAppkey, String engineSecret) {
        // 防止重复认证
        if (mIsAuthing) return;
        // mIsAuthing blocks a second authorisation while one is pending. It is cleared by either
        // init outcome and by destroy.
        mIsAuthing = true;
        initStartTime = System.currentTimeMillis();
        
        // 根据环境设置智言引擎参数
        if (mProductEnv) {
            // productionEnvironment is a static setting on SpeechEval.Params, so it is assigned
            // before the instance is created.
            SpeechEval.Params.productionEnvironment = true;
        } else {
            SpeechEval.Params.productionEnvironment = false;
        }
        // 创建评测实例
        mEval = SpeechEval.createInstance(context);

        // 设置音频参数（采样率16000）
        mEval.setSampleRate(16000);
        // 设置回调监听器
        mEval.setListener(mResultListener);
        // 配置初始化语言环境
        mEval.setInitLanguageEn(SpeechEval.InitSettingOnline.OralOnLine);
        // 设置评测语言类型
        mEval.setLangType(SpeechEval.LangType.enUS);
        mEval.setSampleRate(16000);
        // 设置连接超时时间（秒）
        mEval.setConnectTimeout(15);
        mEval.setConnectTimeout(15);
        // 设置评分点数精度
        mEval.setScale(100);
        // All configuration is applied before init, which starts authorisation with the key,
        // secret and mUid; the outcome arrives through engineInitState.
        mEval.setOnline(true);
        // 使用应用密钥初始化引擎
        mEval.init(engineAppkey, engineSecret, mUid);
    }


    /**
     * 开始字符串评测
     * 初始化评测参数并启动录音和评测
     *
     * @param filePath 录音文件保存路径
     * @param looseness 评分宽松度调整
     * @param scale 评分比例
     */
    private void startString(String content, int questionType, String filePath, float looseness, float scale) {
        // 转换评分调整参数为智言引擎所需的严格度等级
        int scoreAdjust = SelrarelJsonParser.convertScoreAdjust(looseness);
        // scoreAdjust is the engine's strictness level derived from the caller's looseness.
        Logger.i("SpeechEngine", engineType() + ":======离线=======refText:" + content + " scoreAdjust:" + scoreAdjust);
        try {

            JSONObject params = new JSONObject();
            // The question type selects the evaluation mode, which is sent to the engine together
            // with the reference text as JSON parameters.
            SpeechEval.Mode mode = SelrarelJsonParser.getSimpleMode(questionType);
            Logger.i("SpeechEngine", engineType() + ":简单题型当前使用的模式======：" + mode);
            params.put("mode", mode);
            params.put("refText", content);
            mEval.setParamsJson(params);

            // 设置评测严格程度
            mEval.setLooseness(scoreAdjust);
            mEval.setAudioUrl(true);
            // 设置评分比例
            mEval.setRatio((float) scale);

            // The SDK does not save audio itself; the WAV file is produced by fsaveData from
            // onGetAudio chunks.
            mEval.setSaveAudio(false);
            // 根据配置选择录音器类型
            if (mRecorder != null) {
                // 使用自定义录音器
                mEval.start();
                // With a custom recorder, the engine starts without a recorder and receives audio
                // through mRecorderCB.onData. Otherwise, the recorder created by the engine
                // captures audio and delivers it through the listener.
                mRecorder.start(mEval, filePath, mRecorderCB);
            } else {
                // 使用引擎内置录音器
                Recorder recorder = mEval.createRecorder();
                mEval.start(recorder);
            }
        } catch (Exception e) {
            // Any exception here, such as one from JSONObject.put, is only printed, and no error
            // callback is made.
            e.printStackTrace();
        }
    }

    /**
     * 包装错误信息并回调错误信息
     *
     * @param msg 错误消息
     * @param type 错误类型码
     */
    private void wrapError(String msg, int type) {
        // 将原始错误信息转换为标准错误格式
        reportError(SelrarelJsonParser.standardErr(engineFlag(), type, msg), type);
    }

    @Override
    public void cancelRecord() {
        // Cancelling stops capture and discards the engine task, then returns to idle without a
        // result callback.
        Logger.e("SpeechEngine", engineType() + ":=cancelRecord===============");
        if (mRecorder != null) {
            mRecorder.stop();
        }
        if (mEval != null) {
            mEval.cancel();
        }
        this.mState = 0;
    }

    @Override
    public void stopRecord(Handler h) {
        // The base class is notified first. Capture and engine input are then stopped and the file
        // is closed, and a recording state of 1 becomes 2 while the result is awaited.
        super.stopRecord(h);
        Logger.e("SpeechEngine", engineType() + ":=stopRecord========h=======");
        if (mRecorder != null) {
            mRecorder.stop();
        }

        if (mEval != null) {
            mEval.stop();
        }
        // 关闭录音文件
        fclose();
        // 更新录音状态
        if (this.mState == 1) {
            this.mState = 2;
        }
        // This end reason is passed to mCallback.onResult when the result arrives.
        this.mEndReason = "UserAction";
    }

    @Override
    public void destroy() {
        // Both flags are reset so that isReady returns false and a later initEngine call is not
        // blocked.
        Logger.i("recorder", "=========智言离线，destroy，" + hashCode());
        // 重置认证和初始化状态
        mIsAuthing = false;
        mInitSingEngine = false;
        if (mEval != null) {
            mEval.destroy();
        }
    }

    @Override
    public void startRecord(String s, String filePath, float v, float v1, int type, int jointNode) {
        Logger.i("SpeechEngine", engineType() + ":=开始 离线录音=====startRecord========content:" + s + " adjust:" + v + " scale:" + v1);
        // Recording begins only when checkSanity accepts the text. mState is set to 1 before the
        // base class records the request.
        if (checkSanity(s)) {
            this.mState = 1;
            super.startRecord(s, filePath, v, v1, type, jointNode);
            // Invalid characters are removed from the text before it is used as refText.
            String content = DataConversionUtils.removeInvalidChar(s);
            startString(content, type, filePath, v, v1);
        }
    }

    @Override
    public void startRecord(List<String> content, List<String> filePathList, String totalText, float looseness, float scale, int questionType, int jointNode) {
        // Multi-sentence evaluation is unsupported. The base class still records the request, and
        // then error 1000010 is reported.
        super.startRecord(content, filePathList,  totalText, looseness, scale, questionType, jointNode);
        wrapError("评测不支持", 1000010);
    }

    @Override
    public void startRecord(List<String> content, List<String> filePathList, List<String> sentenceEnList, String totalText, float looseness, float scale, int questionType, int jointNode) {
        // This variant is also unsupported and reports the same error 1000010 after the base call.
        super.startRecord(content, filePathList, sentenceEnList, totalText, looseness, scale, questionType, jointNode);
        wrapError("评测不支持", 1000010);
    }

    @Override
    public void startRecordFile(String content, String filePath, float looseness, float scale, int questionType, int jointNode) {
        Logger.i("SpeechEngine", engineType() + ":=开始 离线录音============startRecordFile===========content:" + content);
        // File-based evaluation is unsupported and reports 1000010 without calling the base class.
        wrapError("评测不支持", 1000010);
    }


    @Override
    public boolean isReady() {
        // This becomes true only after engineInitState receives "00000", and it is reset by
        // destroy.
        return mInitSingEngine;
    }

    @Override
    public String engineName() {
        return "selrarel";
    }

    @Override
    public RecordEngineFactory.RecordEngineType engineType() {
        // When the base class holds no engine type, the offline selrarel type is assumed.
        RecordEngineFactory.RecordEngineType type = mEngineType;
        if (type == null) {
            type = RecordEngineFactory.RecordEngineType.kSelrarelSoundOffline;
        }
        return type;
    }

    @Override
    public int engineFlag() {
        // Flag 4 appears in result file names, warnings and standardised errors.
        return 4;
    }

    @Override
    public boolean isRecording() {
        // With the built-in recorder, only mState 1 counts as recording, so state 2 (stopped,
        // awaiting result) does not.
        if (mRecorder != null) {
            return mRecorder.isRunning();
        } else {
            return mState == 1;
        }
    }

    @Override
    public void setResponseTimeout(long timeOut) {
        if (mEval != null) {
            int timeOutNew = DataConversionUtils.convertToInt(timeOut, 5);
            Logger.i("SpeechEngine", engineType() + "_response_time:========" + timeOutNew);
            // Values below five are raised to five. For example, 3 becomes 5, while 10 stays 10.
            mEval.setResponseTimeout(timeOutNew >= 5 ? timeOutNew : 5);
        }
    }

    @Override
    public void setConnectTimeout(long timeOut) {
        if (mEval != null) {
            int timeOutNew = DataConversionUtils.convertToInt(timeOut, 5);
            Logger.i("SpeechEngine", engineType() + "_connect_time:========" + timeOutNew);
            // The connect timeout uses the same minimum of five, which replaces the 15 set in
            // initEngine.
            mEval.setConnectTimeout(timeOutNew >= 5 ? timeOutNew : 5);
        }
    }

    @Override
    public void uploadOfflineRecords() {
        // Uploading is left entirely to the base class.
        super.uploadOfflineRecords();

    }
}
