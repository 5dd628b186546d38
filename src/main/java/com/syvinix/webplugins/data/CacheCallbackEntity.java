/*
 * Result object with public fields, so a serializer writes them as status and msg.
 */
package com.syvinix.webplugins.data;

/**
 * Answer to the page for a cache write or removal: status 1 on success, 0 on failure, and a message.
 */
public class CacheCallbackEntity {
    public int status;
    public String msg;

    public CacheCallbackEntity(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }
}
