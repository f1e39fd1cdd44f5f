package com.evtatra.voicechat.model;

/**
 * A server's address: its IPv4 address as a number (IpUtils.long2StringIp gives its text) and
 * its port.
 */
public class SocketBean {
	private final long ip;
	private final int port;

	public SocketBean(long ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	public long getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}
}
