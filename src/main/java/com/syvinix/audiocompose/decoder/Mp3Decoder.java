/*
 * Decodes an MP3 file frame by frame with the JLayer Bitstream and Decoder, cuts each frame's
 * samples down to 16 kHz mono by picking samples, and encodes them as bytes in native order. read
 * hands out these bytes in the size the caller asks for; bytes of a decoded frame that do not fit
 * are kept in mBuffer and given out first on the next call. mFinished is set when no stream could
 * be opened or the bitstream has no more frames, after which read returns 0.
 */
package com.syvinix.audiocompose.decoder;

import java.nio.ByteOrder;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class Mp3Decoder extends BaseDecoder {

    private Bitstream mBitStream;
    private Decoder mDecoder;
    /**
     * Decoded bytes left over from the last read; null when nothing is left.
     */
    private byte[] mBuffer;
    private boolean mFinished;
    /**
     * Same native order that WavGenerator passes to PcmDataMixer to decode these samples.
     */
    private boolean mBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    public Mp3Decoder(String path) {
        super(path);
        // With no open stream mBitStream stays null, and setting mFinished keeps read from
        // touching it.
        if (mFile != null) {
            mBitStream = new Bitstream(mFile);
        } else {
            mFinished = true;
        }
        mDecoder = new Decoder();
    }

    /**
     * Each sample becomes two bytes, so the result is twice data.length; 0x1234 gives 12 34 when
     * big-endian and 34 12 otherwise.
     */
    private static byte[] shorts2Bytes(short[] data, boolean bigEndian) {
        int len = data.length;
        byte[] result = new byte[len * 2];
        int fIx = 0;
        for (int i = 0; i < len; i++) {
            byte[] bs = getBytes(data[i], bigEndian);
            for (int j = 0; j < 2; j++) {
                byte b = bs[j];
                result[fIx + j] = b;
            }
            fIx += 2;
        }
        return result;
    }

    /**
     * Keeps one sample per output slot with no filtering, taking the first channel of the frame at
     * or after i * channels * scale. Example: 44100 Hz stereo with 2304 shorts gives scale 2.75625
     * and newLen (int)(2304 / 5.5125) = 417; slot 1 starts at index 5, rounded up to 6, the first
     * channel of interleaved frame 3.
     */
    private static short[] to16kHzMono(short[] pcm, int length,
                                       int oldSamplerate, int oldChannelCount) {
        float scale = oldSamplerate * 1.0f / 16000;

        int newLen = (int) (length / (oldChannelCount * scale));
        short[] newPcm = new short[newLen];


        for (int i = 0; i < newPcm.length; i++) {
            int index = (int) (i * oldChannelCount * scale);
            while (index % oldChannelCount != 0) {
                index++;
            }
            // Rounding up to a channel boundary can pass the end of the data; such slots stay 0.
            if (index < length) {
                newPcm[i] = pcm[index];
            }
        }

        return newPcm;
    }

    @Override
    public void close() {
        // Closes the file through super, then the bitstream that wraps it.
        super.close();
        try {
            if (mBitStream != null) {
                mBitStream.close();
            }
        } catch (BitstreamException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int read(byte[] buffer, int len) {
        if (mFinished) {
            return 0;
        }

        // A non-positive len is returned as is and no state changes.
        if (len <= 0) {
            return len;
        }
        int nCurrentlyRead = 0;
        byte[] leftBuf = null;
        // Leftover bytes go out first; when more are left than len, the rest moves to leftBuf for
        // the next call.
        if (mBuffer != null && mBuffer.length > 0) {
            int leftLen = mBuffer.length;
            if (leftLen > len) {
                nCurrentlyRead = len;
                leftBuf = new byte[leftLen - len];
            } else {
                nCurrentlyRead = leftLen;
            }

            for (int i = 0; i < leftLen; i++) {
                if (i < len) {
                    buffer[i] = mBuffer[i];
                } else {
                    leftBuf[i - len] = mBuffer[i];
                }
            }
        }
        mBuffer = null;
        // The leftover alone filled the request, so the remainder is kept and no frame is decoded.
        if (nCurrentlyRead >= len) {
            mBuffer = leftBuf;
            return len;
        }

        try {
            while (nCurrentlyRead < len && !mFinished) {
                Header header = mBitStream.readFrame();
                // A null header means the stream has no more frames.
                if (header == null) {
                    mFinished = true;
                } else {
                    SampleBuffer buf = (SampleBuffer) mDecoder.decodeFrame(header, mBitStream);
                    /*mp3转pcm
                     *  1.采样率为16kHz；
                     *  2.采样精度为16bits；
                     *  3.单通道：
                     *  因为需要单通道，因此需要判断是否是双通道，如果是，在解码出PCM后，需要转为单通道。
                     */
                    byte[] bytes = shorts2Bytes(
                            to16kHzMono(buf.getBuffer(), buf.getBufferLength(), buf.getSampleFrequency(),
                                    buf.getChannelCount()), mBigEndian);

                    int bLen = bytes.length;
                    int newLen = nCurrentlyRead + bLen;
                    // Bytes of this frame past len go to a new mBuffer; since the loop stops once
                    // len is reached, only the last decoded frame can spill.
                    if (newLen > len) {
                        mBuffer = new byte[newLen - len];
                    }
                    int nLeftIx = 0;
                    for (int i = 0; i < bLen; i++) {
                        if (nCurrentlyRead < len) {
                            buffer[nCurrentlyRead++] = bytes[i];
                        } else {
                            mBuffer[nLeftIx++] = bytes[i];
                        }
                    }
                }
                // Releases the current frame so the next readFrame can move on.
                mBitStream.closeFrame();
            }
        } catch (BitstreamException | DecoderException e) {
            e.printStackTrace();
        }

        return nCurrentlyRead;
    }

    /**
     * Same encoding as PcmDataMixer.short2Bytes, so mixing decodes these bytes back to the same
     * samples.
     */
    private static byte[] getBytes(short s, boolean bBigEnding) {
        byte[] buf = new byte[2];
        if (bBigEnding) {
            buf[1] = (byte) (s & 0xff);
            buf[0] = (byte) ((s >> 8) & 0xff);
        } else {
            buf[0] = (byte) (s & 0xff);
            buf[1] = (byte) ((s >> 8) & 0xff);
        }
        return buf;
    }
}
