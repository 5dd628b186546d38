/*
 * Coordinates one MP4 mux job at a time: a static instance owns a MediaMuxer and two worker
 * threads, one copying video samples and one encoding audio. run creates the output file and
 * muxer, then starts both workers. Each worker registers its track through setFormat, and only
 * when both tracks exist is the muxer started and blocked writers released. Samples arrive through
 * addMuxerData and are written under the class lock. setFinished collects a bit per finished track
 * and either stops the muxer and reports success or reports the error for a track that ended
 * unregistered; reportError and stopMux tear down through exit.
 */
package com.syvinix.audiocompose.muxer;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;

public class EkwMp4MuxerRunnable extends Thread {

    /**
     * Source-only marker for int parameters that take one of the error codes below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {}
    public static final int LOW_OS                  = -1; // 系统版本过低
    public static final int LOW_DISK                = -2; // 磁盘不足，创建合成文件失败
    public static final int VIDEO_ERR               = -3; // 解析视频文件失败
    public static final int AUDIO_ERR               = -4; // 解析音频文件失败
    public static final int AUDIO_CODEC_ERR         = -5; // 音频编码器初始化失败
    public static final int OUTPUT_FILE_ERR         = -6; // 输出文件路径设置失败
    /**
     * Track ids are bit flags (1 and 2) so mFinished can OR them together; they are not muxer
     * track indexes.
     */
    public static final int TRACK_VIDEO             = 1;
    public static final int TRACK_AUDIO             = 2;
    private String mDesFile;
    private MuxerListener mListener;
    private MediaMuxer mMuxer;
    /**
     * Indexes returned by addTrack; -1 until the matching format arrives.
     */
    private int mVideoTrackIndex = -1, mAudioTrackIndex = -1;
    private VideoRunnable mVideoThread;
    private AudioRunnable mAudioThread;
    /**
     * Guards the wait for the muxer start, together with mMuxerStart and mExit.
     */
    private final Object mWriteLock = new Object();

    /**
     * The single current job; startMux stops any previous one first.
     */
    private static EkwMp4MuxerRunnable sInstance;
    /**
     * Bitmask of finished tracks, changed only under the class lock.
     */
    private int mFinished;
    private volatile boolean mMuxerStart;
    /** Set by exit: writers still waiting for the muxer start are woken and write nothing. */
    private boolean mExit;

    public interface MuxerListener {

        void onFailed(int errorCode);

        void onFinished(String filePath);
    }

    private EkwMp4MuxerRunnable(String videoFile, String audioFile, String desFile, MuxerListener listener) {
        this.mListener = listener;
        this.mFinished = 0;
        this.mDesFile = desFile;
        this.mMuxerStart = false;
        mVideoThread = new VideoRunnable(this, videoFile);
        mAudioThread = new AudioRunnable(this, audioFile);
    }

    private void exit() {
        // Writers are woken before joining, or a worker blocked in addMuxerData would never end
        // and the join would hang.
        wakeWriters();
        if (mVideoThread != null) {
            mVideoThread.exit();
            try {
                // The video thread itself may be the one reporting an error, and cannot join itself.
                if (mVideoThread != Thread.currentThread()) {
                    mVideoThread.join();
                }
            } catch (InterruptedException ignored) {
            }
        }
        if (mAudioThread != null) {
            mAudioThread.exit();
            try {
                mAudioThread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Writers still waiting for the muxer to start return without writing.
     */
    private void wakeWriters() {
        synchronized (mWriteLock) {
            mExit = true;
            mWriteLock.notifyAll();
        }
    }

    public static void startMux(String videoFile, String audioFile, String desFile, MuxerListener listener) {
        // MediaMuxer needs API 18 (JELLY_BEAN_MR2).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (listener != null) {
                listener.onFailed(LOW_OS);
            }
            return;
        }
        // Starting a new job stops and joins the previous one first.
        if (sInstance != null) {
            stopMux();
        }
        synchronized (EkwMp4MuxerRunnable.class) {
            if (sInstance == null) {
                sInstance = new EkwMp4MuxerRunnable(videoFile, audioFile, desFile, listener);
                sInstance.start();
            }
        }
    }

    public static void stopMux() {
        if (sInstance != null) {
            sInstance.exit();
            try {
                sInstance.join();
            } catch (InterruptedException ignored) {

            }
            sInstance = null;
        }
    }

    @SuppressLint("NewApi")
    private void stopMuxer() {
        if (mMuxer != null) {
            // stop and release are tried separately so release still runs if stop throws, for
            // example when the muxer was never started.
            try {
                mMuxer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                mMuxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Once null, later addMuxerData calls drop their data and setFinished no longer
            // reports success.
            mMuxer = null;
        }
    }

    public static class MuxerData {
        /**
         * Stores references only, so a worker can reuse its buffer only because addMuxerData
         * writes before returning.
         */
        public MuxerData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
            this.mTrackIndex = trackIndex;
            this.mByteBuf = byteBuf;
            this.mBufferInfo = bufferInfo;
        }

        public int mTrackIndex;
        public ByteBuffer mByteBuf;
        public MediaCodec.BufferInfo mBufferInfo;

    }

    @SuppressLint("NewApi")
    public void addMuxerData(MuxerData data) {
        // Data arriving before run created the muxer, or after stopMuxer, is dropped.
        if (data == null || mMuxer == null) {
            return;
        }
        synchronized (mWriteLock) {
            // Blocks until setFormat starts the muxer or exit wakes it; if the muxer is still not
            // started after waking, the sample is dropped.
            if (!mMuxerStart && !mExit) {
                try {
                    mWriteLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (!mMuxerStart) {
                return;
            }
        }
        synchronized (EkwMp4MuxerRunnable.class) {
            // Maps the track flag to the muxer index; a sample for a track not yet added is
            // skipped.
            int track = data.mTrackIndex == TRACK_VIDEO? mVideoTrackIndex : mAudioTrackIndex;
            if (track < 0) {
                return;
            }
            // Writes from both workers are serialized by the class lock.
            mMuxer.writeSampleData(track, data.mByteBuf, data.mBufferInfo);
        }
    }

    public void reportError(@ErrorCode int errorCode) {
        if (mListener != null) {
            // Called from worker threads, so the listener runs on the reporting thread before exit
            // joins the workers.
            mListener.onFailed(errorCode);
        }
        exit();
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        try {
            File file = new File(mDesFile);
            if (file.exists()) {
                file.delete();
            }
            // 确保文件父目录存在
            File parentFile = file.getParentFile();
            // A missing parent, or one that cannot be created, fails with OUTPUT_FILE_ERR before
            // any muxer exists.
            if (parentFile == null || !parentFile.exists() && !parentFile.mkdirs()) {
                if (mListener != null) {
                    mListener.onFailed(OUTPUT_FILE_ERR);
                }
                return;
            }
            mMuxer = new MediaMuxer(mDesFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onFailed(LOW_DISK);
            }
            return;
        }
        // Workers start only after mMuxer is set, since both call into it.
        mVideoThread.start();
        mAudioThread.start();
    }

    public void setFinished(int track) {
        synchronized (EkwMp4MuxerRunnable.class) {
            // Example: audio done gives 2, then video done gives 2 | 1 = 3, which equals both
            // flags and triggers success.
            mFinished |= track;
            if (mFinished == (TRACK_AUDIO | TRACK_VIDEO) && mMuxer != null) {
                stopMuxer();
                if (mListener != null) {
                    mListener.onFinished(mDesFile);
                }
            } else if (track == TRACK_AUDIO && mAudioTrackIndex < 0) {
                wakeWriters();
                stopMuxer();
                if (mListener != null) {
                    mListener.onFailed(AUDIO_ERR);
                }
            } else if (track == TRACK_VIDEO && mVideoTrackIndex < 0) {
                stopMuxer();
                if (mListener != null) {
                    mListener.onFailed(VIDEO_ERR);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void setFormat(MediaFormat format, int track) {
        if (format == null) {
            return;
        }
        if (track == TRACK_VIDEO) {
            mVideoTrackIndex = mMuxer.addTrack(format);
            // KEY_DURATION is in microseconds; dividing by 1000 gives the milliseconds
            // setVideoDuration expects, so the audio is padded to the video length.
            long duration = format.getLong(MediaFormat.KEY_DURATION);
            if (mAudioThread != null) {
                mAudioThread.setVideoDuration(duration / 1000);
            }
        } else {
            mAudioTrackIndex = mMuxer.addTrack(format);
        }
        // The check is repeated inside the lock so the muxer is started only once even if both
        // tracks register at the same time.
        if (!mMuxerStart && mVideoTrackIndex >= 0 && mAudioTrackIndex >= 0) {
            synchronized (EkwMp4MuxerRunnable.class) {
                if (!mMuxerStart) {
                    mMuxer.start();
                    mMuxerStart = true;
                    synchronized (mWriteLock) {
                        // Wakes a writer blocked in addMuxerData.
                        mWriteLock.notify();
                    }
                }
            }
        }
    }

}
