/*
 * Checks SoundFormatDetector on four small inputs, then decodes an MP3 with the decoder it picks
 * and judges the PCM by its length and by counting tone cycles. A second case checks that
 * PcmDataMixer halves and adds samples. RefusingMediaExtractor is active and no tracks are
 * registered, so any MediaExtractor given these paths throws.
 */
package com.syvinix.audiocompose.decoder;

import static com.syvinix.audiocompose.decoder.SoundFormatDetector.FORMAT_FLV;
import static com.syvinix.audiocompose.decoder.SoundFormatDetector.FORMAT_MP3;
import static com.syvinix.audiocompose.decoder.SoundFormatDetector.FORMAT_PCM;
import static com.syvinix.audiocompose.decoder.SoundFormatDetector.FORMAT_WAV;
import static com.syvinix.audiocompose.decoder.SoundFormatDetector.detectFormat;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvinix.audiocompose.MediaDevice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MediaDevice.RefusingMediaExtractor.class)
public class DecoderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tellsFormatsApartAndDecodesMp3To16kHzMono() throws Exception {
        File mp3 = MediaDevice.tone(tmp.newFile("tone.mp3"), 2, 440);
        File wav = MediaDevice.tone(tmp.newFile("tone.wav"), 1, 440);
        File pcm = tmp.newFile("tone.pcm");
        byte[] wavBytes = Files.readAllBytes(wav.toPath());
        // Headerless PCM: the WAV's bytes after its 44-byte header.
        Files.write(pcm.toPath(), Arrays.copyOfRange(wavBytes, 44, wavBytes.length));
        File flv = tmp.newFile("stream.flv");
        // The 9-byte FLV header with the audio flag, then a zero PreviousTagSize; no tags follow.
        Files.write(flv.toPath(), new byte[] {'F', 'L', 'V', 1, 4, 0, 0, 0, 9, 0, 0, 0, 0});

        assertEquals(FORMAT_MP3, detectFormat(mp3.getPath()));
        assertEquals(FORMAT_WAV, detectFormat(wav.getPath()));
        assertEquals(FORMAT_PCM, detectFormat(pcm.getPath()));
        assertEquals(FORMAT_FLV, detectFormat(flv.getPath()));

        BaseDecoder decoder = SoundFormatDetector.getDecoder(mp3.getPath());
        assertTrue(decoder instanceof Mp3Decoder);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        int n;
        // Reads until the decoder returns 0 or less.
        while ((n = decoder.read(buf, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        decoder.close();
        byte[] decoded = out.toByteArray();
        // 32 bytes a millisecond at 16 kHz, 16 bits, one channel; lame adds up to a few frames.
        assertEquals(2000, decoded.length / 32, 100);
        // A 440 Hz tone read at 16 kHz swings from below -1000 to above 1000 880 times in 2 s.
        int cycles = 0;
        boolean low = false;
        // Counts a cycle each time the signal goes from below -1000 to above 1000; the gap between
        // the two thresholds keeps small wiggles near zero from counting twice.
        for (int i = 0; i + 1 < decoded.length; i += 2) {
            // Little-endian: the low byte is masked to 0..255 and the high byte keeps the sign
            // after the shift.
            short v = (short) (decoded[i] & 0xff | decoded[i + 1] << 8);
            if (v < -1000) {
                low = true;
            } else if (v > 1000 && low) {
                low = false;
                cycles++;
            }
        }
        assertEquals(880, cycles, 10);
    }

    @Test
    public void mixesTwoBuffersAtHalfVolumeEach() {
        byte[] a = {(byte) 0xe8, 0x03, 0x30, (byte) 0xf8}; // 1000, -2000
        byte[] b = {(byte) 0xb8, 0x0b};                     // 3000
        // Each output sample is half of a plus half of b: (1000 + 3000) / 2 = 2000; a's second
        // sample has no partner in b, so it gives -2000 / 2 = -1000.
        assertArrayEquals(new byte[] {(byte) 0xd0, 0x07, 0x18, (byte) 0xfc}, // 2000, -1000
                PcmDataMixer.mix(a, b, false));
        // With no second buffer, a comes back with the same contents.
        assertArrayEquals(a, PcmDataMixer.mix(a, null, false));
    }
}
