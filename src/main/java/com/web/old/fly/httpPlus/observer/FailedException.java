/*
 * Carries an ErrorEntityNew through the error channel so RxObserver.onError can hand its code and
 * message to onFailed.
 */
package com.web.old.fly.httpPlus.observer;

import com.web.old.fly.bean.ErrorEntityNew;

public class FailedException extends Exception {

    private ErrorEntityNew mErrorEntity;

    public FailedException(ErrorEntityNew errorEntity) {
        this.mErrorEntity = errorEntity;
    }

    public ErrorEntityNew getErrorEntity() {
        return mErrorEntity;
    }
}
