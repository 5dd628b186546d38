/*
 * Wraps a Completable, Flowable, Maybe, Observable or Single so that its first error triggers one
 * more subscription to the same upstream instead of reaching the downstream. The resumed source is
 * the raw upstream, so an error from that second run is passed downstream unchanged. Only the
 * Observable overload implements the declared ObservableTransformer interface and is used by
 * Observable.compose; the other overloads must be called directly.
 */
package com.syvinix.http.okgoclient.rx.transforme;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

/**
 * 异常变换
 *
 * @param <T> 返回Http结果对应的实体数据类型
 */
public class ExceptionTransformer<T> implements ObservableTransformer<T, T> {

    /**
     * Static factory whose T is inferred at the call site, for example
     * observable.compose(ExceptionTransformer.<User>apply()).
     */
    public static <T> ExceptionTransformer<T> apply() {
        return new ExceptionTransformer<>();
    }

    public CompletableSource apply(Completable upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, CompletableSource>() {
            @Override
            public CompletableSource apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public Publisher<T> apply(Flowable<T> upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, Publisher<? extends T>>() {
            @Override
            public Publisher<? extends T> apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }

    public MaybeSource<T> apply(Maybe<T> upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, MaybeSource<? extends T>>() {
            @Override
            public MaybeSource<? extends T> apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }


    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, ObservableSource<? extends T>>() {
            @Override
            public ObservableSource<? extends T> apply(Throwable throwable) throws Exception {
                // Returning upstream starts the source over. For a cold source the work runs again
                // from the start, and items sent before the error are sent again.
                return upstream;
            }
        });
    }

    public SingleSource<T> apply(Single<T> upstream) {
        return upstream.onErrorResumeNext(new Function<Throwable, SingleSource<? extends T>>() {
            @Override
            public SingleSource<? extends T> apply(Throwable throwable) throws Exception {
                return upstream;
            }
        });
    }
}
