/*
 * Thin adapter over the SDK's WavUtils: opening and closing go through WavUtils, while writes go
 * straight to the RandomAccessFile.
 */
package com.syvinix.engine.selrarel;

import com.selrarel.speech_eval_sdk.WavUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The SDK's WavUtils file helpers (16 kHz mono 16-bit WAV) as the Selrarel engines call them.
 */
public class PcmToWav {
    public static RandomAccessFile fopen(String path) throws IOException {
        return WavUtils.fopen(path);
    }

    public static void fwrite(RandomAccessFile file, byte[] data) throws IOException {
        file.write(data);
    }

    public static void fclose(RandomAccessFile file) throws IOException {
        // IOExceptions pass through unchanged; any other exception from WavUtils is wrapped, so
        // callers catch one type.
        try {
            WavUtils.fclose(file);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
