/*
 * Captures 16 kHz mono 16-bit microphone audio on a single worker thread, handing each chunk to a
 * Callback and optionally writing it to a WAV file. start stops any running capture, then submits
 * a task that opens the file, creates and starts an AudioRecord, drops the first 100 ms and loops
 * until mRunning is cleared; its finally block reports onStopped, releases the recorder and
 * patches the WAV header sizes. stop clears mRunning and waits for that task. One shared instance
 * comes from sharedInstance.
 */
package com.syvinix.engine.chivox;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.syvinix.utils.Logger;
import com.selrarel.speech_eval_sdk.SpeechEval;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ChivoxRecorder {
    public static int FREQUENCY = 16000;
    public static int CHANNELS = 1;
    public static int BITS = 16;


    private AudioRecord mRecorder;
    /**
     * Written by stop and read by the worker loop on another thread; volatile makes the change
     * visible so the loop ends.
     */
    private volatile boolean mRunning = false;
    private Future<?> mFuture = null;
    private static int INTERVAL = 100;
    private ExecutorService mWorkerThread;

    private ChivoxRecorder() {
        mWorkerThread = Executors.newSingleThreadScheduledExecutor();
    }

    public interface Callback {
        void onStarted();

        void onStopped();

        void onError(String msg);

        void onData(byte[] buffer, int bufferLength);
    }

    /**
     * Writes a 44-byte WAV header with zero RIFF and data sizes for fclose to fill in; an existing
     * file is deleted first, otherwise its parent directories are created.
     */
    private RandomAccessFile fopen(String fileName) throws IOException {
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        } else {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
        }

        RandomAccessFile f = new RandomAccessFile(file, "rw");

        f.writeBytes("RIFF");
        f.writeInt(0);
        f.writeBytes("WAVE");
        f.writeBytes("fmt ");
        // RandomAccessFile writes big-endian, so each numeric field is byte-reversed into WAV's
        // little-endian order.
        f.writeInt(Integer.reverseBytes(16));
        f.writeShort(Short.reverseBytes((short) 1));
        f.writeShort(Short.reverseBytes((short) CHANNELS));
        f.writeInt(Integer.reverseBytes(FREQUENCY));
        // Byte rate is 1 × 16000 × 16 / 8 = 32000 per second, followed by a block align of 2 bytes
        // and a bits-per-sample field of 16.
        f.writeInt(Integer.reverseBytes(CHANNELS * FREQUENCY * BITS / 8));
        f.writeShort(Short.reverseBytes((short) (CHANNELS * BITS / 8)));
        f.writeShort(Short.reverseBytes((short) (CHANNELS * BITS)));

        f.writeBytes("data");
        f.writeInt(0);

        return f;
    }

    private void fwrite(RandomAccessFile f, byte[] buffer, int offset, int len) throws IOException {
        f.write(buffer, offset, len);
    }

    private void fclose(RandomAccessFile f) throws IOException {
        try {
            f.seek(4);
            // The RIFF size at offset 4 counts everything after its own 8 bytes; the data size at
            // offset 40 is the length minus the 44-byte header, so 32000 bytes of audio give 32036
            // and 32000.
            f.writeInt(Integer.reverseBytes((int) (f.length() - 8)));
            f.seek(40);
            f.writeInt(Integer.reverseBytes((int) (f.length() - 44)));
        } finally {
            f.close();
        }
    }

    /**
     * stop is skipped when the recorder is already stopped; the field is cleared so the next
     * capture builds a new recorder.
     */
    private void releaseRecord() {
        if (mRecorder != null) {
            if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                mRecorder.stop();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void start(String path, final Callback callback) {
        start(null, path, callback);
    }

    /**
     * Blocks the caller until the worker task has finished, including its finally block; returns
     * at once when nothing is running.
     */
    public void stop() {
        if (!mRunning) {
            return;
        }

        mRunning = false;
        if (mFuture != null) {
            try {
                mFuture.get();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mFuture = null;
            }
        }
    }

    public void start(final SpeechEval echivox, final String path, final Callback callback) {
        // Ending any earlier capture first keeps one capture at a time on the worker thread and
        // the shared mRecorder.
        stop();
        mRunning = true;
        mFuture = mWorkerThread.submit(new Runnable() {
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                RandomAccessFile randomAccessFile = null;
                try {
                    if (path != null) {
                        randomAccessFile = fopen(path);
                    }
                    //
                    // 初始化AudioRecord
                    //
                    int record_buffer = FREQUENCY * 20;
                    // The recorder buffer is 16000 × 20 = 320000 bytes, ten seconds at 32000 bytes
                    // per second, raised to the platform minimum if that is larger.
                    int minbuf = AudioRecord.getMinBufferSize(FREQUENCY,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    if (minbuf > record_buffer) {
                        record_buffer = minbuf;
                    }
                    //
                    // 释放原有的AudioRecord对象
                    //
                    releaseRecord();
                    mRecorder = new AudioRecord(
                            MediaRecorder.AudioSource.DEFAULT,
                            FREQUENCY,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            record_buffer);
                    // Returning here still runs the finally block, so onError is followed by
                    // onStopped.
                    if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                        callback.onError("Audio Record can't initialize");
                        Logger.e("ChivoxRecorder", "Audio Record can't initialize!");
                        return;
                    }
                    mRecorder.startRecording();
                    // A recorder that reports stopped right after startRecording counts as a
                    // failure, reported before any onStarted.
                    if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                        callback.onError("AudioRecorder stopped itself");
                        releaseRecord();
                        mRunning = false;
                        if (randomAccessFile != null) {
                            try {
                                fclose(randomAccessFile);
                            } catch (IOException e) {
                            }
                        }
                        return;
                    }

                    callback.onStarted();

                    // Each read covers INTERVAL ms: 1 × 16000 × 16 × 100 / 1000 / 8 = 3200 bytes.
                    int length = CHANNELS * FREQUENCY * BITS * INTERVAL / 1000 / 8;
                    byte[] buffer = new byte[length];

                    // Discard the first 100 ms of audio
                    int ignoreLength = CHANNELS * FREQUENCY * BITS * 100/*ms*/ / 1000 / 8;
                    // Drops 3200 bytes; a read returning zero or an error code ends the skip early
                    // instead of looping forever.
                    while (ignoreLength > 0) {
                        int readAudioLength = (length < ignoreLength) ? length : ignoreLength;
                        int bufferReadResult = mRecorder.read(buffer, 0, readAudioLength);

                        if (bufferReadResult > 0) {
                            ignoreLength -= bufferReadResult;
                        } else {
                            break;
                        }
                    }

                    // Ends when stop clears mRunning or the recorder leaves the recording state;
                    // reads of zero or less are skipped.
                    while (mRunning && mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        int bufferReadResult = mRecorder.read(buffer, 0, buffer.length);
                        if (bufferReadResult > 0) {
                            if (callback != null) {
                                callback.onData(buffer, bufferReadResult);
                            }
                            if (randomAccessFile != null) {
                                fwrite(randomAccessFile, buffer, 0, bufferReadResult);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.e("ChivoxRecorder", "mRunning:" + "cache finish:" + mRunning +
                            "----:" + e.getLocalizedMessage());
                    callback.onError(e.getLocalizedMessage());
                } finally {
                    // Runs on every exit from the task, so onStopped follows success, early return
                    // and exceptions alike, and the file header gets its sizes.
                    callback.onStopped();
                    mRunning = false;
                    releaseRecord();
                    if (randomAccessFile != null)
                        try {
                            fclose(randomAccessFile);
                        } catch (IOException e) {
                        }
                }
            }
        });
    }

    private static ChivoxRecorder sInstance;

    /**
     * Creates the shared recorder on the first call; synchronized so concurrent first calls get
     * one instance.
     */
    public synchronized static ChivoxRecorder sharedInstance() {
        if (sInstance == null)
            sInstance = new ChivoxRecorder();

        return sInstance;
    }

    /**
     * Returns null until sharedInstance has been called.
     */
    public synchronized static ChivoxRecorder getInstance() {
        return sInstance;
    }

}
