/*
 * Holds a mutable global AV-port flag, initially false, and a fixed id string.
 */
package com.ralraren.util;

public class Constant {

    public static boolean HAS_AV_PORT = false;// 是否有AV口
    public static final String OTHERID_STRING = "92016091932727";
}
