package com.syvinix.http.okgoclient.rx.observer;

import com.syvinix.http.okgoclient.exception.ErrorEntityException;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.rx.entity.ErrorEntity;

import h2.r_2;

import io.reactivex.disposables.b_2;
import io.reactivex.internal.util.e_2;

/**
 * Routes errors by type: ResultException to onNetError, ErrorEntityException to onFailed, anything
 * else to onCodeError.
 */
public abstract class RxObserver<T> implements r_2<T> {

    private b_2 disposable;

    public void onStart() {
    }

    public void onComplete() {
    }

    @Override
    public final void onSubscribe(b_2 d) {
        // Sets the disposable only once; a second subscription is rejected and onStart is not
        // called again.
        if (e_2.e(disposable, d, getClass())) {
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

    /**
     * onComplete runs after every error branch too, so subclasses can put shared cleanup there.
     */
    public void onError(Throwable e) {
        if (e instanceof ResultException) {
            onNetError((ResultException) e);
        } else if (e instanceof ErrorEntityException) {
            ErrorEntity errorEntity = ((ErrorEntityException) e).getErrorEntity();
            onFailed(errorEntity);
        } else {
            onCodeError(e);
        }
        onComplete();
    }

    /**
     * Does nothing before subscription or after disposal.
     */
    public final void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
