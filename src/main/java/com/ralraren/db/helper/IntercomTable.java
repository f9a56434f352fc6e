/*
 * Table and column names for the record table, used by IntercomHelper to build it and by the
 * provider to address it.
 */
package com.ralraren.db.helper;

public class IntercomTable {
	/**
	 * 记录表
	 */
	public static final String TABLE_NAME 		= "RecordList";
	
	/**
	 * _id is the row key that Android cursor adapters expect.
	 */
	public static final String ID 				= "_id";
	public static final String RECORD_TYPE 		= "RecordType";
	public static final String RECORD_CONTENT 	= "RecordContent";
	public static final String RECORD_DT 		= "RecordDT";		
	public static final String RECORD_UID 		= "RecordUID";		
	public static final String RECORD_UIDTYPE 	= "RecordUIDType";		
	
}
