/*
 * Keeps configuration as a Properties table backed by one file in the app files directory, named
 * by Config.CONFIGURATION_NAME. load reads the file into memory. Each mutating method changes the
 * in-memory table and then rewrites the whole file through store, so after a successful write the
 * file mirrors memory. I/O errors are logged and printed rather than thrown, except by store
 * itself.
 */
package com.brirolor.intercom.db.helper;

import android.content.ContentValues;
import android.content.Context;

import com.brirolor.intercom.util.Config;
import com.brirolor.intercom.util.DLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ConfigurationHelper extends Properties{

	/**
	 * 系统序列化ID
	 */
	private static final long serialVersionUID = -8981033547538021967L;
	
	private Context mContext;
	
	public ConfigurationHelper(Context context){
		this.mContext = context;
	}
	
	public InputStream getInputStream() throws FileNotFoundException{
		return new BufferedInputStream(new FileInputStream(new File(mContext.getFilesDir().getAbsoluteFile()+File.separator+Config.CONFIGURATION_NAME)));
	}
	
	public OutputStream getOutputStream() throws FileNotFoundException{
		return new BufferedOutputStream(new FileOutputStream(new File(mContext.getFilesDir().getAbsoluteFile()+File.separator+Config.CONFIGURATION_NAME)));
	}
	
	/**
	 * 从配置文件中恢复现场
	 */
	public void load(){
		try {
			log("load property successful ! ");
			// On first run the file does not exist. The FileNotFoundException is an IOException,
			// so the table stays empty and only the failure is logged.
			try (InputStream in = getInputStream()) {
				super.load(in);
			}
		} catch (IOException e) {
			log("load property failure ! ");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 存储环境到配置文件
	 * 
	 * @throws IOException
	 */
	public void store() throws IOException {
		try (OutputStream out = getOutputStream()) {
			// Overwrites the entire file with the full table, headed by a comment carrying the
			// current GMT time.
			super.store(out, getComment());
		}
	}
	
	
	@Override
	public Object setProperty(String key, String value) {
		Object result = super.setProperty(key, value);
		try {
			store();
			log("save property successful ! ");
		} catch (IOException e) {
			// When the write fails, the key stays set in memory, but null is returned instead of
			// the previous value.
			result = null;
			log("save property failure ! ");
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean setProperty(ContentValues values) {
		try {
			Set<Map.Entry<String, Object>> sets =  values.valueSet();
			Iterator<Map.Entry<String, Object>> itors = sets.iterator();
			// Every value is first turned into a string with getAsString; for example, an Integer
			// 5 is stored as "5". The values are then merged with one putAll and written once, so
			// a batch costs a single file write.
			Map<Object, Object> maps = new HashMap<>();
			while(itors.hasNext()){
				Map.Entry<String, Object> entry = itors.next();
				maps.put(entry.getKey(), values.getAsString(entry.getKey()));
			}
			putAll(maps);
			store();
			log("save all property successful ! ");
			return true;
		} catch (IOException e) {
			log("save all property failure ! ");
			e.printStackTrace();
			return false;
		}
	}
	
	
	@Override
	public void clear() {
		try {
			super.clear();
			store();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object remove(Object key) {
		Object result = null;
		try {
			result = super.remove(key);
			store();
		} catch (IOException e) {
			e.printStackTrace();
			// On a failed write the key is already gone from memory, yet null is returned.
			result = null;
		}
		return result;
	}
	
	
	private String getComment(){
		return "update in "+ new Date().toGMTString();
	}
	
	private void log(String info){
		DLog.d(getClass().getSimpleName(), "-#-"+info);
	}

}
