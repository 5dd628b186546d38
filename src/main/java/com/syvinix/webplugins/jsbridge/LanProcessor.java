/*
 * Receives a LAN address and resource parameters used to rewrite requests.
 */
package com.syvinix.webplugins.jsbridge;

import java.util.Map;

public interface LanProcessor {
    void setLanInfo(String lan, Map<String, String> resParams);
}
