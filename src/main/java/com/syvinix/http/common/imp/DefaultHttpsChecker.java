/*
 * Picks whether a request should use the HTTPS client: a set skip flag always wins and yields
 * false, otherwise the URL's own HTTPS status is returned.
 */
package com.syvinix.http.common.imp;

import com.syvinix.http.common.interfaces.HttpsChecker;

/**
 * <p>描述：默认实现</p>
 */
public class DefaultHttpsChecker implements HttpsChecker {
    private DefaultHttpsChecker() {
    }

    public static HttpsChecker getInstance() {
        return new DefaultHttpsChecker();
    }

    @Override
    public boolean isHttps(boolean isHttpsUrl, boolean skipHttps, String url) {
        return skipHttps ? false : isHttpsUrl;
    }
}
