/*
 * Routes each HttpResultNew response to a success or failure callback, and shows a toast on
 * business failures and network errors. onNext first passes the result to the base observer, then
 * treats code 0 as success and any other code as failure.
 */
package com.web.old.fly.httpPlus.observer;

import com.syvinix.http.okgoclient.exception.ResultException;
import com.web.old.fly.bean.ErrorEntityNew;
import com.web.old.fly.bean.HttpResultNew;
import com.web.old.fly.httpPlus.interfaces.IProgressBar;
import com.web.old.fly.utils.CToastUtils;

public abstract class RxResultObserver<T> extends RxObserver<HttpResultNew<T>> {

    public RxResultObserver() {
    }


    public RxResultObserver(IProgressBar iProgressBar) {
        super(iProgressBar);
    }


    @Override
    public void onFailed(ErrorEntityNew errorEntityNew) {
        super.onFailed(errorEntityNew);
        CToastUtils.show(errorEntityNew.getErrorMsg());
    }

    @Override
    public void onNetError(ResultException e) {
        super.onNetError(e);
        CToastUtils.show(e.getToast());
    }

    @Override
    public void onNext(HttpResultNew<T> httpResult) {
        super.onNext(httpResult);

        T data = httpResult.getData();
        /**
         * 0代表业务成功
         */
        if (httpResult.getCode() != 0) {
            // A non-zero code whose payload is already an ErrorEntityNew passes that payload on as
            // it is. Otherwise an error is built from the code and message, so code 401 becomes
            // ErrorEntityNew(401, msg).
            if (data instanceof ErrorEntityNew) {
                onFailed((ErrorEntityNew) data);
            } else {
                onFailed(new ErrorEntityNew(httpResult.getCode(), httpResult.getMsg()));
            }
        } else {
            onSuccess(data);
        }
    }

    /**
     * Called only for code 0, with the response's data.
     */
    public abstract void onSuccess(T data);
}
