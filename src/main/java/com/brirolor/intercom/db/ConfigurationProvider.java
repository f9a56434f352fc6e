/*
 * Exposes the key-value configuration of a ConfigurationHelper as a content provider addressed by
 * command paths under one authority. onCreate builds the helper and loads the stored file. Query
 * on the get path returns one row of values for the requested keys, insert on the put path writes
 * the given values, and delete on the remove path drops the key named in selection. The delete and
 * reload paths are matched only by getType, and update does nothing.
 */
package com.brirolor.intercom.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.brirolor.intercom.db.helper.ConfigurationHelper;

public class ConfigurationProvider extends ContentProvider {
	
	/** 命令 :删除 URI 路径 */
	public static final String CMD_DELETE = "delete";
	/** 命令 :删除 有效类型 常量 */
	public static final int CODE_DELETE = 0x1;
	
	/** 命令 :查询 URI 路径 */
	public static final String CMD_GET = "get";
	/** 命令 :查询 有效类型 常量 */
	public static final int CODE_GET = 0x2;
	
	/** 命令 :保存 URI 路径 */
	public static final String CMD_PUT = "put";
	/** 命令 :保存 有效类型 常量 */
	public static final int CODE_PUT = 0x3;
	
	/** 命令 :移除 URI 路径 */
	public static final String CMD_REMOVE = "remove";
	/** 命令 :移除 有效类型 常量 */
	public static final int CODE_REMOVE = 0x4;
	
	/** 命令 :重载 URI 路径 */
	public static final String CMD_RELOAD = "reload";
	/** 命令 :重载 有效类型 常量 */
	public static final int CODE_RELOAD = 0x5;
	
	/** Content Provider 权限 */
	public static final String AUTHORITY = "com.tcintercom.tcintercom.data.config.ini";

	/** 对外 UriMatcher */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/** 增删改查帮助类 */
	private ConfigurationHelper helper = null;
	
	static {
		// DELETE
		sURIMatcher.addURI(AUTHORITY, CMD_DELETE, CODE_DELETE);
		// GET
		sURIMatcher.addURI(AUTHORITY, CMD_GET, CODE_GET);
		// PUT
		sURIMatcher.addURI(AUTHORITY, CMD_PUT, CODE_PUT);
		// REMOVE
		sURIMatcher.addURI(AUTHORITY, CMD_REMOVE, CODE_REMOVE);
		// RELOAD
		sURIMatcher.addURI(AUTHORITY, CMD_RELOAD, CODE_RELOAD);
	}

	@Override
	public boolean onCreate() {
		helper = new ConfigurationHelper(getContext());
		helper.load();
		return false;
	}

	/**
	 * 此处查询返回 单元行列
	 * 
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		switch (sURIMatcher.match(uri)) {
		case CODE_GET: {
			
			// projection must be non-null; its entries are config keys. For example, projection
			// {"userid","roomid"} yields a cursor with those two columns and one row holding their
			// stored strings, with null for any key that is absent.
			String[] values = new String[projection.length];
			for(int i=0; i<projection.length; i++){
				values[i] = helper.getProperty(projection[i]);
			}
			
			MatrixCursor mCursor = new MatrixCursor(projection);
			
			mCursor.addRow(values);
			
			cursor = mCursor;
			
			break;
		}
		default: {

			break;
		}
		}
		// Any URI other than the get path yields a null cursor.
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Unmatched URIs give the empty string. A matched URI's type is simply its own content URI
		// string.
		String type = "";
		switch (sURIMatcher.match(uri)) {
		case CODE_DELETE: {
			type = "content://" + AUTHORITY + "/" + CMD_DELETE;
			break;
		}
		case CODE_GET: {
			type = "content://" + AUTHORITY + "/" + CMD_GET;
			break;
		}
		case CODE_PUT: {
			type = "content://" + AUTHORITY + "/" + CMD_PUT;
			break;
		}
		case CODE_REMOVE: {
			type = "content://" + AUTHORITY + "/" + CMD_REMOVE;
			break;
		}
		case CODE_RELOAD: {
			type = "content://" + AUTHORITY + "/" + CMD_RELOAD;
			break;
		}
		default: {
			break;
		}
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		switch (sURIMatcher.match(uri)) {
		case CODE_PUT: {
			helper.setProperty(values);
			break;
		}
		default: {

			break;
		}
		}
		// Always returns null, whether or not a value was written.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (sURIMatcher.match(uri)) {
		case CODE_REMOVE: {
			// The key to remove is taken from selection, and selectionArgs is ignored. The method
			// returns 0 in every case.
			helper.remove(selection);
			break;
		}
		default: {
			break;
		}
		}
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
