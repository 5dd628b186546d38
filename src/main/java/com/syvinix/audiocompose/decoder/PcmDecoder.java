/*
 * Reads raw PCM bytes straight from the file, and yields silence when no file is open.
 */
package com.syvinix.audiocompose.decoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class PcmDecoder extends BaseDecoder {
    public PcmDecoder(String path) {
        super(path);
    }

    @Override
    public int read(byte[] buffer, int len) {
        try {
            int nread = 0;
            FileInputStream file = mFile;
            // With no stream it fills the whole buffer with zeros and reports len, so
            // PcmDecoder(null) is an endless silent source bounded only by the len callers pass.
            if (file != null && len > 0) {
                nread = file.read(buffer, 0, len);
            } else {
                Arrays.fill(buffer, EMPTY_BYTE);
                nread = len;
            }
            return nread;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
