/*
 * Reads PCM from a WAV file by skipping a fixed 44-byte header on the first read and passing the
 * remaining bytes through unchanged; the header's rate and channel fields are not checked.
 */
package com.syvinix.audiocompose.decoder;

import java.io.IOException;

public class WavDecoder extends BaseDecoder {

    private boolean mFirstData = true;

    public WavDecoder(String path) {
        super(path);
    }

    @Override
    public int read(byte[] buffer, int len) {
        if (len <= 0) {
            return len;
        }
        try {
            if (mFirstData) {
                mFile.skip(44);
                mFirstData = false;
            }
            return mFile.read(buffer, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
