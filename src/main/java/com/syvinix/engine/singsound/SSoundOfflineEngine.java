/*
 * Runs offline speech scoring by streaming microphone audio from the shared ChivoxRecorder into a
 * SingEngine session and turning its callbacks into RecordCallback events. The engine is built on
 * a background thread, and readiness arrives only through onReady. startRecord configures and
 * starts a custom-audio session first, then starts the recorder, whose onData feeds each buffer to
 * the engine. The session can end by stopRecord, cancelRecord, a length-out or VAD timeout, or a
 * recorder error. onResult writes the raw result JSON next to the recording, reports a parsed
 * RecordResult, and returns mState to idle.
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
import com.syvinix.engine.selrarel.SelrarelJsonParser;
import com.syvinix.utils.DataConversionUtils;
import com.syvinix.utils.EngineJsonBuilder;
import com.syvinix.utils.FileUtils;
import com.syvinix.utils.Logger;
import com.xs.SingEngine;
import com.xs.impl.ResultListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Offline speech-scoring engine: audio from the shared ChivoxRecorder is fed into SingEngine in
 * custom-audio mode, and results come back through mResultListener. mState is -1 until onReady (or a
 * reported init failure), 0 when idle, 1 while recording and 2 after stopRecord while a result is
 * awaited.
 */
public class SSoundOfflineEngine extends RecordEngineImp {

  private SingEngine mSingEngine = null;
  private ChivoxRecorder mRecorder;

  /**
   * startTime is taken in init and endTime in onReady, so onPrepared reports the milliseconds from
   * construction until the engine was ready.
   */
  private long startTime;
  private long endTime;
  /**
   * Passed to onResult as the end reason: "VoiceEnd" after a length-out or back-VAD timeout, and
   * "UserAction" after stopRecord.
   */
  private String mEndReason;

  // 是否初始化完成
  private Boolean mInitSingEngine = false;

  private static final String VAD_BIN_FILE = "vad.0.1.bin";
  private static final String CORE_TYPE_SENTENCE = "en.sent.score";
  private static final String CORE_TYPE_WORD = "en.word.score";
  private static final String CORE_TYPE_CHOC = "en.choc.score";
  private static final String CORE_TYPE_ORAL_COMPOSITION = "en.pict.score";
  private static final String CORE_TYPE_RETELL_STORY = "en.retell.score";
  private static final String CORE_TYPE_PCHE = "en.pche.score";
  private static final String CORE_TYPE_PCHA = "en.pcha.score";
  private static final String CORE_TYPE_SENT_REC = "en.sent.rec";
  private static final String CORE_TYPE_ALPHA = "en.alpha.score";
  private static final String CORE_TYPE_MULTI_ANSWER = "en.pqan.score";
  private static final String CORE_TYPE_PARAGRAPH = "en.pred.score";

  public SSoundOfflineEngine(Context context,
      String uid, boolean isOffline, RecordEngineFactory.RecordEngineType type, boolean vad, RecordCallback callback) {
    super(context, uid, type, vad, callback);
    Logger.e("SpeechEngine", "========先声离线引擎========" + hashCode());
    init(context);
  }

  public SSoundOfflineEngine(Context context, String uid, boolean isOffline, RecordCallback callback) {
    super(context, uid, callback);
    init(context);
  }

  /**
   * engineFlag() is always 2, so uid "u1" and result id "abc" give "2_u1_abc".
   */
  private String getUploadFileName(String id) {
    return engineFlag() + "" + "_" + mUid + "_" + id;
  }

  private void init(Context context) {
    offlineEngine = true;

    startTime = System.currentTimeMillis();

    // Set to -1 before the engine thread starts; only onReady moves it to 0.
    mState = -1;
    initEngine(context);
    // The recorder is a process-wide singleton, so each engine instance shares the same recording
    // device.
    if (mRecorder == null) {
      mRecorder = ChivoxRecorder.sharedInstance();
    }
  }

  /**
   * Runs on a new thread, so mSingEngine stays null until run assigns it. Callers therefore guard
   * with null checks, and isReady stays false until onReady fires. Any exception here is reported
   * through wrapError with code 1000008.
   */
  private void initEngine(final Context ctx) {
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          mSingEngine = SingEngine.newInstance(ctx);
          // The listener must be attached before createEngine so that onReady and the result
          // callbacks reach this instance.
          mSingEngine.setListener(mResultListener);
          mSingEngine.setServerType(CoreProvideTypeEnum.NATIVE); // 设置离线引擎

          // 日志相关
          mSingEngine.setLogEnable(6);
          mSingEngine.setLogLevel(mProductEnv ? 1 : 4);

          // 是否开启vad
          mSingEngine.setOpenVad(mVad, VAD_BIN_FILE);

          // 先调用setNewCfg，再调用createEngine
          JSONObject json = mSingEngine.buildInitJson("YOUR_APP_KEY", "YOUR_SECRET_KEY");
          mSingEngine.setNewCfg(json);

          // 创建引擎
          mSingEngine.createEngine();

          mSingEngine.playback();

          Logger.i("SpeechEngine", "initEngine:getVersionName-----ssound offline-------> " + mSingEngine.getVersionName());
        } catch (Exception e) {
          e.printStackTrace();
          wrapError(e.toString(), 1000008);
        }
      }
    };
    thread.start();
  }

  /**
   * Maps type to a core type: 1 uses the paragraph core, 2 the word core, and 0 or any other value
   * the sentence core. It serializes the parameters to JSON, wraps them with buildStartJson for
   * mUid, and starts a custom-audio session. This must run before the recorder starts, so the
   * first onData buffers have an open session. Exceptions are only printed, so a failed start
   * still lets startRecord begin recording.
   */
  private void startString(final String refText, final int type,
      final float score_adjust, float rate_scale) {
    String ret = "";
    Logger.i("SpeechEngine", "===refText:" + refText + " adjust:" + score_adjust + " scale:" + rate_scale);
    // adjust and scale are converted by SingsoundJsonParser into the engine's own units before
    // being placed in the request.
    int scoreAdjust = SingsoundJsonParser.convertScoreAdjust(score_adjust);
    float rateScale = SingsoundJsonParser.convertRateScale(rate_scale);
    Logger.i("SpeechEngine", "===refText:" + refText + " scoreAdjust:" + scoreAdjust + " rateScale:" + rateScale);
    try {
      switch (type) {
        case 1:
          ret = EngineJsonBuilder.toJsonString(
                  new SingsoundStringData(CORE_TYPE_PARAGRAPH, refText, scoreAdjust, rateScale, 0, 0, 0));
          break;

        case 2:
          ret = EngineJsonBuilder.toJsonString(
              new SingsoundStringData(CORE_TYPE_WORD, refText, scoreAdjust, rateScale, 0, 0, 1));
          break;

        case 0:
        default:
          ret = EngineJsonBuilder.toJsonString(
              new SingsoundStringData(CORE_TYPE_SENTENCE, refText, scoreAdjust, rateScale, 1, 1, 0));
          break;
      }

      Logger.i("SpeechEngine", engineType() + ":=====:"
          + "  ret:" + ret);

      JSONObject json = new JSONObject(ret);
      // 以开始评测的核心类型为构造JSON的入参
      JSONObject startCfg = mSingEngine.buildStartJson(mUid, json);

      Logger.i("SpeechEngine", engineType() + ":=-=======:"
          + "  startCfg:" + EngineJsonBuilder.toJsonString(startCfg));

      if (mSingEngine != null && startCfg != null) {
        mSingEngine.setStartCfg(startCfg);
        mSingEngine.startWithCustomAudio();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds the message with SelrarelJsonParser.standardErr and this engine's flag, then hands it
   * to the base reportError together with errno.
   */
  private void wrapError(String error, int errno) {
    String errMsg = SelrarelJsonParser.standardErr(engineFlag(), errno, error);
    reportError(errMsg, errno);
  }

  /*****************************************************************************************************************/
  /********************************************* callback begin ****************************************************/
  /*****************************************************************************************************************/

  /*****
   * 响应结果回调接口(平台服务运行结果)
   * <p/>
   */
  private ResultListener mResultListener = new ResultListener() {
    @Override
    public void onBegin() {
      Logger.i("SpeechEngine", "onBegin:------------> ");
    }

    @Override
    public void onUpdateVolume(int i) {
      Logger.i("SpeechEngine", engineType() + "=onUpdateVolume:---------i---> " + i);

      if (mCallback != null) {
        mCallback.onVolume(i);
      }
    }

    // When the recording hits its length limit, the recorder is stopped and the session is stopped
    // rather than cancelled, so a result is still produced.
    @Override
    public void onRecordLengthOut() {
      Logger.i("SpeechEngine", engineType() + "=onRecordLengthOut:------------> ");
      if (mRecorder != null) {
        mRecorder.stop();
      }

      if (mSingEngine != null) {
        mSingEngine.stopWithCustomAudio();
      }

      mEndReason = "VoiceEnd";
    }

    // Unlike the length-out and back-VAD cases, this cancels the session and leaves mEndReason
    // unchanged, so no scoring result is expected.
    @Override
    public void onFrontVadTimeOut() {
      if (mRecorder != null) {
        mRecorder.stop();
      }

      if (mSingEngine != null) {
        mSingEngine.cancelWithCustomAudio();
      }
    }

    @Override
    public void onBackVadTimeOut() {
      Logger.i("SpeechEngine", "onBackVadTimeOut:------------> ");
      if (mRecorder != null) {
        mRecorder.stop();
      }

      if (mSingEngine != null) {
        mSingEngine.stopWithCustomAudio();
      }

      mEndReason = "VoiceEnd";
    }

    @Override
    public void onRecordingBuffer(final byte[] bytes, final int length) {
      Logger.i("SpeechEngine", engineType() + "=onRecordingBuffer:------------> ");
    }

    @Override
    public void onRecordStop() {
      Logger.i("SpeechEngine", engineType() + "=onRecordStop:------------> ");
    }

    @Override
    public void onPlayCompeleted() {
      Logger.i("SpeechEngine", engineType() + "=onPlayCompeleted:------------> ");
    }

    @Override
    public void onReady() {
      // This is the only place mInitSingEngine becomes true, which makes isReady depend entirely
      // on this callback.
      mInitSingEngine = true;
      mState = 0;
      endTime = System.currentTimeMillis();

      if (mCallback != null) {
        mCallback.onPrepared(engineType(), endTime - startTime);
      }
    }

    // A nonzero status id is reported as an error. In every case the recorder is stopped if it is
    // still running and the timeout runnable is cancelled. mState is not changed here.
    @Override
    public void onEnd(ResultBody body) {
      int id = body.a();
      String s = body.b();

      Logger.i("SpeechEngine", engineType() + "=onEnd: i = " + id + " s = " + s);
      String msg = SingsoundJsonParser.standardErr(engineFlag(), id, s);

      if (mCallback != null && id != 0) {
        Logger.i("SpeechEngine", "onEnd: ------onError------> ");
        reportError(msg, id);
      }

      if (mRecorder.isRunning()) {
        mRecorder.stop();
      }

      cancelTimeoutRunnable();
    }

    @Override
    public void onResult(JSONObject jsonObject) {
      final RecordResult result = SingsoundJsonParser.parse(
          false,
          jsonObject,
          mType,
          mSentenceArray,
          engineType());

      Logger.i("SpeechEngine", engineType() + "=onResult:----engine result String--------> " + jsonObject.toString());
      Logger.i("SpeechEngine", engineType() + "=onResult:----engine result path--------> " + mRecordFilePath);

      // The JSON file goes in the recording's directory. For "/sdcard/rec/a.wav" it becomes
      // "/sdcard/rec/2_u1_abc.json". If the path has no "/", lastIndexOf gives -1 and the prefix
      // is empty.
      String jsonPath = mRecordFilePath.substring(0, mRecordFilePath.lastIndexOf("/") + 1) + getUploadFileName(result.id) + "." + "json";

      FileUtils.writeFile(jsonPath, jsonObject.toString());
      result.offlineResultPath = jsonPath;

      Logger.i("SpeechEngine", engineType() + "=onResult:----engine resulttxt path--------> " + result.offlineResultPath);

      String resultStr = EngineJsonBuilder.toJsonString(result);

      Logger.i("SpeechEngine", engineType() + "=onResult:---RecordResult---------> " + resultStr);

      // 结果回调
      if (mCallback != null) {
        // mEndReason tells the caller whether the user or the engine ended the recording.
        mCallback.onResult(result, mRecordFilePath, mEndReason, "", mType);
      }

      if (mRecorder.isRunning()) {
        mRecorder.stop();
      }

      cancelTimeoutRunnable();
      // Marks the engine idle only after the callback has run, so a new recording cannot begin
      // from state 2.
      mState = 0;
    }
  };

  /*****************************************************************************************************************/
  /********************************************* callback end ******************************************************/
  /*****************************************************************************************************************/

  private ChivoxRecorder.Callback
      mRecorderCB = new ChivoxRecorder.Callback() {
    @Override
    public void onStarted() {
      if (mCallback != null) {
        mCallback.onStartRecord();
      }
    }

    @Override
    public void onData(byte[] data, int length) {
      // 在onData中获取用户输入的音频
      if (mSingEngine != null) {
        mSingEngine.ssoundFeedWithCustomAudio(data, length);
      }
    }

    // A recording failure is reported with code 1000007 and resets the per-recording path,
    // phonetic and timeout, returning mState to 0.
    @Override
    public void onError(String error) {
      wrapError(error, 1000007);
      mRecordFilePath = null;
      mPhonetic = "";
      cancelTimeoutRunnable();
      mState = 0;
    }

    // Fires once the recorder has stopped, telling the caller that evaluation of mRecordFilePath
    // has begun while the result is still pending.
    @Override
    public void onStopped() {
      Logger.i("SpeechEngine", "recordcallback  onStopped: ------------> ");
      if (mCallback != null) {
        mCallback.onStartEvaluate(mRecordFilePath, mVad);
      }
    }
  };

  @Override
  public int engineFlag() {
    return 2;
  }

  @Override
  public RecordEngineFactory.RecordEngineType engineType() {
    // Falls back to kSingSoundOffline when no engine type was supplied to the constructor.
    return mEngineType == null
        ? RecordEngineFactory.RecordEngineType.kSingSoundOffline
        : mEngineType;
  }

  @Override
  public String engineName() {
    return "singsound";
  }

  @Override
  public boolean isReady() {
    return mInitSingEngine;
  }

  @Override
  public boolean isRecording() {
    if (mRecorder != null) {
      return mRecorder.isRunning();
    }
    return false;
  }

  @Override
  public void setConnectTimeout(long timeoutMs) {
    // Only logs the value; the offline engine is not given a connect timeout.
    if (mSingEngine != null) {
      Logger.i("SpeechEngine", engineType() + "_connect_time:_-------:===" + timeoutMs);
    }
  }

  @Override
  public void setResponseTimeout(long timeoutMs) {
    if (mSingEngine != null) {
      int responseInt = DataConversionUtils.convertToInt(timeoutMs, 5);
      Logger.i("SpeechEngine", engineType() + "_response_time:========" + responseInt);
      // 超时时间不少于5秒
      responseInt = responseInt < 5 ? 5 : responseInt;
      mSingEngine.setServerTimeout(responseInt);
    }
  }

  @Override
  public void startRecord(final String refText, final String path, float adjust, float scale,
      final int type, int rank) {
    // When the text fails checkSanity, nothing starts and mState stays as it was.
    if (checkSanity(refText)) {
      super.startRecord(refText, path, adjust, scale, type, rank);

      String text = DataConversionUtils.removeInvalidChar(refText);

      startString(text, type, adjust, scale);

      // The recorder starts after startString, so the engine session is already open when audio
      // arrives.
      mRecorder.start(path, mRecorderCB);

      mState = 1;
    }
  }

  /**
   * The list-based evaluation is not supported offline; it only reports error 1000010.
   */
  @Override
  public void startRecord(List<String> refText, List<String> keyword, String coreType, float scoreAdjust, float rateScale, int type, int rank) {
    wrapError("评测不支持", 1000010);
  }

  /**
   * Stops capture and cancels the session, so no result is delivered. mState returns to 0 right
   * away rather than waiting for a callback.
   */
  @Override
  public void cancelRecord() {
    if (mRecorder != null) {
      mRecorder.stop();
    }

    if (mSingEngine != null) {
      mSingEngine.cancelWithCustomAudio();
    }

    mState = 0;
  }

  @Override
  public void stopRecord(Handler handler) {
    super.stopRecord(handler);

    if (mRecorder != null) {
      mRecorder.stop();
    }

    if (mSingEngine != null) {
      mSingEngine.stopWithCustomAudio();
    }

    // Only a recording in progress moves to 2. State 2 waits for onResult, which sets it back to
    // 0.
    if (mState == 1) {
      mState = 2;
    }
    mEndReason = "UserAction";
  }

  /**
   * After delete, mSingEngine is null, so later recorder data and control calls are skipped by
   * their null checks.
   */
  @Override
  public void destroy() {
    Logger.i("recorder", "=========先声离线，destroy，" + hashCode());
    if (mSingEngine != null) {
      mSingEngine.delete();
      mSingEngine = null;
    }
  }

  @Override
  public void uploadOfflineRecords() {
    super.uploadOfflineRecords();
  }

  /**
   * Pairs a result with its WAV path; mp3File stays null until setMp3 is called.
   */
  public static class RecordResultInner {
    public RecordResult result;
    public String wavFile;
    public String mp3File;

    public RecordResultInner(RecordResult result, String wavFile) {
      this.result = result;
      this.wavFile = new String(wavFile);
      mp3File = null;
    }

    public void setMp3(String mp3File) {
      this.mp3File = mp3File;
    }
  }
}
