/*
 * OkHttp interceptor that lets successful responses through and turns every failure into a thrown
 * ResultException carrying a toast code and message. SSL failures are sorted by walking their
 * cause chain. For a non-2xx response it peeks at a plaintext body, reading it first as the
 * server's JSON error envelope and then as HTML. The response is closed before the exception is
 * thrown.
 */
package com.syvinix.http.okgoclient.interceptor;

import android.text.TextUtils;

import com.syvinix.http.okgoclient.constant.NetworkCode;
import com.syvinix.http.okgoclient.exception.ErrorEntityException;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.rx.entity.ErrorEntity;
import com.syvinix.http.okgoclient.utils.EkwCommonJsonParser;
import com.syvinix.http.okgoclient.utils.HtmlUtils;

import java.io.IOException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import javax.net.ssl.SSLException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

/**
 * Turns certificate failures and error statuses into ResultException. Certificate failures get
 * the 1100 range (1101 and 1102 when the device clock is outside the certificate's validity). An
 * error status gets the server-error toast code, unless its body is a {status:1, data:{...}}
 * error, whose code and message are used; an HTML error page may carry the message in its
 * ek-error meta tag.
 */
public class ErrorInterceptor implements Interceptor {
    /**
     * Peeking more than this would buffer large error pages in memory; longer bodies are read cut
     * short at this size.
     */
    private static final long MAX_ERROR_BODY = 64 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        try {
            // Only SSLException is converted; other IOExceptions, such as timeouts, reach the
            // caller unchanged.
            response = chain.proceed(request);
        } catch (SSLException e) {
            throw certificateException(request, e);
        }
        if (response.isSuccessful()) {
            return response;
        }
        int toastCode = NetworkCode.TOAST_CODE_SERVER_ERROR;
        String toastMessage = NetworkCode.TOAST_MESSAGE_SERVER_ERROR;
        ResponseBody body = response.body();
        if (body != null && HtmlUtils.isPlaintext(body.contentType())) {
            // peekBody reads a copy of at most the cap and leaves the original body unread.
            String text = response.peekBody(MAX_ERROR_BODY).string();
            try {
                // If parse succeeds, the defaults stay; only an error entity or text that is not
                // JSON changes them.
                EkwCommonJsonParser.parse(text);
            } catch (ErrorEntityException e) {
                ErrorEntity entity = e.getErrorEntity();
                // Status 0 is not an error code, so the server-error code stays.
                if (entity.getStatus() != 0) {
                    toastCode = entity.getStatus();
                }
                if (!TextUtils.isEmpty(entity.getErrorMsg())) {
                    toastMessage = entity.getErrorMsg();
                }
            } catch (JSONException e) {
                String meta = HtmlUtils.getHtmlMeta(text);
                if (!TextUtils.isEmpty(meta)) {
                    toastMessage = meta;
                }
            }
        }
        // Closed to free the connection, since the caller gets an exception instead of the
        // response.
        response.close();
        throw ResultException.createResultException(toastCode, toastMessage, request, response, null);
    }

    private static ResultException certificateException(Request request, SSLException e) {
        int code = NetworkCode.TOAST_CODE_CERT_ERROR;
        String message = NetworkCode.TOAST_MESSAGE_CERT_ERROR;
        // Walks the whole chain, and later matches overwrite earlier ones. Example: an
        // SSLException caused by a CertificateException, itself caused by a
        // CertificateExpiredException, gives the after-expiry code; a chain with neither keeps the
        // generic certificate code.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof CertificateNotYetValidException) {
                code = NetworkCode.TOAST_CODE_DEVICE_TIME_BEFORE_CERT_EXPIRY;
                message = NetworkCode.TOAST_MESSAGE_DEVICE_TIME_BEFORE_CERT_EXPIRY;
            } else if (cause instanceof CertificateExpiredException) {
                code = NetworkCode.TOAST_CODE_DEVICE_TIME_AFTER_CERT_EXPIRY;
                message = NetworkCode.TOAST_MESSAGE_DEVICE_TIME_AFTER_CERT_EXPIRY;
            }
        }
        return ResultException.createResultException(code, message, request, null, e);
    }
}
