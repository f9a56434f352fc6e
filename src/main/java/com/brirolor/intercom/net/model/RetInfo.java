package com.brirolor.intercom.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备列表中的一项：类型、用户ID、命令端口、数据端口、IP、名称
 */
public class RetInfo implements Parcelable {
	private int type;
	private int userId;
	private int comPort;
	private int dataPort;
	private String ip;
	private String name;

	public RetInfo() {
	}

	private RetInfo(Parcel in) {
		type = in.readInt();
		userId = in.readInt();
		comPort = in.readInt();
		dataPort = in.readInt();
		ip = in.readString();
		name = in.readString();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getComPort() {
		return comPort;
	}

	public void setComPort(int comPort) {
		this.comPort = comPort;
	}

	public void setDataPort(int dataPort) {
		this.dataPort = dataPort;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(userId);
		dest.writeInt(comPort);
		dest.writeInt(dataPort);
		dest.writeString(ip);
		dest.writeString(name);
	}

	public static final Creator<RetInfo> CREATOR = new Creator<RetInfo>() {
		@Override
		public RetInfo createFromParcel(Parcel in) {
			return new RetInfo(in);
		}

		@Override
		public RetInfo[] newArray(int size) {
			return new RetInfo[size];
		}
	};
}
