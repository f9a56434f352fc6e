/*
 * Creates intercom.db at schema version 1 with the record table and the message table, whose names
 * and columns come from IntercomTable and MessageTable. The provider reaches both tables only
 * through this helper.
 */
package com.ralraren.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IntercomHelper extends SQLiteOpenHelper{
	private static final String INTERCOM_DBNAME = "intercom.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * it is higher. onUpgrade here does nothing, so raising it alone leaves existing tables
	 * unchanged.
	 */
	private static final int INTERCOM_DBVERSION = 1;
	
	/**
	 * 记录表
	 */
	private static final String CANTACT_TABLE = "CREATE TABLE IF NOT EXISTS " + 
													IntercomTable.TABLE_NAME + 
													"("+ IntercomTable.ID +  
													" INTEGER PRIMARY KEY AUTOINCREMENT, " + 
													IntercomTable.RECORD_TYPE + " VERCHAR(50), " + 
													IntercomTable.RECORD_CONTENT + " VERCHAR(50), " + 
													IntercomTable.RECORD_DT + " DATETIME," +
													IntercomTable.RECORD_UID + " VARCHAR(50)," +
													IntercomTable.RECORD_UIDTYPE + " INTEGER)";
	
	/**
	 * Message table with an autoincrement _id plus name, content and time columns. IF NOT EXISTS
	 * keeps a repeated run from failing.
	 */
	private static final String MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS " + 
			MessageTable.TABLE_NAME + 
			"(" + MessageTable.ID + 
			" INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			MessageTable.MESSAGE_NAME + " VERCHAR(100), " + 
			MessageTable.MESSAGE_CONTENT + " VERCHAR(500), " + 
			MessageTable.MESSAGE_DT + " DATETIME)";
	

	public IntercomHelper(Context context) {
		super(context, INTERCOM_DBNAME, null, INTERCOM_DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, inside the transaction
		// SQLiteOpenHelper opens around onCreate, so both tables are created or neither.
		db.execSQL(CANTACT_TABLE);
		db.execSQL(MESSAGE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
