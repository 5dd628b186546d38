// Stand-in for OkGo's CallAdapter (not served): turns a request into another form, such as an Observable.
package com.lzy.okgo.adapter;

import com.lzy.okgo.request.base.Request;

public interface CallAdapter<T, R> {
    R adapt(Request<T, ? extends Request> request);
}
