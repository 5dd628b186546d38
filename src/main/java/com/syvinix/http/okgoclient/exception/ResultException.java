/*
 * Turns an OkGo request failure into an IOException that carries a toast code and message, the
 * HTTP status and message, the request URL and whether the server saw the request. The
 * Response-based factory picks codes from the failure type and network state and delegates to the
 * five-argument factory, which fills the fields. getToast, getCode and getJsCode derive display
 * text and codes from them.
 */
package com.syvinix.http.okgoclient.exception;

import android.text.TextUtils;

import com.lzy.okgo.model.Response;
import com.syvinix.http.okgoclient.constant.JSCode;
import com.syvinix.http.okgoclient.constant.NetworkCode;
import com.syvinix.http.okgoclient.network.NetworkReceiver;
import com.syvinix.http.okgoclient.utils.HostUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

/**
 * ClassName:ResultException
 *
 * @description 自定义异常
 */
public class ResultException extends IOException {

    /**
     * The factory sets this only when a response is present; with no response it stays false.
     */
    public boolean serverReceiveRequest = false;

    private int toastCode = NetworkCode.TOAST_CODE_DEFAULT;
    private String toastMessage = NetworkCode.TOAST_MESSAGE_DEFAULT;

    private String requestUrl;

    /**
     * Stays 0 when there is no response, which getCode uses to fall back to toastCode.
     */
    private int httpCode = NetworkCode.HTTP_CODE_DEFAULT;
    private String httpMessage = NetworkCode.HTTP_MESSAGE_DEFAULT;

    public ResultException() {
        super();
    }

    public ResultException(String message) {
        super(message);
    }

    public ResultException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResultException(Throwable cause) {
        super(cause);
    }

    /**
     * A failure that is already a ResultException is returned unchanged; otherwise the request is
     * taken from the raw response, or from the raw call when there is no response.
     */
    public static ResultException createResultException(Response response) {
        Throwable failure = response.getException();
        if (failure instanceof ResultException) {
            return (ResultException) failure;
        } else {
            okhttp3.Response mResponse = response.getRawResponse();
            Request request = mResponse != null ? mResponse.request() : null;
            if (request == null) {
                Call call = response.getRawCall();
                request = call != null ? call.request() : null;
            }
            ResultException resultException = null;
            // Only an HTTP/2 stream reset gets its own code: with the network up the code is 4000
            // plus the reset's httpCode, so 8 gives 4008, and with it down the code is -1.
            if (failure instanceof StreamResetException) {
                StreamResetException streamResetException = (StreamResetException) failure;
                ErrorCode errorCode = streamResetException.errorCode;
                if (NetworkReceiver.getInstance().isAvailable()) {
                    resultException = createResultException(
                            NetworkCode.TOAST_CODE_HTTP2_ERROR + errorCode.httpCode,
                            NetworkCode.TOAST_MESSAGE_HTTP2_ERROR,
                            request,
                            mResponse,
                            failure);
                } else {
                    resultException = createResultException(
                            NetworkCode.TOAST_CODE_NO_NET,
                            NetworkCode.TOAST_MESSAGE_NO_NET,
                            request,
                            mResponse,
                            failure);
                }
            }
            // Every other failure, including a null one, gets the default code 0 and the default
            // message.
            if (resultException == null) {
                resultException = createResultException(
                        NetworkCode.TOAST_CODE_DEFAULT,
                        NetworkCode.TOAST_MESSAGE_DEFAULT,
                        request,
                        mResponse,
                        failure);
            }
            return resultException;
        }
    }

    /**
     * This also returns a ResultException failure as it is, ignoring the given codes; a null
     * failure gives an exception with no message or cause.
     */
    public static ResultException createResultException(int toastCode, String toastMessage, Request request, okhttp3.Response response, Throwable failure) {
        if (failure instanceof ResultException) {
            return (ResultException) failure;
        }
        ResultException resultException = null;
        if (failure == null) {
            resultException = new ResultException();
        } else {
            resultException = new ResultException(failure.getMessage(), failure);
        }
        resultException.setToastCode(toastCode);
        resultException.setToastMessage(toastMessage);
        String url = null;
        if (request != null) {
            HttpUrl httpUrl = request.url();
            // url keeps only the host for the check below, while requestUrl stores the full URL;
            // with no request, url stays null.
            url = httpUrl.host();
            resultException.setRequestUrl(httpUrl.toString());
        }
        if (response != null) {
            resultException.setHttpCode(response.code());
            resultException.setHttpMessage(response.message());
            // the server answered if the CORS header names the requested host
            resultException.setServerReceiveRequest(HostUtils.equalsHost(url, response.header("Access-Control-Allow-Origin")));
        }
        return resultException;
    }

    /**
     * Falls back to getToast when there is no underlying message, as when the failure was null or
     * carried no message.
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (TextUtils.isEmpty(message)) {
            return getToast();
        }
        return message;
    }

    public String getToast() {
        // Appends the codes to the message: toastCode 4008, httpCode 0 and no server receipt give
        // "msg(4008-0-0)".
        return toastMessage + "(" + toastCode + "-" + httpCode + "-" + (serverReceiveRequest ? 1 : 0) + ")";
    }

    public int getCode() {
        // Prefers the HTTP status when there was a response: a 502 reply returns 502, while a
        // stream reset with no response returns its toastCode.
        if (httpCode != NetworkCode.HTTP_CODE_DEFAULT) {
            return httpCode;
        }
        return toastCode;
    }

    public String getToastMessage() {
        return toastMessage;
    }

    public void setToastMessage(String toastMessage) {
        this.toastMessage = toastMessage;
    }

    public int getToastCode() {
        return toastCode;
    }

    public void setToastCode(int toastCode) {
        this.toastCode = toastCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public String getHttpMessage() {
        return httpMessage;
    }

    public void setHttpMessage(String httpMessage) {
        this.httpMessage = httpMessage;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public boolean isServerReceiveRequest() {
        return serverReceiveRequest;
    }

    public void setServerReceiveRequest(boolean serverReceiveRequest) {
        this.serverReceiveRequest = serverReceiveRequest;
    }

    /**
     * Starts as the server category; getJsCode overwrites it and keeps the result.
     */
    private int jsCode = JSCode.ERROR_CODE_SERVER;

    /**
     * Checks run in order and later matches win, so an HTTP status from 400 to 600 inclusive gives
     * -3 even when toastCode is -1; with no match the stored value is returned.
     */
    public int getJsCode() {
        if (toastCode == NetworkCode.TOAST_CODE_NO_NET) {
            jsCode = JSCode.ERROR_CODE_NO_NET;
        }
        if (toastCode == NetworkCode.TOAST_CODE_REQUEST_BLOCKED) {
            jsCode = JSCode.ERROR_CODE_ROUTE;
        }
        if (httpCode >= 400 && httpCode <= 600) {
            jsCode = JSCode.ERROR_CODE_SERVER;
        }
        return jsCode;
    }

    @Override
    public String toString() {
        // Calls getJsCode, which may update jsCode as a side effect.
        return super.toString() +
                "\n" +
                "requestUrl->" + requestUrl +
                "  httpCode:" + httpCode +
                "  httpMessage:" + httpMessage +
                "\n" +
                "toastCode:" + toastCode +
                "  toastMessage:" + toastMessage +
                "  serverReceiveRequest:" + serverReceiveRequest +
                "  jsCode:" + getJsCode();
    }
}
