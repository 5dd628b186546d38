/*
 * Drives one speech evaluation run over the native bridge and turns native results into small JSON
 * replies with code, msg and type. Calls are expected in order: initModelSession loads model and
 * session for a language once, start validates the reference text and resets the native session
 * under a fresh task id, doSetData feeds audio chunks while tracking recorded length, and stop
 * fetches the final result. The started flag ties these together, since doSetData and stop report
 * an order error when start has not run. doFinish and doFinishAll release native resources and
 * clear the init flags.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class JNIImpl {
  /**
   * Audio length limits in milliseconds, compared with audioLenInMs: 300 s for CHAPTER, 40 s for
   * SENTENCE, 20 s for WORD; other modes have no limit.
   */
  public final static int TIME_CHAPTER = 300000;
  public final static int TIME_SENTENCE = 40000;
  public final static int TIME_WORD = 20000;
  /**
   * Milliseconds of audio fed since the last start; reset there and copied into the SpeechEval
   * instance on each accepted chunk.
   */
  private int audioLenInMs = 0;
  /**
   * Once set, chunks arriving while not started are dropped without an order error until the next
   * start resets it.
   */
  private boolean audioTooLongCalled = false;
  private boolean started = false;

  // 模型和会话是否初始化过
  private boolean initSuccessEn = false;
  private boolean initSuccessZn = false;

  private boolean empty(String s) {
    return s == null || s.trim().length() == 0;
  }

  /**
   * Maximum reference text length in UTF-16 chars per mode; any other mode is unlimited.
   */
  private int getMaxChar(SpeechEval.Mode mode) {
    if (mode == SpeechEval.Mode.WORD) {
      return 100;
    } else if (mode == SpeechEval.Mode.SENTENCE) {
      return 300;
    } else if (mode == SpeechEval.Mode.CHAPTER) {
      return 10000;
    } else if (mode == SpeechEval.Mode.PHONEME) {
      return 100;
    }

    return Integer.MAX_VALUE;
  }

  private String err(int code, String msg) {
    return err(code, msg, "");
  }

  /**
   * Builds the reply format used here, e.g. err(-90, "config file not found.") gives
   * {"code":-90,"msg":"config file not found.","type":""}.
   */
  private String err(int code, String msg, String type) {
    JSONObject object = new JSONObject();
    try {
      object.put("code", code);
      object.put("msg", msg);
      object.put("type", type);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object.toString();
  }

  public static String getArch() {
    return JNI.getArch();
  }

  public static String getVersion() {
    return JSONUtils.getString(JNI.soeGetVersion(), "version");
  }

  public static String getVersionJson() {
    return JNI.soeGetVersion();
  }

  // 释放模型和会话
  public void doFinish(SpeechEval dynamicManager, String lang, int threadCount) {
    // Session is released before its model. Both language flags are cleared even though only lang
    // is released, so the next initModelSession for either language repeats the full setup.
    JNI.releaseSession(dynamicManager, lang, threadCount);
    JNI.releaseModel(dynamicManager, lang, threadCount);
    initSuccessEn = false;
    initSuccessZn = false;
  }

  // 释放所有模型和会话
  public void doFinishAll() {
    JNI.releaseModelAll();
    initSuccessEn = false;
    initSuccessZn = false;
  }

  // 录音回调
  public String doSetData(SpeechEval dynamicManager, byte[] buffer, String taskId, int threadCount, SpeechEval.Mode mode, boolean saveAudio, SetDataListener setDataListener) {
    if (!started) {
      if (audioTooLongCalled)
        return "";

      setDataListener.invokeOrderError();
      return "";
    }
    // Assumes 16 kHz mono 16-bit PCM, 32 bytes per millisecond: a 1920-byte chunk adds 60 ms, so a
    // WORD run passes its 20000 ms limit on the 334th such chunk.
    audioLenInMs += buffer.length / 32;
    boolean audioTooLong = (mode == SpeechEval.Mode.WORD && audioLenInMs > TIME_WORD) || (mode == SpeechEval.Mode.SENTENCE && audioLenInMs > TIME_SENTENCE) || (mode == SpeechEval.Mode.CHAPTER && audioLenInMs > TIME_CHAPTER);
    // An over-long chunk is not sent to the native side, and started stays true.
    if (audioTooLong) {
      audioTooLongCalled = true;
      setDataListener.audioTooLong();
      return "";
    }
    dynamicManager.audioLenInMs = audioLenInMs;
    // The native return value is both this method's result and, in realtime mode, what the
    // listener receives.
    String result = JNI.setData(dynamicManager, taskId, threadCount, buffer);
    dynamicManager.lastPktTime = System.currentTimeMillis();
    if (dynamicManager.params.isRealtime())
      setDataListener.onRealtimeResult(result);

    if (saveAudio) {
      setDataListener.saveAudio(buffer);
    }
    return result;
  }

  public String initModelSession(Context context, SpeechEval dynamicManager, String dir, String type, int threadCount, String configDirName) {
    // Returns at once when this language was already set up; only enUS and zhHans are tracked, so
    // other types run the full setup each time.
    if (type.equals(SpeechEval.LangType.enUS.getValue()) && initSuccessEn)
      return err(0, "success");
    if (type.equals(SpeechEval.LangType.zhHans.getValue()) && initSuccessZn)
      return err(0, "success");

    // Config lives at <dir>/model/soe/<type>/config; -90 is returned when it is missing or its
    // first line cannot be read, which also catches an empty file.
    String configPath = dir + "/model/soe/" + type + "/config";
    File configFile = new File(configPath);
    if (!configFile.exists())
      return err(-90, "config file not found.");

    String firstLine = IOUtils.readLine(configPath);
    if (firstLine == null)
      return err(-90, "config file read failed.");


    // 读取配置文件，并创建log文件夹。
    BufferedReader br = IOUtils.readFile(configPath);
    try {
      // Only the first line starting with log-path is used; its value after '=' is trimmed and
      // created relative to the config's folder, e.g. "log-path = logs" creates
      // <dir>/model/soe/<type>/logs.
      for (String line = br.readLine(); line != null; line = br.readLine()) {
        if (line.startsWith("log-path")) {
          String logDirPath = line.split("=")[1].trim();
          File logDir = new File(configFile.getParentFile(), logDirPath);
          logDir.mkdirs();
          break;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Closed after the loop even when reading failed, so the reader is not left open.
    IOUtils.closeFile(br);

    // 初始化model
    String result = JNI.initModel(dynamicManager, context, configPath, configDirName, type, threadCount);
    // getInt returns -1 for unparseable output, so that also counts as failure; the reply's type
    // names the failing stage, model or session.
    int errNo = JSONUtils.getInt(result, "error_code");
    if (errNo != 0) {
      return err(errNo, JSONUtils.getString(result, "message"), "model");
    }

    // 初始化session
    result = JNI.initSession(dynamicManager, type, threadCount);
    errNo = JSONUtils.getInt(result, "error_code");
    if (errNo != 0) {
      return err(errNo, JSONUtils.getString(result, "message"), "session");
    }


    if (type.equals(SpeechEval.LangType.enUS.getValue())) {
      initSuccessEn = true;
    }

    if (type.equals(SpeechEval.LangType.zhHans.getValue())) {
      initSuccessZn = true;
    }

    return err(0, "success");
  }


  public String start(SpeechEval dynamicManager, Context context, String cacheDir, String type, SpeechEval.Mode mode, int sampleRate, int channel, int sampleBytes, String refText, String userId, boolean needSaveVoice, StartListener startListener, boolean realtime, int threads, int requestId) {

    // Both checks run before any state changes, so a rejected text, such as 101 chars in WORD
    // mode, leaves the previous ids and started flag as they were.
    if (empty(refText)) {
      ErrorCodes.ErrorCode errorCode = ErrorCodes.errOfflineRefTextContent;
      return err(Integer.parseInt(errorCode.getCode()), errorCode.getMsg());
    }

    if (refText.length() > getMaxChar(mode)) {
      ErrorCodes.ErrorCode errorCode = ErrorCodes.errOfflineRefTextTooLong;
      return err(Integer.parseInt(errorCode.getCode()), errorCode.getMsg());
    }

    // From here on the run counts as started even if resetSession later fails.
    audioLenInMs = 0;
    audioTooLongCalled = false;
    started = true;
    String oldSessionId = dynamicManager.jniPrevTaskId;
    String newSessionId;

    // enUS rotates jniTaskId into jniPrevTaskId; every other type uses the Zh fields, and
    // jniTaskIdnew holds the id just made.
    if (type.equals(SpeechEval.LangType.enUS.getValue())) {
      dynamicManager.jniPrevTaskId = dynamicManager.jniTaskId;
      dynamicManager.jniTaskIdnew = newSessionId = UUID.randomUUID().toString();
      dynamicManager.jniTaskId = newSessionId;
    } else {
      dynamicManager.jniPrevTaskIdZh = dynamicManager.jniTaskIdZh;
      dynamicManager.jniTaskIdnew = newSessionId = UUID.randomUUID().toString();
      dynamicManager.jniTaskIdZh = newSessionId;
    }

    // Inner parameters: zhHans adds phonemes for SENTENCE and CHAPTER and realtimeFull for POEM
    // and RECITE, while realtime_full is added for SENTENCE, CHAPTER and FREEDOM in any language.
    JSONObject object = new JSONObject();
    try {
      object.put("mode", mode);
      object.put("refText", refText);
      if (type.equals(SpeechEval.LangType.zhHans.getValue())) {
        if (mode == SpeechEval.Mode.SENTENCE || mode == SpeechEval.Mode.CHAPTER)
          object.put("phonemes", dynamicManager.params.getPhonemes().booleanValue());
        if (mode == SpeechEval.Mode.POEM || mode == SpeechEval.Mode.RECITE)
          object.put("realtimeFull", dynamicManager.params.getRealtimeFull());
      }
      if (mode == SpeechEval.Mode.SENTENCE || mode == SpeechEval.Mode.CHAPTER || mode == SpeechEval.Mode.FREEDOM)
        object.put("realtime_full", dynamicManager.params.getRealtimeFull());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    dynamicManager.startTime = System.currentTimeMillis();
    // Save format is fixed to "pcm"; userId fills the outerParams slot and the JSON above
    // innerParams.
    String result = JNI.resetSession(dynamicManager, context, cacheDir, type, sampleRate, channel, sampleBytes, "pcm", refText, userId, object.toString(), realtime, threads, requestId);

    int errNo = JSONUtils.getInt(result, "error_code");
    // -20101 is accepted as success alongside 0; only then does saving start.
    if (errNo == 0 || errNo == -20101) {
      if (needSaveVoice)
        startListener.startSave();

      return err(0, "success");
    }

    return err(errNo, JSONUtils.getString(result, "message"));
  }

  /**
   * Sending and saving stop before getResult, so the result covers all audio already fed; started
   * is cleared last, after timing is logged.
   */
  public void stop(SpeechEval dynamicManager, boolean saveAudio, String taskId, int threadCount, StopListener stopListener) {
    if (!started) {
      stopListener.invokeOrderError();
      return;
    }

    stopListener.stopSending();
    if (saveAudio) {
      stopListener.stopSave();
    }

    String result = JNI.getResult(dynamicManager, taskId, threadCount);
    dynamicManager.stopTime = System.currentTimeMillis();
    stopListener.onResult(result);
    dynamicManager.printRTF();
    dynamicManager.printLastPktDelay();
    started = false;
  }

  public interface SetDataListener {
    void onRealtimeResult(String result);

    void audioTooLong();

    void invokeOrderError();

    void saveAudio(byte[] data);
  }

  public interface StartListener {
    void startSave();
  }

  public interface StartSaveListener extends StartListener {
  }

  /**
   * Called in the order stopSending, stopSave, onResult, or invokeOrderError alone when start has
   * not run.
   */
  public interface StopListener {
    void stopSending();

    void stopSave();

    void invokeOrderError();

    void onResult(String result);
  }
}
