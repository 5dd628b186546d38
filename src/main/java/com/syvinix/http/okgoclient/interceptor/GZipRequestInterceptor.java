/*
 * Request interceptor that wraps a body in a streaming gzip body and sets the encoding header;
 * requests without a body pass through.
 */
package com.syvinix.http.okgoclient.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Sends request bodies gzip-compressed, with Content-Encoding: gzip, unless they already name an
 * encoding.
 */
public class GZipRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        final RequestBody body = original.body();
        // An existing Content-Encoding means the body is already encoded, and compressing again
        // would add a second encoding that the header does not name.
        if (body == null || original.header("Content-Encoding") != null) {
            return chain.proceed(original);
        }
        RequestBody gzipped = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The length is -1 because the compressed size is unknown until written, so OkHttp
                // sends the body chunked.
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing writes the gzip trailer; without it the server gets a truncated stream.
                gzipSink.close();
            }
        };
        return chain.proceed(original.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(original.method(), gzipped)
                .build());
    }
}
