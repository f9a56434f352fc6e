package com.brirolor.intercom.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.brirolor.intercom.LogTest;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class CommonUtils {

	/**
	 * 本机的IMEI号，取不到时返回 null
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? null : tm.getDeviceId();
		} catch (SecurityException e) {
			LogTest.e("getIMEI: " + e.toString());
			return null;
		}
	}

	/**
	 * 地址是否为本机某个网络接口的地址（本机发出的数据不处理）
	 */
	public static boolean isLocalAddress(InetAddress address) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					if (addresses.nextElement().equals(address)) {
						return true;
					}
				}
			}
		} catch (SocketException e) {
			LogTest.e("isLocalAddress: " + e.toString());
		}
		return false;
	}

	/**
	 * 十六进制格式输出，用于日志
	 */
	public static String getFormatHex(byte[] data) {
		return Tools.getFormatHexStr(data);
	}
}
