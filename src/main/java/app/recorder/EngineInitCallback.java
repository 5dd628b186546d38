/*
 * Callback told whether a SpeechRecorder engine is ready for use.
 */
package app.recorder;

public interface EngineInitCallback {
    /**
     * 状态回调
     */
    void onReady(SpeechRecorder engine);

    void onNotReady(SpeechRecorder engine);
}
