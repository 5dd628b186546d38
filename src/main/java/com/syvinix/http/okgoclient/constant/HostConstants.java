package com.syvinix.http.okgoclient.constant;

/**
 * @description host list.
 */
public class HostConstants {

    /**
     * host whose IPv4 addresses are tried first.
     */
    public static final String HOST_EFLY = "service.example";
    /**
     * address of the public DNS server.
     */
    public static final String DNS_POD = "119.29.29.29";
}
