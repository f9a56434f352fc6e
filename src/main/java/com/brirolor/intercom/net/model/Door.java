package com.brirolor.intercom.net.model;

import java.io.Serializable;

/**
 * 门口机（或管理中心）信息：名称和IP
 */
public class Door implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String ip;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String toString() {
		return name + "/" + ip;
	}
}
