/*
 * Checks whether a string, once its outer spaces are stripped, is a dotted IPv4 address of four 1
 * to 3 digit parts, each below 255.
 */
package com.xs.utils;

public class IpUtils {
	public static boolean isIp(String ipAddress) {
		String ip = removeSpace(ipAddress);
		String ipRegex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
		boolean isIP = ip.matches(ipRegex);

		if (isIP) {
			// numberIPArr 为ip段
			String[] numberIPArr = ip.split("\\.");
			int one = Integer.parseInt(numberIPArr[0]);
			int two = Integer.parseInt(numberIPArr[1]);
			int three = Integer.parseInt(numberIPArr[2]);
			int four = Integer.parseInt(numberIPArr[3]);
			if (one < 255 && two < 255 && three < 255 && four < 255) {
				isIP = true;
			} else {
				isIP = false;
			}
		} else {
			isIP = false;
		}
		return isIP;
	}

	private static String removeSpace(String IP) {
		while (IP.startsWith(" ")) {
			IP = IP.substring(1, IP.length()).trim();
		}

		while (IP.endsWith(" ")) {
			IP = IP.substring(0, IP.length() - 1).trim();
		}

		return IP;
	}

}
