package com.evtatra.voicechat.util;

public class IpUtils {
	/** The dotted text of an IPv4 address held as a number, its first part in the highest byte. */
	public static String long2StringIp(long ip) {
		return (ip >>> 24 & 0xFF) + "." + (ip >>> 16 & 0xFF) + "." + (ip >>> 8 & 0xFF) + "." + (ip & 0xFF);
	}
}
