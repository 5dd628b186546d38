/*
 * Builds a 16 kHz, 16-bit mono WAV file by laying input fragments onto a timeline and filling the
 * gaps with background audio. The constructor sorts the fragments by mPosition and opens the
 * output. run writes a header with zero sizes, copies background up to the first fragment, then
 * for each fragment writes its decoded bytes mixed with an equal length of background, followed by
 * background up to the next fragment's position. When the background ends before such a position
 * it is replaced by a silent PcmDecoder, and closeWavFile finally patches the two size fields from
 * the file length.
 */
package com.syvinix.audiocompose.decoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 16kHZ,16bits,c1,小端
 */
public class WavGenerator {
    public static final int FREQUENCY = 16000;
    public static final int BITS = 16;
    public static final int CHANNELS = 1;
    public static final byte EMPTY_BYTE = 0;
    /**
     * 16000 / 1000 * 2 * 1 = 32 bytes per millisecond; positions and durations in ms are
     * multiplied by it.
     */
    public static final int BYTE_PER_MS = FREQUENCY / 1000 * 2 * CHANNELS;

    /**
     * 32 * 72 = 2304 bytes, 72 ms of audio, the most requested from a decoder at once.
     */
    private static final int CHUNK_SIZE = BYTE_PER_MS * 72;//读入内存大小
    private List<AudioFragment> mInput;
    /**
     * Read in step with the output so that nBgmRead tracks the output byte position.
     */
    private BaseDecoder mBgm;
    private boolean mBigEndian;

    private RandomAccessFile mDesFile;

    public WavGenerator(List<AudioFragment> input, BaseDecoder bgm, String desFile) {
        mBgm = bgm;
        mInput = input;
        // Sorts the caller's list in place; run computes gaps from ascending positions.
        Collections.sort(mInput, new Comparator<AudioFragment>() {
            @Override
            public int compare(AudioFragment o1, AudioFragment o2) {
                return o1.mPosition - o2.mPosition;
            }
        });
        mBigEndian = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;
        try {
            // A failed open leaves mDesFile null, and run then returns false.
            mDesFile = new RandomAccessFile(desFile, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mDesFile = null;
        }
    }

    /**
     * writeInt writes big-endian, so reverseBytes stores the sizes little-endian: RIFF size at
     * offset 4 is length minus 8, data size at offset 40 is length minus 44; a 32044-byte file
     * gives 32036 and 32000.
     */
    private static void closeWavFile(RandomAccessFile fos) throws IOException {
        try {
            fos.seek(4);
            fos.writeInt(Integer.reverseBytes((int) (fos.length() - 8)));
            fos.seek(40);
            fos.writeInt(Integer.reverseBytes((int) (fos.length() - 44)));
        } finally {
            fos.close();
        }
    }

    /**
     * Writes the 44-byte PCM header (format 1, CHANNELS, FREQUENCY, byte rate 32000, block align
     * 2, BITS) with both size fields as 0 until closeWavFile fills them.
     */
    private static void writeWavHeader(RandomAccessFile fos) {
        try {
            fos.writeBytes("RIFF");
            fos.writeInt(0);
            fos.writeBytes("WAVE");
            fos.writeBytes("fmt ");
            fos.writeInt(Integer.reverseBytes(16));
            fos.writeShort(Short.reverseBytes((short) 1));
            fos.writeShort(Short.reverseBytes((short) CHANNELS));
            fos.writeInt(Integer.reverseBytes(FREQUENCY));
            fos.writeInt(Integer.reverseBytes(FREQUENCY * 2 * CHANNELS));
            fos.writeShort(Short.reverseBytes((short) (2 * CHANNELS)));
            fos.writeShort(Short.reverseBytes((short) BITS));
            fos.writeBytes("data");
            fos.writeInt(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without writing when the output did not open or there are no fragments, else
     * true even if reads or writes failed. With muteMainAudio fragments are written without
     * background, though background is still read so it stays in step.
     */
    public boolean run(boolean muteMainAudio) {
        if (mDesFile == null || mInput.size() == 0) {
            return false;
        }

        writeWavHeader(mDesFile);

        int len = mInput.size();
        long nBgmRead = 0;
        byte[] bgmBuf = new byte[CHUNK_SIZE];
        byte[] inputBuf = new byte[CHUNK_SIZE];
        if (mInput.get(0).mPosition > 0) {//需要处理第一个音频前面音乐
            // A fragment at 1500 ms starts at data byte 1500 * 32 = 48000.
            long nTargetByte = mInput.get(0).mPosition * BYTE_PER_MS;

            try {
                int nread = 0;
                // Requests shrink to what is left before the target, so the loop ends once
                // nBgmRead reaches it or the background ends.
                while ((nread = mBgm.read(bgmBuf,
                        (int) Math.min(CHUNK_SIZE, nTargetByte - nBgmRead))) > 0) {
                    nBgmRead += nread;
                    if (nBgmRead < nTargetByte) {
                        // Mixing with null returns bgmBuf itself, so background is written alone.
                        mDesFile.write(PcmDataMixer.mix(bgmBuf, null, mBigEndian), 0, nread);
                    } else {
                        int nByteToWrite = nread - (int) (nBgmRead - nTargetByte);
                        mDesFile.write(PcmDataMixer.mix(bgmBuf, null, mBigEndian), 0,
                                nByteToWrite);
                        break;
                    }
                }
                // Background ended early: the rest of the gap is padded with zeros, and the silent
                // decoder becomes the background for all later fragments.
                if (nBgmRead < nTargetByte) {
                    mBgm = new PcmDecoder(null);
                    while ((nread = mBgm.read(bgmBuf,
                            (int) Math.min(CHUNK_SIZE, nTargetByte - nBgmRead))) > 0) {
                        nBgmRead += nread;
                        if (nBgmRead < nTargetByte) {
                            mDesFile.write(PcmDataMixer.mix(bgmBuf, null, mBigEndian), 0, nread);
                        } else {
                            int nByteToWrite = nread - (int) (nBgmRead - nTargetByte);
                            mDesFile.write(PcmDataMixer.mix(bgmBuf, null, mBigEndian), 0,
                                    nByteToWrite);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < len; i++) {
            // A file that cannot be opened or has an unknown format is read as silence.
            BaseDecoder input = SoundFormatDetector.getDecoder(mInput.get(i).mFile);
            long nInputRead = 0;
            int mInputDuration = mInput.get(i).mDuration;
            // 500 ms gives a limit of 16000 bytes; a negative duration gives no limit.
            long nTargetTotalByte = mInputDuration < 0 ? Long.MAX_VALUE :
                    mInputDuration * BYTE_PER_MS;
            try {
                int nread = 0;
                try {
                    while ((nread = input.read(inputBuf, CHUNK_SIZE)) > 0) {
                        // Clearing bgmBuf makes a short background read mix with zeros instead of
                        // stale samples.
                        Arrays.fill(bgmBuf, EMPTY_BYTE);
                        nInputRead += nread;
                        // Duration reached: the chunk is cut to end at the limit. With a
                        // 16000-byte limit and 2304-byte reads, the seventh read totals 16128, so
                        // nread becomes 2304 - 128 = 2176.
                        if (nInputRead >= nTargetTotalByte) {
                            input.close();
                            nread -= (int) (nInputRead - nTargetTotalByte);
                            if (nread > 0) {
                                // Background is read for as many bytes as the fragment wrote, and
                                // nBgmRead advances by that amount whatever the read returns.
                                mBgm.read(bgmBuf, nread);
                                nBgmRead += nread;
                                if (muteMainAudio) {
                                    mDesFile.write(PcmDataMixer.mix(inputBuf, null, mBigEndian), 0,
                                            nread);
                                } else {
                                    mDesFile.write(PcmDataMixer.mix(inputBuf, bgmBuf, mBigEndian), 0,
                                            nread);
                                }
                            }
                            Arrays.fill(inputBuf, EMPTY_BYTE);
                            break;
                        }
                        mBgm.read(bgmBuf, nread);
                        nBgmRead += nread;
                        if (muteMainAudio) {
                            mDesFile.write(PcmDataMixer.mix(inputBuf, null, mBigEndian), 0, nread);
                        } else {
                            mDesFile.write(PcmDataMixer.mix(inputBuf, bgmBuf, mBigEndian), 0, nread);
                        }
                        Arrays.fill(inputBuf, EMPTY_BYTE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } finally {
                input.close();
            }

            // Byte offset of the next fragment; after the last one there is no bound, so
            // background runs to its end.
            long nTargetByte = i < len - 1 ? mInput.get(i + 1).mPosition * BYTE_PER_MS :
                    Long.MAX_VALUE;

            // Without this, a silent PcmDecoder(null) background would keep returning zeros toward
            // an unbounded target.
            if (mBgm.isEmpty() && i == len - 1) {
                break;
            }

            try {
                int nread = 0;
                // When fragments overlap, the target is already passed, the request is zero or
                // negative, no gap is written and the next fragment follows directly.
                long nLeftReadTotalByte = nTargetByte - nBgmRead;
                int nReadLen = nLeftReadTotalByte > CHUNK_SIZE ? CHUNK_SIZE
                        : (int) nLeftReadTotalByte;
                while ((nread = mBgm.read(bgmBuf, nReadLen)) > 0) {
                    nBgmRead += nread;
                    nLeftReadTotalByte = nTargetByte - nBgmRead;
                    nReadLen = nLeftReadTotalByte > CHUNK_SIZE ? CHUNK_SIZE
                            : (int) nLeftReadTotalByte;
                    mDesFile.write(PcmDataMixer.mix(bgmBuf, null, mBigEndian), 0, nread);
                }

                // Silence padding applies only between fragments; after the last one the file ends
                // with the background.
                if (nBgmRead < nTargetByte && i < len - 1) {
                    mBgm = new PcmDecoder(null);
                    while ((nread = mBgm.read(bgmBuf,
                            (int) Math.min(CHUNK_SIZE, nTargetByte - nBgmRead))) > 0) {
                        nBgmRead += nread;
                        if (nBgmRead < nTargetByte) {
                            mDesFile.write(PcmDataMixer.mix(bgmBuf, null, mBigEndian), 0, nread);
                        } else {
                            int nByteToWrite = nread - (int) (nBgmRead - nTargetByte);
                            if (nByteToWrite > 0) {
                                mDesFile.write(PcmDataMixer.mix(bgmBuf, null, mBigEndian), 0,
                                        nByteToWrite);
                            }
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Sizes are patched only after all data is written, since they come from the final
            // file length.
            closeWavFile(mDesFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }
}
