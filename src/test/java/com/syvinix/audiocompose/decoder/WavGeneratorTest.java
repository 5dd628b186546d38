/*
 * Builds a mix with WavGenerator from a 1 s background and two clips, then checks it piece by
 * piece against the inputs. samples reads a 16 kHz mono WAV into shorts for a time range. mixed
 * repeats PcmDataMixer's halving, so the expected output comes straight from the source files.
 */
package com.syvinix.audiocompose.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvinix.audiocompose.MediaDevice;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WavGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 16-bit samples of a WAV file or its PCM data, from the given millisecond on. */
    public static short[] samples(File wav, int fromMs, int toMs) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        short[] all = new short[(bytes.length - 44) / 2];
        ByteBuffer.wrap(bytes, 44, bytes.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(all);
        // There are 16 samples per millisecond, and toMs is clamped to the end, so a range past
        // the file returns fewer samples.
        return Arrays.copyOfRange(all, fromMs * 16, Math.min(toMs * 16, all.length));
    }

    /** What PcmDataMixer makes of two samples: half of each. */
    public static short[] mixed(short[] a, short[] b) {
        short[] out = new short[a.length];
        for (int i = 0; i < a.length; i++) {
            // Each sample is halved by an arithmetic shift before adding, and b past its end
            // counts as 0, so 1001 and 3 give 500 + 1 = 501.
            out[i] = (short) ((a[i] >> 1) + ((i < b.length ? b[i] : 0) >> 1));
        }
        return out;
    }

    @Test
    public void placesClipsAtTheirTimesWhenTheBackgroundEndsEarly() throws Exception {
        File bg = MediaDevice.tone(tmp.newFile("bg.wav"), 1, 220);
        File a = MediaDevice.tone(tmp.newFile("a.wav"), 0.8, 600);
        File b = MediaDevice.tone(tmp.newFile("b.wav"), 0.3, 900);
        File out = tmp.newFile("mix.wav");
        List<AudioFragment> clips = new ArrayList<>();
        // Clips are given out of time order: b at 2000 ms for 300 ms before a at 500 ms for 800
        // ms.
        clips.add(new AudioFragment(b.getPath(), 2000, 300));
        clips.add(new AudioFragment(a.getPath(), 500, 800));

        assertTrue(new WavGenerator(clips, new WavDecoder(bg.getPath()), out.getPath()).run(false));

        // The output ends with the last clip, at 2000 + 300 = 2300 ms, with 32 bytes a millisecond
        // after the header.
        assertEquals(44 + 2300 * 32, out.length());
        assertArrayEquals(samples(bg, 0, 500), samples(out, 0, 500));
        // The background ends at 1000 ms, so a's last 300 ms are mixed with nothing and only
        // halved.
        assertArrayEquals(mixed(samples(a, 0, 800), samples(bg, 500, 1000)), samples(out, 500, 1300));
        // Between the end of a and the start of b there is only silence.
        assertArrayEquals(new short[700 * 16], samples(out, 1300, 2000));
        assertArrayEquals(mixed(samples(b, 0, 300), new short[0]), samples(out, 2000, 2300));
    }
}
