/*
 * Runs audio mixing jobs through a lazily created singleton that owns one single-thread executor,
 * so jobs queue and run one after another in the order they were submitted. Each job opens a
 * decoder for the background file, lets WavGenerator write the mix, closes the decoder, and then
 * reports the outcome to the listener on the executor thread.
 */
package com.syvinix.audiocompose.utils;

import com.syvinix.audiocompose.decoder.AudioFragment;
import com.syvinix.audiocompose.decoder.BaseDecoder;
import com.syvinix.audiocompose.decoder.SoundFormatDetector;
import com.syvinix.audiocompose.decoder.WavGenerator;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Mixes audio fragments over a background track into one WAV file, one job at a time on its own
 * thread, and tells the listener how it went.
 */
public class ComposeUtil {

    private static ComposeUtil sInstance;

    private ExecutorService mComposeThread;

    private ComposeUtil() {
        mComposeThread = Executors.newSingleThreadExecutor();
    }

    /**
     * Synchronized so that two threads calling this at once for the first time still share one
     * instance and one executor.
     */
    public static synchronized ComposeUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ComposeUtil();
        }
        return sInstance;
    }

    /**
     * A null backgroundPath mixes the fragments over silence.
     */
    public void ComposeAudio(final boolean muteMainAudio, final List<AudioFragment> fragments,
                             final String backgroundPath, final String outPath,
                             final ComposeListener listener) {
        mComposeThread.execute(new Runnable() {
            @Override
            public void run() {
                BaseDecoder bgm = SoundFormatDetector.getDecoder(backgroundPath);
                boolean success;
                // A RuntimeException from WavGenerator counts as failure, so the listener still
                // hears of it.
                try {
                    success = new WavGenerator(fragments, bgm, outPath).run(muteMainAudio);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    success = false;
                } finally {
                    // The decoder is closed before the listener runs, whether the mix succeeded or
                    // threw.
                    bgm.close();
                }
                if (success) {
                    listener.composeFinish(outPath);
                } else {
                    listener.composeFailure();
                }
            }
        });
    }
}
