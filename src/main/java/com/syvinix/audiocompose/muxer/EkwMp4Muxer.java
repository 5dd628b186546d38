/*
 * Starts a mux job and moves its callbacks onto the main thread: the wrapper listener posts each
 * onFailed and onFinished to a Handler on the main Looper, so the caller's listener does not run
 * on the worker threads. With a null listener, results are simply dropped.
 */
package com.syvinix.audiocompose.muxer;

import android.os.Handler;
import android.os.Looper;

public class EkwMp4Muxer {

    public static void startMux(String videoPath, String audioPath, String desFile, final EkwMp4MuxerRunnable.MuxerListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());

        EkwMp4MuxerRunnable.MuxerListener wrapListener = new EkwMp4MuxerRunnable.MuxerListener() {
            @Override
            public void onFailed(final int code) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(code);
                        }
                    });
                }
            }

            @Override
            public void onFinished(final String filePath) {
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(filePath);
                        }
                    });
                }
            }
        };
        // Even the early LOW_OS failure goes through the wrapper and is posted to the main thread.
        EkwMp4MuxerRunnable.startMux(videoPath, audioPath, desFile, wrapListener);
    }


}
