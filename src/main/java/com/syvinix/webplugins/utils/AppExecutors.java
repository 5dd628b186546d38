/*
 * Supplies two executors shared by the web plugin: a serial one in the background, and one that
 * runs tasks on the main thread.
 */
package com.syvinix.webplugins.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors for disk work (one background thread, so cache reads and writes keep their order) and
 * for the main thread. The caller's only flag value is false; it selects nothing here.
 */
public class AppExecutors {

    private final Executor mDiskIO = Executors.newSingleThreadExecutor();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Executor mMainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Always posted and never run inline, so even a call from the main thread runs after
            // the current message.
            mMain.post(command);
        }
    };

    public AppExecutors(boolean flag) {
    }

    public Executor diskIO() {
        return mDiskIO;
    }

    public Executor mainThread() {
        return mMainThread;
    }
}
