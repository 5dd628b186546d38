/*
 * Start, cancel, error and finish events of a recording that is not scored; each finish names the
 * path of the written file.
 */
package com.syvinix.engine;

/**
 * What the plain recorder reports: a WAV recording without scoring.
 */
public interface JustRecordCallback {
    void onStartJustRecord(String desFilePath, String fileName);

    void onCancelJustRecord(boolean deleteFile, String fileName);

    void onErrorJustRecord(String errorMsg);

    void onFinishJustRecord(String desFilePath, long sec, String fileName);
}
