/*
 * Singleton entry point for reading the device serial number; toRead hands the context and
 * callback straight to SerialReader, and the callback receives the serial or an error code.
 */
package com.talretra.androids100.m;

import android.content.Context;

import com.talretra.androids100.core.SerialReader;

/** 
 *  Zni 读取设备序列号工具
 *			 
 */
public class ZniReadSerialUtils {

	private static final ZniReadSerialUtils ZNIREADSERIALUTILS = new ZniReadSerialUtils();
	
	private ZniReadSerialUtils() {}
	
	public static ZniReadSerialUtils utils() {
		return ZniReadSerialUtils.ZNIREADSERIALUTILS;
	}
	
	public void toRead(Context context, ReadSerialCallBack readSerialCallBack) {
		SerialReader.getInstance().startReadSerial(context, readSerialCallBack);
	}
}
