// Stand-in for the libopus JNI wrapper (not served): hands Opus encoding to the pure-Java concentus encoder.
package com.selrarel.libopus;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

/**
 * One encoder for 16 kHz mono 16-bit PCM; each call to encode takes one 60 ms frame (1920 bytes,
 * shorter input is padded with silence) and returns one raw Opus packet, or an empty array when
 * the encoder is not set up or fails.
 */
public class Opus {
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_BYTES = 1920;
    private static OpusEncoder encoder;

    public static synchronized void init() {
        try {
            encoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        } catch (OpusException e) {
            e.printStackTrace();
            encoder = null;
        }
    }

    public static synchronized byte[] encode(byte[] pcm) {
        if (encoder == null) {
            return new byte[0];
        }
        short[] samples = Utils.byteArray2ShortArray(Utils.padding(pcm, FRAME_BYTES));
        byte[] packet = new byte[1275];
        try {
            int len = encoder.encode(samples, 0, samples.length, packet, 0, packet.length);
            return Arrays.copyOf(packet, Math.max(len, 0));
        } catch (OpusException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static synchronized void release() {
        encoder = null;
    }
}
