/*
 * Converts an OkHttp response to T by reading the body as text, passing it through
 * EkwCommonJsonParser and handing the result to CommonJsonBuilder with T's reflected type.
 * ErrorEntityException passes through unchanged, and every other parse failure becomes a
 * ResultException.
 */
package com.syvinix.http.okgoclient.rx.convert;

import android.text.TextUtils;

import com.lzy.okgo.convert.Converter;
import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.http.okgoclient.exception.ErrorEntityException;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.utils.EkwCommonJsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class EflyConvert<T> implements Converter<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        ResponseBody responseBody = response.body();
        if (responseBody == null) return null;

        String rawResult = responseBody.string();
        if (TextUtils.isEmpty(rawResult)) return null;

        // T is read from the generic superclass, so this only works on a subclass that fixes T,
        // such as new EflyConvert<Foo>() {}. A failing cast here happens outside the try and is
        // not wrapped.
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        try {
            return CommonJsonBuilder.<T>fromJson(EkwCommonJsonParser.parse(rawResult), type);
        } catch (ErrorEntityException e) {
            //直接抛出，用于框架判断, 缺省自定义异常，按照服务器接口错误处理
            throw e;
        } catch (Throwable e) {
            //自定义解析错误异常
            throw createResultException(response, e);
        }
    }

    /**
     * Uses code 3000 with a fixed message and keeps the request, response and cause on the
     * exception.
     */
    private ResultException createResultException(Response response, Throwable e) {
        return ResultException.createResultException(3000,
                "\u9047\u5230\u4e86\u4e00\u4e9b\u5c0f\u95ee\u9898\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u5904\u7406",
                response.request(), response, e);
    }
}
