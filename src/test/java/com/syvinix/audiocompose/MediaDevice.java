/*
 * Test support shared by the audio tests. run starts sox, lame or espeak-ng and returns the file
 * they wrote, and tone and speech build on it to make WAV and MP3 input. playerReportsMp3Durations
 * gives ShadowMediaPlayer file durations worked out from their size. The two shadows are named in
 * a test's @Config. One makes MediaPlayer chain to its next player, and the other makes
 * MediaExtractor refuse sources it has no tracks for.
 */
package com.syvinix.audiocompose;

import android.media.MediaExtractor;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's part in the audio tests: input files made with sox, lame and espeak-ng, and what a
 * phone's media framework does that Robolectric's media shadows leave out.
 */
public final class MediaDevice {

    private MediaDevice() { }

    /**
     * Fails with the command and its combined output when the exit code is non-zero or the
     * expected file is missing; it returns that file so calls can be chained.
     */
    public static File run(File out, String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String log = new String(p.getInputStream().readAllBytes());
        if (p.waitFor() != 0 || !out.isFile()) {
            throw new IOException(String.join(" ", command) + ": " + log);
        }
        return out;
    }

    /** A sine tone of the given length: a 16 kHz mono WAV, or a 44.1 kHz stereo 128 kbps MP3. */
    public static File tone(File out, double seconds, int hz) throws Exception {
        String len = String.valueOf(seconds), freq = String.valueOf(hz);
        if (out.getName().endsWith(".wav")) {
            return run(out, "sox", "-n", "-r", "16000", "-c", "1", "-b", "16", out.getPath(),
                    "synth", len, "sine", freq, "vol", "0.5");
        }
        // The MP3 is made from a 44.1 kHz stereo WAV written beside it, which lame encodes at a
        // constant 128 kbps.
        File wav = new File(out.getPath() + ".wav");
        run(wav, "sox", "-n", "-r", "44100", "-c", "2", "-b", "16", wav.getPath(), "synth", len,
                "sine", freq, "vol", "0.5");
        return run(out, "lame", "--quiet", "-b", "128", wav.getPath(), out.getPath());
    }

    /** Spoken words as a 16 kHz mono WAV. */
    public static File speech(File out, String words) throws Exception {
        // espeak-ng picks its own rate, so its file goes to a side name and sox then resamples it
        // to 16 kHz mono.
        File raw = run(new File(out.getPath() + ".22k.wav"), "espeak-ng", "-w",
                out.getPath() + ".22k.wav", words);
        return run(out, "sox", raw.getPath(), "-r", "16000", "-c", "1", "-b", "16", out.getPath());
    }

    /** Duration a player reports for a file: 128 kbps MP3 here, so bytes * 8 / 128 ms. */
    public static void playerReportsMp3Durations() {
        // For a file, 8 bits per byte over 128 kbits per second gives milliseconds, so 320,000
        // bytes give 20,000 ms; anything that is not a file gets null.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Reads DataSource's private dataSource field and takes it as a path.
            File f = new File((String) ReflectionHelpers.getField(source, "dataSource"));
            return f.isFile() ? new ShadowMediaPlayer.MediaInfo((int) (f.length() * 8 / 128), 0) : null;
        });
    }

    /** A player chained with setNextMediaPlayer starts as soon as this one completes. */
    @Implements(MediaPlayer.class)
    public static class ChainingMediaPlayer extends ShadowMediaPlayer {
        private MediaPlayer mNext;

        @Implementation
        protected void setNextMediaPlayer(MediaPlayer next) {
            mNext = next;
        }

        @Override
        public void invokeCompletionListener() {
            if (mNext != null) {
                mNext.start();
            }
            super.invokeCompletionListener();
        }
    }

    /** The device's extractor refuses a file in which it finds no media it knows. */
    @Implements(MediaExtractor.class)
    public static class RefusingMediaExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected void setDataSource(String path) {
            // tracksMap holds every source given tracks through ShadowMediaExtractor; a path not
            // in it is refused.
            Map<DataSource, ?> known = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
            if (!known.containsKey(DataSource.toDataSource(path))) {
                // IOException is checked and this setDataSource declares none, so raise throws it
                // unchecked.
                MediaDevice.<RuntimeException>raise(new IOException("Failed to instantiate extractor."));
            }
            super.setDataSource(path);
        }
    }

    @SuppressWarnings("unchecked")
    public static <E extends Throwable> void raise(Throwable e) throws E {
        throw (E) e;
    }
}
