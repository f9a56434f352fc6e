/*
 * Static entry point to the intercom back end. init starts the UDP socket service with this
 * device's IMEI and type, and uninit stops it. The config methods read and write settings through
 * the CFGUtils held by the UDP socket manager that SocketServerManager returns. Listeners live in
 * one shared static list. initConfig, clearConfiged and getDeviceInfo call methods on that manager
 * and its CFGUtils without a null check, while isConfiged guards both.
 */
package com.brirolor.intercom;

import android.content.Context;

import com.brirolor.intercom.db.helper.ConfigurationTable;
import com.brirolor.intercom.net.model.Device;
import com.brirolor.intercom.net.server.SocketServerManager;
import com.brirolor.intercom.net.server.UDPSocketManager;
import com.brirolor.intercom.net.server.UDPSocketServer;
import com.brirolor.intercom.util.CFGUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
     *对讲系统 服务类<br />
     *此类用于 访问对讲服务后台程，并绑定本机的imei号<br />
     *如果没有调用初始化该服务此类中的任何方法都无法跟对讲服务后台相互通信<br />
     *
     */
public class TCService {
	private static final String		TAG					= "TCService:";

	/**
	 * Static, so every caller shares this one list through add and remove.
	 * getTCIntercomListenerLists returns this field itself, not a copy, so changes made by the
	 * receiver affect the shared list.
	 */
	protected static ArrayList<TCIntercomListener>	mIntercomListeners	= new ArrayList<TCIntercomListener>();

	/**
	 * 初始化服务
	 * 
	 * @param context 上下文
	 * @param imei 本机的IMEI号
	 * @param devType 设备类型
	 */
	public static void init(Context context, String imei, int devType) {
		LogTest.v("TCService init");
		UDPSocketServer.startCurrentService(context, imei, devType);
	}

	public static void uninit(Context context) {
		UDPSocketServer.stopCurrentService();
	}

	public static void initConfig(int userid, String roomname, String username, String addrQh, String addrDh, String addrDyh,
			String addrCh, String addrFh) {
		// All nine values are gathered into one map so they reach CFGUtils.set in a single call
		// instead of one call per key.
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put(ConfigurationTable.USERID, userid);
		maps.put(ConfigurationTable.ROOMNAME, roomname);
		// ROOMID is given the same roomname string as ROOMNAME, so both keys end up holding one
		// value.
		maps.put(ConfigurationTable.ROOMID, roomname);
		maps.put(ConfigurationTable.USERNAME, username);
		maps.put(ConfigurationTable.ADDR_QH, addrQh);
		maps.put(ConfigurationTable.ADDR_DH, addrDh);
		maps.put(ConfigurationTable.ADDR_DYH, addrDyh);
		maps.put(ConfigurationTable.ADDR_CH, addrCh);
		maps.put(ConfigurationTable.ADDR_FH, addrFh);

		UDPSocketManager m_sockMgr = SocketServerManager.get().getUDPSocketManager();
		m_sockMgr.getCFGUtils().set(maps);
	}

	/**
	 * Returns false and logs which piece was null when the manager or its CFGUtils is missing.
	 * Otherwise it reports whatever CFGUtils.isConfigured says.
	 */
	public static boolean isConfiged() {
		UDPSocketManager m_sockMgr = SocketServerManager.get().getUDPSocketManager();
		boolean ret = false;
		if (m_sockMgr != null) {
			if (m_sockMgr.getCFGUtils() == null) {
				LogTest.v(TAG + "isConfiged manager.getCFGUtils()==null");
			} else {
				ret = m_sockMgr.getCFGUtils().isConfigured();
			}
		} else {
			LogTest.v(TAG + "isConfiged manager==null");
		}
		return ret;
	}

	public static void clearConfiged() {
		UDPSocketManager m_sockMgr = SocketServerManager.get().getUDPSocketManager();
		m_sockMgr.getCFGUtils().clear();
	}

	public static Device getDeviceInfo() {
		CFGUtils utils = SocketServerManager.get().getUDPSocketManager().getCFGUtils();
		// Builds the Device from the stored config values read through CFGUtils, so it reflects
		// whatever initConfig or earlier settings saved.
		return new Device(utils.getDeviceID(), utils.getUserID(), utils.getRoomName(), utils.getRoomID(), utils.getRoomAddr());
	}

	public static ArrayList<TCIntercomListener> getTCIntercomListenerLists() {
		return mIntercomListeners;
	}

	public static void addTCIntercomListener(TCIntercomListener listener) {
		mIntercomListeners.add(listener);
	}

	public static void removeTCIntercomListener(TCIntercomListener listener) {
		mIntercomListeners.remove(listener);
	}

}
