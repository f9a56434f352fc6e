package com.brirolor.intercom.net.model;

import java.net.InetAddress;

/**
 * 收到的一个UDP数据报
 */
public class ReceivedData {
	private final InetAddress address;
	private final int port;
	private final byte[] data;

	public ReceivedData(InetAddress address, int port, byte[] data) {
		this.address = address;
		this.port = port;
		this.data = data;
	}

	public InetAddress getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}

	public byte[] getData() {
		return data;
	}
}
