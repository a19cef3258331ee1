/*
 * Process-wide singleton that stores values by key in the private LOCAL_CONFIG preferences file.
 * set writes Boolean, Integer, String and Long natively and sends every other value to setObject,
 * which Java-serializes it and saves the Base64 text as a string. get dispatches on the requested
 * class the same way, with getObject reversing the encoding, so a key must be read with the class
 * it was written with. Writes commit synchronously through the single shared editor.
 */
package com.talroro.jcommon.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * sharedpreferences 操作管理<br />
 * 此类用于操作保存本地数据以及读取本地数据，操作文件名字是 LOCAL_CONFIG
 * 
 */
public class SharedPreferencesManager {


	private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static volatile SharedPreferencesManager instance;
	
	/**
	 * Double-checked locking on the volatile field builds the instance once; only the first
	 * caller's context opens the file, and later contexts are ignored.
	 */
	public static SharedPreferencesManager getInstance(Context context){
		if (instance == null) {
            synchronized (SharedPreferencesManager.class){
                if(instance == null){
                    instance = new SharedPreferencesManager(context);
                }
            }
        }
		return instance;
	}
	
	private SharedPreferencesManager(Context context){
		settings = context.getSharedPreferences("LOCAL_CONFIG", Context.MODE_PRIVATE);
		editor = settings.edit(); 
	} 

	/**
	 * put<br />
	 * 保存任意类型的数据，非基本类型以序列化方式保存
	 * 
	 * @param key
	 *            键
	 * @param param
	 *            需要保存的数据
	 */
	public void set( String key, Object param ) {
		// Float, Double and null match none of these branches, so they fall through to
		// serialization rather than a native putter.
		if( Boolean.class.isInstance( param ) ) {
			editor.putBoolean( key, (Boolean) param );
		} else if( Integer.class.isInstance( param ) ) {
			editor.putInt( key, (Integer) param );
		} else if( String.class.isInstance( param )){
			editor.putString( key, (String) param );
		} else if( Long.class.isInstance( param ) ){
			editor.putLong( key, (Long) param );
		} else {
			setObject( key, param );
		}
		
		editor.commit();
	}

	public <T> T get(String key, Class<T> clazz) {
		return get(key, clazz, null);
	}

	public String get(String key) {
		return get(key, String.class);
	}

	/**
	 * 获得由 clazz 决定的任意类型的数据
	 * 
	 * @param key
	 *            键
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, Class<T> clazz, T def) {
		T param = null;

		// def is the fallback for a missing key; when it is null, Boolean reads as false, Integer
		// and Long as 0, and String as null.
		if (clazz == Boolean.class) {
			param = clazz.cast(settings.getBoolean(key, def != null ? (Boolean) def : false));
		} else if (clazz == Integer.class) {
			param = clazz.cast(settings.getInt(key, def != null ? (Integer) def : 0));
		} else if (clazz == String.class) {
			String tmp = settings.getString(key, def != null ? (String) def : null);
			if (tmp != null)
				param = clazz.cast(tmp);
		} else if (clazz == Long.class) {
			param = clazz.cast(settings.getLong(key, def != null ? (Long) def : 0l));
		} else {
			// getObject returns null when the key is absent or decoding fails, and then def is
			// returned.
			param = getObject(key, clazz);
			if (param == null)
				param = def;
		}

		return param;
	}

	private void setObject(String key, Object obj) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream os = null;
		try {
			os = new ObjectOutputStream(bos);
			os.writeObject(obj);

			// Base64 turns the serialized bytes into text, because arbitrary data can only be
			// stored here as a string.
			String objectVal = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
			editor.putString(key, objectVal);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				bos.close();
				if (os != null) os.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T getObject(String key, Class<T> clazz) {
		T obj = null;
		if (settings.contains(key)) {
			String objectVal = settings.getString(key, null);
			byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bis);
				// The cast is unchecked under erasure, so an object of another class is not
				// rejected here but only where the caller uses it.
				obj = (T) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					bis.close();
					if (ois != null) ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return obj;
	}
}
