/*
 * Single-method callback that hands back a result string.
 */
package com.syvinix.webplugins.utils;

public interface EkwCallBack {
    void callBack(String result);
}
