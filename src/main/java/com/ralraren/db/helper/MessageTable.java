/*
 * Table and column names for the message table, used by IntercomHelper to create it and by the
 * provider to reach it.
 */
package com.ralraren.db.helper;

public class MessageTable {
	/**
	 * 留言表
	 */
	public static final String TABLE_NAME 		= "MessageList";

	public static final String ID 				= "_id";
	public static final String MESSAGE_NAME 		= "MessageName";
	public static final String MESSAGE_CONTENT	= "MessageContent";
	public static final String MESSAGE_DT 		= "MessageDT";
}
