// Stand-in for OkRx2's ObservableResult (not served): each outcome, success or failure, as one Result item.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.model.Result;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;

public class ObservableResult<T> implements CallAdapter<T, Observable<Result<T>>> {
    @Override
    public Observable<Result<T>> adapt(Request<T, ? extends Request> request) {
        return Observable.create(emitter -> {
            emitter.setCancellable(request::cancel);
            Response<T> response = request.executeSync();
            emitter.onNext(response.isSuccessful() ? Result.success(response) : Result.<T>error(response.getException()));
            emitter.onComplete();
        });
    }
}
