/*
 * Supplies reusable RxJava ObservableTransformers that apply SchedulerTransformer and can also
 * bind a stream to a LifecycleProvider. It also installs a process-wide RxJavaPlugins error
 * handler that sorts errors no subscriber could receive by type.
 */
package com.syvinix.http.okgoclient.utils;

import com.syvinix.http.okgoclient.rx.transforme.SchedulerTransformer;

import com.trello.rxlifecycle2.LifecycleProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.annotations.NonNull;
import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class RxUtils {

    /**
     * Each call builds a new transformer that applies only the shared scheduler setup.
     */
    public static <T> ObservableTransformer<T, T> apply() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.compose(SchedulerTransformer.apply());
            }
        };
    }

    public static <T> ObservableTransformer<T, T> apply(@NonNull final LifecycleProvider lifecycle) {
        if (lifecycle == null) return apply();

        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Schedulers are applied first, then bindToLifecycle, so the stream is cut off
                // when the provider's lifecycle reaches its matching end event.
                return upstream.compose(SchedulerTransformer.apply())
                        .compose(lifecycle.bindToLifecycle());
            }
        };

    }

    /**
     * 全局错误处理：忽略IOException和InterruptedException，
     * NullPointerException、IllegalArgumentException和IllegalStateException交给当前线程的UncaughtExceptionHandler，
     * 其余异常静默处理。
     */
    public static void initErrorHandler() {
        // setErrorHandler replaces any handler set earlier, so the last call wins.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                if (throwable instanceof UndeliverableException) {
                    // UndeliverableException only wraps the real error, so the cause is what gets
                    // classified; a null cause matches no branch and is dropped.
                    throwable = throwable.getCause();
                }
                // Covers every IOException subclass, for example socket timeouts.
                if ((throwable instanceof IOException)) {
                    // fine, irrelevant network problem or API that throws on cancellation
                    return;
                }
                if (throwable instanceof InterruptedException) {
                    // fine, some blocking code was interrupted by a dispose call
                    return;
                }
                // Instead of being swallowed, these go to the current thread's uncaught-exception
                // handler (its ThreadGroup when none is set).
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
