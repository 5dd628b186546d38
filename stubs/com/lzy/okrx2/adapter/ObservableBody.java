// Stand-in for OkRx2's ObservableBody (not served): the converted body as an RxJava 2 Observable; failures as onError.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;

public class ObservableBody<T> implements CallAdapter<T, Observable<T>> {
    @Override
    public Observable<T> adapt(Request<T, ? extends Request> request) {
        return Observable.create(emitter -> {
            emitter.setCancellable(request::cancel);
            Response<T> response = request.executeSync();
            if (!response.isSuccessful()) {
                emitter.tryOnError(response.getException());
                return;
            }
            if (response.body() != null) {
                emitter.onNext(response.body());
            }
            emitter.onComplete();
        });
    }
}
