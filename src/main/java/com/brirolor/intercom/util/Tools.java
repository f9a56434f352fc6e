package com.brirolor.intercom.util;

public class Tools {

	/**
	 * 每个字节两位十六进制，以空格分隔，例如 {0x0A, (byte)0xFF} 得到 "0A FF"
	 */
	public static String getFormatHexStr(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (byte b : data) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString().toUpperCase();
	}
}
