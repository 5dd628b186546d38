/*
 * Listener that every engine built by RecordEngineFactory receives; results and errors carry a
 * slot index, and errors also name the engine type they came from.
 */
package com.syvinix.engine;

/**
 * What an engine reports while it records and scores.
 */
public interface RecordCallback {
    void onStartRecord();

    void onStartEvaluate(String recordId, boolean startSpeak);

    void onResult(RecordResult record, String text, String voicePath, String uuid, int slotIndex);

    /**
     * The from argument lets one callback serve several engines and tell whose error it is.
     */
    void onError(String errorMessage, int code, RecordEngineFactory.RecordEngineType from, int slotIndex);

    void onVolume(int volume);

    void onUploadFinished(RecordResult record, String uuid, String voicePath, long startTime, long endTime);

    void onPrepared(RecordEngineFactory.RecordEngineType engine, long time);

    void onWarning(int type, String message, String tip);

    void onStatistical_Skegn(String text, RecordResult record);
}
