/*
 * Holds shared intercom state flags and listener-type codes, thin wrappers that write to Android
 * Log under the tag "Test", a dispatcher that hands a result code and message to every registered
 * listener, and emptiness checks for strings and string lists.
 */
package com.brirolor.intercom;

import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class LogTest {
	
	public static Boolean GET_DEV_RETURN=false;//用来判断户户通话时取到了内网还是外网地址
	public static String roomName = null;//监视的时候主叫方的监视设备名称
	public static int isKaiSuo=1;//0时是无线锁开锁，其他时候为可视对讲手机的开锁
	public static int LIS_DEV_REGIS = 0X1;//设备注册状态监听
	public static int LIS_DEV_DELETE = 0X2;//设备删除状态监听
	public static int LIS_DEV_CALL_DEF = 0X3;//呼叫默认设备监听
	public static int LIS_DEV_REBOOT = 0X4;//重启设备监听
	public static int ERR_NULL=0XB;//没有UID和区号，设备注册要使用
	
	public static void v(String parm) {
		Log.v("Test", parm);
	}

	public static void d(String parm) {
		Log.d("Test", parm);
	}

	public static void i(String parm) {
		Log.i("Test", parm);
	}

	public static void w(String parm) {
		Log.w("Test", parm);
	}

	public static void e(String parm) {
		Log.e("Test", parm);
	}
	
	public static void codeCaches(int type,int code,String parms){
		// Walks TCService's listener list and calls the callback matching type; a type outside the
		// four LIS_DEV codes reaches no callback. Example: type 0X2 with code 1 calls
		// onDevDelete(1, parms) on each listener in turn.
		Iterator<TCIntercomListener> its = TCService.getTCIntercomListenerLists().iterator();
		TCIntercomListener listener;
        while(its.hasNext()){
            listener = its.next();
            if(type == LIS_DEV_REGIS){
            	listener.onDevRegis(code,parms);
            }else if(type == LIS_DEV_DELETE){
            	listener.onDevDelete(code, parms);
            }else if(type == LIS_DEV_CALL_DEF){
            	listener.onCallDefault(code, parms);
            }else if(type == LIS_DEV_REBOOT){
            	listener.onRebootDevice(code, parms);
            }
        }
	}
	
	
	public static boolean isNull(String string){
//		true 非空  false空
		if(string==null||string.equals("")){
			return false;
		}
		return true;
	}
	
	//用来判断多个对象是否为空
	public static boolean isNull(List<String> parms){
		// Opposite sense to the String overload: returns true as soon as any element is null or
		// empty, and false for an empty list; a null list throws NullPointerException at size().
		boolean isNull = false;
		for (int i = 0; i < parms.size(); i++) {
			if(parms.get(i)==null||parms.get(i).equals("")){
				return isNull = true;
			}
		}
		return isNull;
	}

}
