/*
 * Declares the native entry points the SDK calls for version info, model and session setup and
 * teardown, audio data and results. Most take the SpeechEval instance plus a language type and
 * thread count, and several return JSON strings that JNIImpl reads for error_code and message.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;

import java.util.UUID;

public class JNI {

  public static native String soeGetVersion();

  private static native int getVpSize();

  /**
   * Reports "64" only when getVpSize() returns 8; any other value gives "32".
   */
  public static String getArch() {
    if (getVpSize() == 8)
      return "64";

    return "32";
  }


  // model

  public static native String initModel(SpeechEval dynamicManager, Context context, String configPath, String modelDirPath, String type, int threads);

  public static native String releaseModel(SpeechEval dynamicManager, String type, int threads);

  public static native void releaseModelAll();

  // session
  public static native String initSession(SpeechEval dynamicManager, String type, int threads);

  public static native String releaseSession(SpeechEval dynamicManager, String type, int threads);

  public static native String resetSession(SpeechEval dynamicManager, Context context, String cacheDir, String type, int sampleRate,
                                           int channel, int sampleBytes, String saveFormat,
                                           String refText, String outerParams, String innerParams,
                                           boolean outputRealtime, int threads, int requestId);

  // data
  public static native String setData(SpeechEval dynamicManager, String type, int threads, byte[] data);

  public static native String getResult(SpeechEval dynamicManager, String sessionId, int requestId);

  private String newUUID() {
    return UUID.randomUUID().toString();
  }

}
