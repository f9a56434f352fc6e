/*
 * Reads and writes key/value settings through a content provider reached by three fixed URIs: a
 * query to read, an insert to write, and a delete to remove. Each read passes the wanted keys as
 * the projection, reads only the first row and then closes the cursor. The named getters wrap
 * getProperty with ConfigurationTable column names. isConfigured and isExtension derive flags from
 * stored values. The only state is the ContentResolver taken from the Context at construction.
 */
package com.brirolor.intercom.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brirolor.intercom.db.helper.ConfigurationTable;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CFGUtils {

	public static final String CFG_CONTENT_GET = "content://com.tcintercom.tcintercom.data.config.ini/get";
	public static final String CFG_CONTENT_PUT = "content://com.tcintercom.tcintercom.data.config.ini/put";
	public static final String CFG_CONTENT_REMOVE = "content://com.tcintercom.tcintercom.data.config.ini/remove";

	private ContentResolver mContentResolver = null;

	public CFGUtils(Context ctx) {
		mContentResolver = ctx.getContentResolver();
	}

	/**
	 * The key doubles as the projection and as the column looked up in the row. The method yields
	 * null when the query returns no cursor or an empty one.
	 */
	public String getProperty(String key) {
		String value = null;
		Cursor cursor_config = mContentResolver.query(
				Uri.parse(CFG_CONTENT_GET), new String[] { key }, null, null,
				null);
		if (cursor_config != null) {
			if (cursor_config.moveToNext()) {
				value = cursor_config.getString(cursor_config
						.getColumnIndex(key));
			}
			// The cursor is released whether or not a row was found.
			cursor_config.deactivate();
			cursor_config.close();
		}
		return value;
	}

	/**
	 * The result is null if there is no cursor or no row; otherwise it matches keys in length and
	 * order, e.g. {a, b} gives {value of a, value of b}.
	 */
	public String[] getProperty(String[] keys) {
		String[] value = null;
		Cursor cursor_config = mContentResolver.query(
				Uri.parse(CFG_CONTENT_GET), keys, null, null, null);
		if (cursor_config != null) {
			if (cursor_config.moveToNext()) {
				value = new String[keys.length];
				for (int i = 0; i < keys.length; i++) {
					value[i] = cursor_config.getString(cursor_config
							.getColumnIndex(keys[i]));
				}
			}
			cursor_config.deactivate();
			cursor_config.close();
		}
		return value;
	}

	public void setProperty(String key, String value) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(key, value);
		mContentResolver.insert(Uri.parse(CFG_CONTENT_PUT), contentValues);
	}

	/**
	 * All pairs go in one insert. Each value is stored as its toString() text, e.g. Integer 1
	 * becomes "1", so values must be non-null.
	 */
	public void set(Map<String, Object> map) {
		ContentValues contentValues = new ContentValues();

		Set<String> key_sets = map.keySet();
		for (Iterator<String> iterator = key_sets.iterator(); iterator
				.hasNext();) {
			String key = iterator.next();
			String value = map.get(key).toString();
			contentValues.put(key, value);
		}

		mContentResolver.insert(Uri.parse(CFG_CONTENT_PUT), contentValues);
	}

	/**
	 * Asks the config provider to remove the stored configuration ("userid" selection).
	 */
	public void clear() {
		mContentResolver.delete(Uri.parse(CFG_CONTENT_REMOVE), ConfigurationTable.USERID, null);
	}

	/**
	 * Configured means a non-empty user id, so both null and "" give false.
	 */
	public boolean isConfigured() {
		String userid = getUserID();
		return !(TextUtils.isEmpty(userid));
	}

	public boolean isExtension() {
		// The stored type must be numeric text, because null or non-digits make parseInt throw
		// NumberFormatException; "1" (SET_EXTENSION) gives true and "0" (SET_HOST) gives false.
		return Integer.parseInt(getHEType()) == Config.SET_EXTENSION;
	}

	public String getDevType() {
		return getProperty(ConfigurationTable.DEVTYPE);
	}

	public String getDeviceID() {
		return getProperty(ConfigurationTable.DEVICEID);
	}

	public String getUserID() {
		return getProperty(ConfigurationTable.USERID);
	}

	public String getRoomID() {
		return getProperty(ConfigurationTable.ROOMID);
	}

	public String getRoomName() {
		return getProperty(ConfigurationTable.ROOMNAME);
	}

	public String getUserName() {
		return getProperty(ConfigurationTable.USERNAME);
	}

	/**
	 * Returns five address parts in this fixed order, or null when no row comes back.
	 */
	public String[] getRoomAddr() {
		return getProperty(new String[] { ConfigurationTable.ADDR_QH, ConfigurationTable.ADDR_DH, ConfigurationTable.ADDR_DYH,
				ConfigurationTable.ADDR_CH, ConfigurationTable.ADDR_FH });
	}

	public String getDDNSIp() {
		return getProperty(ConfigurationTable.DDNSIP);
	}

	public String getVideoType() {
		return getProperty(ConfigurationTable.VIDEOTYPE);
	}

	public String getMainUserID() {
		return getProperty(ConfigurationTable.MAINUSERID);
	}

	public String getHEType() {
		return getProperty(ConfigurationTable.HETYPE);
	}
}
