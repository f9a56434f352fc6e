/*
 * Exposes two SQLite tables, the record list and the message list, through a content provider.
 * Each incoming URI is matched against two paths under one authority, and every operation maps the
 * match code to a table name and passes its arguments unchanged to the database opened through
 * IntercomHelper. The helper is created once in onCreate and shared by every later call. A URI
 * that matches neither path makes query, getType and insert return null, and delete and update
 * return 0.
 */
package com.ralraren.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralraren.db.helper.IntercomHelper;
import com.ralraren.db.helper.IntercomTable;
import com.ralraren.db.helper.MessageTable;

public class IntercomProvider extends ContentProvider{

	/**
	 * 对外表示的Uri
	 */
	private static final String AUTHORITY = "com.tcintercom.tcintercom.db.intercom";
	public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY);
	
	/**
	 * 内部表示的Uri
	 */
	private static final String TABLE_CONTACT = "table_contact";
	/**
	 * Match codes returned by sUriMatcher. Every switch depends on them differing from each other
	 * and from UriMatcher.NO_MATCH (-1).
	 */
	private static final int TABLE_CONTACT_CODE = 1;
	
	private static final String TABLE_MESSAGE = "message_contact";
	private static final int TABLE_MESSAGE_CODE = 2;
	
	/**
	 * Only these bare table paths are registered. A URI with a row id appended, like the one
	 * insert returns, matches neither code.
	 */
	public static final Uri TABLE_CONTACT_URI = CONTENT_URI.buildUpon().appendEncodedPath(TABLE_CONTACT).build();
	public static final Uri TABLE_MESSAGE_URI = CONTENT_URI.buildUpon().appendEncodedPath(TABLE_MESSAGE).build();
	
	/**
	 * 建立两个uri取值的关系
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static{
		// match() compares both the authority and the exact path, so both tables share the one
		// authority string.
		sUriMatcher.addURI(AUTHORITY, TABLE_CONTACT, TABLE_CONTACT_CODE);
		sUriMatcher.addURI(AUTHORITY, TABLE_MESSAGE, TABLE_MESSAGE_CODE);
	}
	
	/**
	 * 数据库Helper
	 */
	private IntercomHelper helper;

	@Override
	public boolean onCreate() {
		
		// The database isn't opened here. IntercomHelper creates the tables on the first
		// getWritableDatabase call made by a query or write.
		helper = new IntercomHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		Cursor cursor = null;
		// An unmatched URI falls through the switch and returns null.
		SQLiteDatabase db = helper.getWritableDatabase();
		
		int match = sUriMatcher.match(uri);
		switch(match){
		case TABLE_CONTACT_CODE:
			// groupBy, having and limit are all null, so every row passing the selection comes
			// back, in sortOrder.
			cursor = db.query(IntercomTable.TABLE_NAME, projection, selection,selectionArgs, null, null, sortOrder,null); 
			break;
		case TABLE_MESSAGE_CODE:
			cursor = db.query(MessageTable.TABLE_NAME, projection, selection,selectionArgs, null, null, sortOrder,null);
			break;
		
		}
		return cursor;
	
	}

	// 返回值可能为null
	@Override
	public String getType(Uri uri) {
		String type = null;
		
		// A directory MIME type for each table, or null for an unmatched URI.
		int match = sUriMatcher.match(uri);
		
		switch(match){
		case TABLE_CONTACT_CODE:
			// Gives for example vnd.android.cursor.dir/vnd.<authority>.table_contact, a directory
			// type, since no single-row paths exist.
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + TABLE_CONTACT;
			break;
		case TABLE_MESSAGE_CODE:
			type = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + TABLE_MESSAGE;
			break;
			
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// id stays 0 for an unmatched URI, and db.insert gives -1 on failure. Either way the
		// result is null.
		int match = sUriMatcher.match(uri);
		switch(match){
		case TABLE_CONTACT_CODE:
			// nullColumnHack is null, so inserting an empty ContentValues fails inside SQLite and
			// returns -1.
			id = db.insert(IntercomTable.TABLE_NAME, null, values);
			break;
		case TABLE_MESSAGE_CODE:
			id = db.insert(MessageTable.TABLE_NAME, null, values);
			break;
		}
	
		// For example, new row id 7 on TABLE_CONTACT_URI returns TABLE_CONTACT_URI with /7
		// appended.
		return id > 0 ? ContentUris.withAppendedId(uri, id) : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		
		int match = sUriMatcher.match(uri);
		switch(match){
		case TABLE_CONTACT_CODE:
			// selection and selectionArgs go to SQLite as given, and a null selection removes
			// every row of the table.
			result = db.delete(IntercomTable.TABLE_NAME, selection, selectionArgs);
			break;
		case TABLE_MESSAGE_CODE:
			result = db.delete(MessageTable.TABLE_NAME, selection, selectionArgs);
			break;
		}
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int result = 0;
		SQLiteDatabase db = helper.getWritableDatabase();
		
		// Unmatched URIs update nothing and return 0.
		int match = sUriMatcher.match(uri);
		switch(match){
		case TABLE_CONTACT_CODE:
			// Returns the number of rows changed, and a null selection applies values to every
			// row.
			result = db.update(IntercomTable.TABLE_NAME, values, selection, selectionArgs);
			break;
		case TABLE_MESSAGE_CODE:
			result = db.update(MessageTable.TABLE_NAME, values, selection, selectionArgs);
			break;
		}
		return result;
	}

}
