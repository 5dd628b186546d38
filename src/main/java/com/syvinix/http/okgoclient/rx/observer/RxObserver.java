/*
 * Base observer that sorts errors into three callbacks: ResultException to onNetError,
 * ErrorEntityException to onFailed with its entity, and anything else to onCodeError. onStart runs
 * on subscription, onComplete runs after both success and error, and cancel disposes the stored
 * subscription.
 */
package com.syvinix.http.okgoclient.rx.observer;

import com.syvinix.http.okgoclient.exception.ErrorEntityException;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.rx.entity.ErrorEntity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class RxObserver<T> implements Observer<T> {

    private Disposable disposable;

    public void onStart() {
    }

    public void onComplete() {
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // A disposable is accepted only while none is held, so onStart runs at most once; RxJava's
        // helper rejects a second subscription.
        if (EndConsumerHelper.validate(disposable, d, getClass())) {
            disposable = d;
            onStart();
        }
    }

    public void onNext(T t) {
    }

    public void onNetError(ResultException error) {
    }

    public void onCodeError(Throwable e) {
        e.printStackTrace();
    }

    public void onFailed(ErrorEntity entity) {

    }

    public void onError(Throwable e) {
        if (e instanceof ResultException) {
            onNetError((ResultException) e);
        } else if (e instanceof ErrorEntityException) {
            ErrorEntity errorEntity = ((ErrorEntityException) e).getErrorEntity();
            onFailed(errorEntity);
        } else {
            onCodeError(e);
        }
        // Calling it here lets subclasses use onComplete as cleanup on both paths.
        onComplete();
    }

    public final void cancel() {
        // Does nothing before onSubscribe or once already disposed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
