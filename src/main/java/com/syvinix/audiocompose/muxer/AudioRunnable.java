/*
 * Encodes an audio file into AAC for the audio track of an MP4 being muxed, on its own thread. run
 * pulls 2048-byte chunks from a decoder chosen for the file and stamps each with a time derived
 * from its byte count at 32 bytes per millisecond. It passes each chunk to encode, which feeds the
 * MediaCodec encoder and drains finished samples into the shared muxer. Once the video's duration
 * is known, silence pads the audio to that length before end of stream is queued, and completion
 * is then reported to the muxer.
 */
package com.syvinix.audiocompose.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.syvinix.audiocompose.decoder.BaseDecoder;
import com.syvinix.audiocompose.decoder.SoundFormatDetector;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 合成音频
 */
public class AudioRunnable extends Thread {
    /**
     * Wait, in microseconds (10 ms), for an encoder buffer on each dequeue.
     */
    private static final int TIMEOUT_USEC = 10000;
    private static final int CHUNK_SIZE = 2048;
    private static final byte EMPTY_BYTE = 0;

    /**
     * Weak so that this thread does not keep the muxer alive; every use checks for null.
     */
    private WeakReference<EkwMp4MuxerRunnable> mMuxer;
    private MediaCodec mMediaCodec;
    private String mFilePath;
    private  MediaCodec.BufferInfo mBufferInfo;
    private volatile boolean mQuit = false;
    private long mPrevOutputPTSUs = 0;
    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * Bytes handed to the encoder so far; compared against mTotalLength to size the padding.
     */
    private long mWrittenLength = 0;
    /**
     * Target length in bytes from the video duration; -1 until set, which disables padding.
     */
    private long mTotalLength = -1;


    public AudioRunnable(EkwMp4MuxerRunnable muxer, String filePath) {
        mMuxer = new WeakReference<>(muxer);
        mFilePath = filePath;
        // The 32 bytes per millisecond used for timing equals this 16000 Hz mono rate at two bytes
        // per sample.
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, 16000, 1);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 16000);
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
            mMediaCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mBufferInfo = new MediaCodec.BufferInfo();
        } catch (IOException e) {
            mMediaCodec = null;
            reportError(EkwMp4MuxerRunnable.AUDIO_CODEC_ERR);
        }
    }

    private void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        // After exit no more input is queued or drained.
        if (mQuit) {
            return;
        }
        ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            ((Buffer) inputBuffer).clear();
            if (buffer != null) {
                inputBuffer.put(buffer);
            }
            // A length of zero or less marks end of stream: an empty buffer carrying the
            // END_OF_STREAM flag.
            if (length <= 0) {
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0,
                        presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length,
                        presentationTimeUs, 0);
            }
        }


        ByteBuffer[] encoderOutputBuffers = mMediaCodec.getOutputBuffers();
        EkwMp4MuxerRunnable muxer = mMuxer.get();
        if (muxer == null) {
            return;
        }
        // 取出编码结果，直到编码器返回非数据状态为止
        int encoderStatus;
        // Negative statuses include the buffers-changed and format-changed signals, so the loop
        // also ends right after handling one of them.
        do {
            encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change registers the audio track; the muxer only starts once the
                // video track is registered as well.
                muxer.setFormat(mMediaCodec.getOutputFormat(), EkwMp4MuxerRunnable.TRACK_AUDIO);
            } else if (encoderStatus >= 0) {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                // Codec-config data is dropped by zeroing its size; the muxer receives it through
                // the output format instead.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0) {
                    // Each output sample takes the input chunk's timestamp rather than the
                    // encoder's own.
                    mBufferInfo.presentationTimeUs = presentationTimeUs;
                    EkwMp4MuxerRunnable.MuxerData data = new EkwMp4MuxerRunnable.MuxerData(
                            EkwMp4MuxerRunnable.TRACK_AUDIO, encodedData, mBufferInfo);
                    // addMuxerData writes synchronously or drops the data, so the buffer is still
                    // valid here and is released only afterwards.
                    muxer.addMuxerData(data);
                }
                // return buffer to encoder
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
            }
        } while (encoderStatus >= 0);
    }

    /**
     * Returns the current running timestamp, then advances it by the chunk's duration: 2048 * 1000
     * / 32 = 64000 µs, so full chunks get 0, 64000, 128000 and so on.
     */
    private long getPTSUs(int chunkSize) {
        long result = mPrevOutputPTSUs;
        if (mPrevOutputPTSUs < 0) {
            mPrevOutputPTSUs = 0;
            result = 0;
        } else {
            mPrevOutputPTSUs += chunkSize * 1000 / 32; // 每毫秒32字节
        }
        return result;
    }

    private void reportError(int code) {
        EkwMp4MuxerRunnable muxer = mMuxer.get();
        if (muxer != null) {
            muxer.reportError(code);
        }
    }

    public void exit() {
        mQuit = true;
        mWrittenLength = 0;
    }

    @Override
    public void run() {

        if (mMediaCodec != null) {

            BaseDecoder decoder = SoundFormatDetector.getDecoder(mFilePath);

            byte[] bytes = new byte[CHUNK_SIZE];

            mMediaCodec.start();

            while (true) {

                int readLength = decoder.read(bytes, bytes.length);

                // A read of zero or less ends the input; a quit noticed after a chunk also stops
                // reading.
                if (readLength > 0) {
                    encode(ByteBuffer.wrap(bytes, 0, readLength), readLength,
                            getPTSUs(readLength));
                    mWrittenLength += readLength;
                    if (mQuit) {
                        break;
                    }
                } else {
                    break;
                }
            }

            // Padding and end of stream happen only on a normal end of input.
            if (!mQuit) {
                // Example: a 10000 ms video needs 320000 bytes; after 200000 bytes of audio, 58
                // full silent chunks reach 318784 and the last chunk is cut from 2048 to 1216
                // bytes. Longer audio is not shortened.
                while (mWrittenLength < mTotalLength) {
                    Arrays.fill(bytes, EMPTY_BYTE);
                    int rest = bytes.length;
                    mWrittenLength += rest;
                    if (mWrittenLength > mTotalLength) {
                        rest -= mWrittenLength - mTotalLength;
                        mWrittenLength = mTotalLength;
                    }
                    encode(ByteBuffer.wrap(bytes, 0, rest), rest, getPTSUs(rest));
                }
                // A null buffer with length 0 queues end of stream.
                encode(null, 0, getPTSUs(0));
            }

            // The encoder is stopped and released on both the normal and the quit path.
            mMediaCodec.stop();
            mMediaCodec.release();
        }
        EkwMp4MuxerRunnable muxer = mMuxer.get();
        // A track told to quit has nothing to report: the job already failed or was stopped.
        if (muxer != null && !mQuit) {
            muxer.setFinished(EkwMp4MuxerRunnable.TRACK_AUDIO);
        }
    }

    public void setVideoDuration(long duration) {
        // A duration of zero or less leaves mTotalLength at -1, so no padding is added.
        if (duration > 0) {
            // 时长单位为毫秒，每毫秒32字节
            mTotalLength = duration * 32;
        }
    }
}
