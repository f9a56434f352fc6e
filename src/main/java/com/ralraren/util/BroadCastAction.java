/*
 * Holds unique intent action strings so senders and receivers can match broadcasts by action.
 */
package com.ralraren.util;

public class BroadCastAction {

    public static final String ACTION_GET_CENTERINF = "com.ralraren.action_get_center_information";
    public static final String ACTION_GET_DOORINF = "com.ralraren.action_get_door_information";

    public static final String ACTION_REGISTER_OR_DELETE = "com.ralraren.action_register_or_delete";
}
