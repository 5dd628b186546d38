/*
 * Copies the first video track of a file into the shared muxer without re-encoding. run opens the
 * file with MediaExtractor and picks the first track whose MIME type starts with video/. It
 * registers that format, which also passes the duration to the audio side. It then reads samples
 * into one reused buffer and hands each to the muxer until the data ends or exit is called.
 * Failing to open the file or find a video track reports VIDEO_ERR; otherwise it reports the video
 * track finished, even after exit.
 */
package com.syvinix.audiocompose.muxer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 合成视频
 */
public class VideoRunnable extends Thread {
    /**
     * Weak so that this thread does not keep the muxer alive.
     */
    private WeakReference<EkwMp4MuxerRunnable> mMuxer;
    private MediaExtractor mExtractor;
    private String mFilePath;
    private volatile boolean mQuit = false;

    public VideoRunnable(EkwMp4MuxerRunnable muxer, String file) {
        mMuxer = new WeakReference<>(muxer);
        mFilePath = file;
        mExtractor = new MediaExtractor();
    }

    private void reportError(int code) {
        EkwMp4MuxerRunnable muxer = mMuxer.get();
        if (muxer != null) {
            muxer.reportError(code);
        }
    }

    public void exit() {
        mQuit = true;
    }

    @Override
    public void run() {
        try {
            mExtractor.setDataSource(mFilePath);
        } catch (IOException e) {
            // reportError runs exit on this thread, which is why the muxer skips joining the
            // current thread.
            reportError(EkwMp4MuxerRunnable.VIDEO_ERR);
            return;
        }
        MediaFormat mediaFormat = null;
        int trackIndex = -1;
        int count = mExtractor.getTrackCount();
        for (int i = 0; i < count; i++) {
            mediaFormat = mExtractor.getTrackFormat(i);
            if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                Log.d("ttt", "video format="+mediaFormat.toString());
                trackIndex = i;
                break;
            }
        }
        if (trackIndex < 0) {
            reportError(EkwMp4MuxerRunnable.VIDEO_ERR);
            return;
        }
        EkwMp4MuxerRunnable muxer = mMuxer.get();
        if (muxer != null) {
            muxer.setFormat(mediaFormat, EkwMp4MuxerRunnable.TRACK_VIDEO);
        }
        mExtractor.selectTrack(trackIndex);
        // One 512000-byte buffer is reused for every sample; this works because addMuxerData
        // writes before returning.
        ByteBuffer buffer = ByteBuffer.allocate(512000); //缓冲区
        long lastPts = -1;
        while (!mQuit) {
            ((Buffer) buffer).clear();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // A negative size means there are no more samples.
            int size = mExtractor.readSampleData(buffer, 0); //读取数据到缓冲区(ByteBuffer)
            if ((size < 0)) {
                break;
            }
            long time = mExtractor.getSampleTime(); //获取当前 sample 的时间戳，单位微秒
            // Timestamps never go backwards: an earlier one is replaced by the last, so 0, 33333,
            // 20000 become 0, 33333, 33333.
            if (time >= lastPts) {
                lastPts = time;
            }
            info.presentationTimeUs = lastPts;
            info.flags = mExtractor.getSampleFlags();
            info.size = size;
            info.offset = 0;
            muxer = mMuxer.get();
            if (muxer != null) {
                muxer.addMuxerData(new EkwMp4MuxerRunnable.MuxerData(EkwMp4MuxerRunnable.TRACK_VIDEO, buffer, info));
            }
            mExtractor.advance();
        }
        mExtractor.release();
        muxer = mMuxer.get();
        if (muxer != null) {
            muxer.setFinished(EkwMp4MuxerRunnable.TRACK_VIDEO);
        }
    }
}
