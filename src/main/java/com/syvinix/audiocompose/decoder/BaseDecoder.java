/*
 * Base for the decoders that feed WavGenerator with PCM bytes. It opens the path as a stream and
 * leaves mFile null on a null path or a failed open, in which case isEmpty reports true.
 */
package com.syvinix.audiocompose.decoder;

import java.io.FileInputStream;
import java.io.IOException;

public abstract class BaseDecoder {

    public static final byte EMPTY_BYTE = 0;

    public FileInputStream mFile;

    public BaseDecoder(String path) {
        mFile = null;
        if (path == null) {
            return;
        }
        try {
            mFile = new FileInputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
            mFile = null;
        }
    }

    /**
     * Returns the count of bytes placed at the start of buffer; zero or less ends the caller's
     * read loops.
     */
    public abstract int read(byte[] buffer, int len);

    /**
     * mFile is set to null only after a successful close, so isEmpty turns true afterwards.
     */
    public void close() {
        if (mFile != null) {
            try {
                mFile.close();
                mFile = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isEmpty() {
        return mFile == null;
    }
}
