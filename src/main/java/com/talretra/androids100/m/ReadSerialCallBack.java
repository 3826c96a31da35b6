package com.talretra.androids100.m;

/** 
 *  设备序列号回调接口
 *			 
 */
public interface ReadSerialCallBack {

	/** 
	 *  序列号读取成功
	 *  @param serialNum 设备序列号 			
	 */
	public void readSerailSuccess(String serialNum);
	
	/** 
	 *  序列号读取失败
	 *  @param errorCode 错误码 			
	 */
	public void readSerialError(int errorCode);
}
