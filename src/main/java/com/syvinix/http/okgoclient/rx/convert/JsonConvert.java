/*
 * Converts an OkHttp response into T, taking the target type from the Type constructor argument,
 * else the Class argument, else the type argument of an anonymous subclass. convertResponse picks
 * the type and dispatches to parseClass, parseParameterizedType or parseType. String and org.json
 * targets read the body as text, while every other target is streamed through a Gson JsonReader
 * into CommonJsonBuilder. Each parse failure is wrapped in a ResultException with code 3000.
 */
package com.syvinix.http.okgoclient.rx.convert;

import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.convert.Converter;
import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.rx.entity.ErrorEntity;
import com.syvinix.http.okgoclient.rx.entity.HttpResult;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonConvert<T> implements Converter<T> {

    private Type type;
    private Class<T> clazz;

    public JsonConvert() {
    }

    public JsonConvert(Type type) {
        this.type = type;
    }

    public JsonConvert(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // A Class given to the constructor is used directly and is not stored in type. With
        // neither argument, T is read from the generic superclass, which only succeeds for a
        // subclass that fixes T, and is then cached in type for later calls.
        if (type == null) {
            if (clazz == null) {
                Type genType = getClass().getGenericSuperclass();
                type = ((ParameterizedType) genType).getActualTypeArguments()[0];
            } else {
                return parseClass(response, clazz);
            }
        }
        // Example: HttpResult<User> is a ParameterizedType and User is a Class, while a generic
        // array type such as List<String>[] falls through to parseType.
        if (type instanceof ParameterizedType) {
            return parseParameterizedType(response, (ParameterizedType) type);
        } else if (type instanceof Class) {
            return parseClass(response, (Class<?>) type);
        } else {
            return parseType(response, type);
        }
    }

    private T parseClass(Response response, Class<?> rawType) throws Exception {
        if (rawType == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        // Only the last branch consumes this reader. The first three read the body with string(),
        // which also closes it, so they do not call response.close().
        JsonReader jsonReader = new JsonReader(body.charStream());
        if (rawType == String.class) {
            //noinspection unchecked
            try {
            return (T) body.string();
            } catch (Throwable e) {
                throw createResultException(response, e);
            }
        } else if (rawType == JSONObject.class) {
            //noinspection unchecked
            try {
                return (T) new JSONObject(body.string());
            } catch (Throwable e) {
                throw createResultException(response, e);
            }
        } else if (rawType == JSONArray.class) {
            //noinspection unchecked
            try {
                return (T) new JSONArray(body.string());
            } catch (Throwable e) {
                throw createResultException(response, e);
            }
        } else {
            try {
                Object t = CommonJsonBuilder.fromJson(jsonReader, rawType);
                response.close();
                return (T) t;
            } catch (Throwable e) {
                throw createResultException(response, e);
            }
        }
    }

    private T parseParameterizedType(Response response, ParameterizedType type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        Type rawType = type.getRawType();
        // Only the first type argument is checked; for HttpResult<User> it is User, so the general
        // branch below is taken.
        Type typeArgument = type.getActualTypeArguments()[0];
        if (rawType == HttpResult.class) {
            if (typeArgument == ErrorEntity.class) {
                try {
                    // For HttpResult<ErrorEntity> the target type is rebuilt from a TypeToken,
                    // while the other two branches pass the given type unchanged; all three parse
                    // through CommonJsonBuilder the same way.
                    T result = CommonJsonBuilder.fromJson(jsonReader, new TypeToken<HttpResult<ErrorEntity>>() {
                    }.getType());
                    response.close();
                    return result;
                } catch (Throwable e) {
                    throw createResultException(response, e);
                }
            } else {
                try {
                    T t = CommonJsonBuilder.fromJson(jsonReader, type);
                    response.close();
                    return t;
                } catch (Throwable e) {
                    throw createResultException(response, e);
                }
            }
        } else {
            try {
                T t = CommonJsonBuilder.fromJson(jsonReader, type);
                response.close();
                return t;
            } catch (Throwable e) {
                throw createResultException(response, e);
            }
        }
    }

    /**
     * Handles types that are neither a Class nor a ParameterizedType by streaming the body
     * straight into CommonJsonBuilder.
     */
    private T parseType(Response response, Type type) throws Exception {
        if (type == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        try {
            T abs = CommonJsonBuilder.fromJson(jsonReader, type);
            response.close();
            return abs;
        } catch (Throwable e) {
            throw createResultException(response, e);
        }
    }

    private ResultException createResultException(Response response, Throwable e) {
        return ResultException.createResultException(3000,
                "\u9047\u5230\u4e86\u4e00\u4e9b\u5c0f\u95ee\u9898\uff0c\u8bf7\u8054\u7cfb\u5ba2\u670d\u5904\u7406",
                response.request(), response, e);
    }

}
