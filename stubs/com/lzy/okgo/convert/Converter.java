// Stand-in for OkGo's Converter (not served): turns a raw OkHttp response into the request's result.
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
