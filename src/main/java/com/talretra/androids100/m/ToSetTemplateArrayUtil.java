/*
 * Process-wide holder for the base64 template array used by 1:N identification;
 * ZniIdentifyActivity reads it when binding its views, so it must be set before that activity
 * starts.
 */
package com.talretra.androids100.m;

/**
 * 保存用于1:N比对的模板组
 * 
 */
public class ToSetTemplateArrayUtil {
	
	private static final ToSetTemplateArrayUtil INSTANCE = new ToSetTemplateArrayUtil();
	
	private ToSetTemplateArrayUtil() {}
	
	public static ToSetTemplateArrayUtil getUtil() {
		return ToSetTemplateArrayUtil.INSTANCE;
	}
	
	/**
	 * 模板组
	 */
	private String[] templateArray;
	
	public String[] getTemplateArray() {
		return templateArray;
	}
	
	public void setTeplateArray(String[] templateArray) {
		this.templateArray = templateArray;
	}

}
