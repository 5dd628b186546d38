// Stand-in for OkGo's Result (not served): a response or the error that took its place.
package com.lzy.okgo.model;

public class Result<T> {
    private final Response<T> response;
    private final Throwable error;

    private Result(Response<T> response, Throwable error) {
        this.response = response;
        this.error = error;
    }

    public static <T> Result<T> success(Response<T> response) {
        return new Result<>(response, null);
    }

    public static <T> Result<T> error(Throwable error) {
        return new Result<>(null, error);
    }

    public boolean isError() {
        return error != null;
    }

    public Throwable error() {
        return error;
    }

    public Response<T> response() {
        return response;
    }
}
