/*
 * Base RxJava observer that ties an optional progress bar to a request's lifecycle and sorts
 * errors into typed callbacks. onSubscribe stores the Disposable and calls onStart, which shows
 * the bar. onNext, onComplete and onError all dismiss it. cancel disposes the subscription and
 * dismisses the bar for callers that abandon the request.
 */
package com.web.old.fly.httpPlus.observer;

import com.syvinix.http.okgoclient.exception.ResultException;
import com.web.old.fly.bean.ErrorEntityNew;
import com.web.old.fly.httpPlus.interfaces.IProgressBar;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.util.EndConsumerHelper;

public abstract class RxObserver<T> implements Observer<T> {

    public IProgressBar mIProgressBar;

    private Disposable disposable;

    public RxObserver() {
    }

    public RxObserver(IProgressBar iProgressBar) {
        this.mIProgressBar = iProgressBar;
    }

    public final void cancel() {
        if (disposable != null && (!disposable.isDisposed())) {
            disposable.dispose();
        }
        if (mIProgressBar != null) {
            mIProgressBar.dismiss();
        }

    }

    public void onFailed(ErrorEntityNew errorEntityNew) {

    }

    public void onNetError(ResultException e) {

    }

    /**
     * 其他异常
     */
    public void onCodeError(Throwable e) {
        e.printStackTrace();
    }


    @Override
    public void onComplete() {
        if (mIProgressBar != null) {
            mIProgressBar.dismiss();
        }

    }

    @Override
    public void onError(Throwable e) {

        // ResultException goes to onNetError, FailedException to onFailed with its entity, and
        // anything else to onCodeError. onComplete then runs so the bar is dismissed on failure
        // too, which means an overridden onComplete also runs after errors.
        if (e instanceof ResultException) {
            onNetError((ResultException) e);
        } else if (e instanceof FailedException) {
            onFailed(((FailedException) e).getErrorEntity());
        } else {
            onCodeError(e);
        }
        onComplete();
    }

    @Override
    public void onNext(T t) {
        if (mIProgressBar != null) {
            mIProgressBar.dismiss();
        }
    }


    public void onStart() {
        //显示进度条
        if (mIProgressBar != null) {
            mIProgressBar.show();
        }
    }

    @Override
    public final void onSubscribe(Disposable d) {
        // validate rejects a second Disposable when one is already stored, disposing the newcomer,
        // so onStart runs only for the first subscription.
        if (EndConsumerHelper.validate(this.disposable, d, getClass())) {
            this.disposable = d;
            onStart();
        }
    }
}
