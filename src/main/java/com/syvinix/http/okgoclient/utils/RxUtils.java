package com.syvinix.http.okgoclient.utils;

import com.syvinix.http.okgoclient.rx.transforme.SchedulerTransformer;

import h2.k_2;
import h2.p_2;
import h2.q_2;

import io.reactivex.annotations.NonNull;
import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;

import l2.g_2;

import r2.a_2;

public class RxUtils {

    public static <T> q_2<T, T> apply() {
        return new q_2<T, T>() {
            @Override
            public p_2<T> apply(k_2<T> upstream) {
                return upstream.compose(SchedulerTransformer.apply());
            }
        };
    }

    public static <T> q_2<T, T> apply(@NonNull final a2.a_2 lifecycle) {
        // A null lifecycle gives the scheduler-only transformer rather than failing later inside
        // compose.
        if (lifecycle == null) return apply();

        return new q_2<T, T>() {
            @Override
            public p_2<T> apply(k_2<T> upstream) {
                // Scheduler switching is applied before the lifecycle binding, so the binding
                // wraps the already-scheduled stream.
                return upstream.compose(SchedulerTransformer.apply())
                        .compose(lifecycle.a());
            }
        };

    }

    /**
     * 全局错误处理：忽略IOException和InterruptedException，
     * NullPointerException、IllegalArgumentException和IllegalStateException交给当前线程的UncaughtExceptionHandler，
     * 其余异常静默处理。
     */
    public static void initErrorHandler() {
        // Installs the global handler that receives errors which have no subscriber left to take
        // them.
        a_2.A(new g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Undeliverable errors are unwrapped, so classification uses the real cause; any
                // type not listed below is dropped silently.
                if (throwable instanceof UndeliverableException) {
                    throwable = throwable.getCause();
                }
                if ((throwable instanceof IOException)) {
                    // fine, irrelevant network problem or API that throws on cancellation
                    return;
                }
                if (throwable instanceof InterruptedException) {
                    // fine, some blocking code was interrupted by a dispose call
                    return;
                }
                // These are sent to the thread's uncaught handler, which normally ends the
                // process.
                if ((throwable instanceof NullPointerException) || (throwable instanceof IllegalArgumentException)) {
                    // that's likely a bug in the application
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), throwable);
                    return;
                }
                if (throwable instanceof IllegalStateException) {
                    // that's a bug in RxJava or in a custom operator
                    Thread.currentThread().getUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), throwable);
                    return;
                }
            }
        });
    }

}
