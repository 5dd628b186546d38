/*
 * Decides whether two host strings refer to the same host after dropping any ":port". Two IPv4
 * addresses must match octet by octet. Two non-IPv4 names match when their last two dot-separated
 * labels match, and a mix of the two kinds is never equal. main prints sample comparisons.
 */
package com.syvinix.http.okgoclient.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostUtils {


    /**
     * 比较相等
     */
    public static boolean equalsHost(String host1, String host2) {
        if (host1 != null && host2 != null) {
            host1 = removeIpAddressPoint(host1);
            host2 = removeIpAddressPoint(host2);
            if (isIpV4Address(host1) && isIpV4Address(host2)) {

                // Octets are compared as strings, not as numbers.
                String[] arr1 = host1.split("\\.");
                String[] arr2 = host2.split("\\.");
                if (arr1.length != arr2.length) {
                    return false;
                }
                for (int i = 0, len = arr1.length; i < len; i++) {
                    if (!arr1[i].equals(arr2[i])) {
                        return false;
                    }
                }

                return true;

            } else if (!isIpV4Address(host1) && !isIpV4Address(host2)) {
                // Only the last two labels count: "xxx.xxx.com" and "*.xxx.com" both end in "xxx",
                // "com", so they match.
                String[] arr1 = host1.split("\\.");
                String[] arr2 = host2.split("\\.");
                try {
                    // A single-label name makes index length-2 negative; the resulting exception
                    // is caught and the result is false.
                    if (arr1[arr1.length - 1].equals(arr2[arr2.length - 1])
                            && arr1[arr1.length - 2].equals(arr2[arr2.length - 2])) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 验证是否为IpV4地址
     */
    public static boolean isIpV4Address(String host) {
        if (host.length() < 7 || host.length() > 15 || "".equals(host)) {
            return false;
        }
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(host);
        // find() accepts the pattern anywhere in the string, not only the whole string. The first
        // octet must be 1 to 255 and the rest 0 to 255.
        boolean ipAddress = mat.find();

        return ipAddress;
    }

    /**
     * Expected output, in order: true, true, false (IP against name), false, false (null
     * argument).
     */
    public static void main(String[] args) {
        System.out.println(equalsHost("xxx.xxx.com", "*.xxx.com"));
        System.out.println(equalsHost("203.0.113.37", "203.0.113.37"));
        System.out.println(equalsHost("203.0.113.237", "*.xxx.com"));
        System.out.println(equalsHost("xxx.xxx.com", "172.17.5.37"));
        System.out.println(equalsHost(null, "203.0.113.37"));
    }

    /**
     * 去掉ip地址的端口
     */
    public static String removeIpAddressPoint(String host) {
        String ipAddress = host;
        if (host.contains(":")) {
            // Keeps only the text before the first ':'.
            ipAddress = host.split(":")[0];
        }
        return ipAddress;
    }

}
