/*
 * Describes one input clip for WavGenerator: a file path, a start offset in milliseconds within
 * the output (multiplied by BYTE_PER_MS there), and a length in milliseconds, where a negative
 * duration means the whole file.
 */
package com.syvinix.audiocompose.decoder;

public class AudioFragment {
    public String mFile;
    public int mPosition;

    /**
     * <p>时长为-1表示取该文件所有内容，否则截取时长为mDuration</p>
     */
    private static final int ALL_FILE_DURATION = -1;
    public int mDuration;

    /**
     * @param position 在输出wav文件的位置
     */
    public AudioFragment(String file, int position, int duration) {
        mFile = file;
        mPosition = position;
        mDuration = duration;
    }

    /**
     * @param position 在输出wav文件的位置
     */
    public AudioFragment(String file, int position) {
        mFile = file;
        mPosition = position;
        mDuration = ALL_FILE_DURATION;
    }
}
