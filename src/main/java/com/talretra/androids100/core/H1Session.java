package com.talretra.androids100.core;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;

import com.talretra.androids100.exception.H1ProviderException;
import com.talretra.androids100.util.TemplateUtils;

import fvas.lib.h1provider.H1Device;
import fvas.lib.h1provider.H1Provider;

/**
 * 
 * <p>Wraps the H1Provider calls for an opened H1Device.</p>
 * 
 */

public class H1Session {
	
	private H1Provider provider;
	private H1Device device;
	private UsbTransport transport;
	
	public H1Session() {
		provider = new H1Provider();
	}
	
	/**
	 * Initialize device, open usb
	 * 
	 * @param usbDevice
	 * @return 0 means success. Any other value means failure.
	 */
	public int open(UsbManager usbManager, UsbDevice usbDevice) {
		// Commander transport driver usb
		device = new H1Device(usbManager, usbDevice);
		// The transport comes from the H1Device built just above, and the device is checked and
		// opened through it before the native open.
		transport = device.getCommander();
		int status = transport.open(usbDevice);
		// On USB failure device is cleared, so close then returns -25 without calling the native
		// close.
		if (status != 0) {
			device = null;
			return status;
		} else {
			// Preset to -26 so that an exception from jniOpenDevice also returns -26. The device
			// is kept on this failure, so close still runs the native close.
			status = -26;
			try {
				if(provider.jniOpenDevice(device) != 0) {
					status = -26;
				} else {
					status = 0;
				}
			} catch (Exception e) {
				// ignore
			}
			return status;
		}
	}
	
	/**
	 * <p>
	 * 设置用于解密指纹模板的密钥
	 * 
	 * </p>
	 * 
	 * @param cmnKey
	 * @return 0 means success while -17 means failure
	 */
	public int checkCmnKey(String [] cmnKey) {
		// Use the key to verify consistency
		if (0 == provider.jniSetDecodingParameterForCmnKey()) {
			// The seed is read only after the decoding parameter call returned 0. A null result
			// from TemplateUtils maps to -17.
			byte[] seed = provider.getSeed();
			if(null != TemplateUtils.parseTemplate(cmnKey, seed)) {
				return 0;
			}
		}
		
		return -17;
	}
	
	/**
	 * <p>以1:1方式比对指纹</p>
	 * 
	 * @param cmnKey is the key to valid
	 * @param securityLevel is the security level of fingerprint matching. 
	 * @param identifyData the captured data to match
	 * @param base64Template is the enrolled template in base64 format
	 * 
	 * @return the verify result of the provider
	 */
	public int verifyTemplate(String[] cmnKey, String securityLevel, byte[] identifyData, String base64Template) throws H1ProviderException{
		
		// Every failure in this method, including a non-zero match status, surfaces as
		// H1ProviderException(-1).
		if (provider.jniSetDecodingParameterForCmnKey() != 0) {// Parameter error
			throw new H1ProviderException(-1);
		}
		
		// Get follow seed
		byte[] seed = provider.getSeed();
		// Generate decoding parameter of license
		byte[] license = TemplateUtils.parseTemplate(cmnKey, seed);
		if(license == null) {
			throw new H1ProviderException(-1);
		}
		
		// Decode the base64 template to binary format
		byte[] decodedTemplates = Base64.decode(base64Template, Base64.NO_WRAP);
		
		// Invoke match JNI
		int status = provider.jniVerifyMatch(license, LevelIndexer.indexOfLevel(securityLevel), identifyData, decodedTemplates);
		if (status != 0) {// Parameter or jni error
			throw new H1ProviderException(-1);
		} else {
			// Get match result, returned as the provider reports it, with no mapping.
			return provider.getVerifyResult();
		}
	}
	
	/**
	 * 获取设备序列号
	 * @return
	 * 
	 * @throws H1ProviderException
	 */
	public String readSerialNumber() throws H1ProviderException {
		// Cleared first, so a successful call that sets no serial returns null instead of the
		// previous one.
		provider.setH1SerialNumber(null);
		
		int ret = provider.jniReadSerialNumber(device, null);
		if(ret != 0) {
			throw new H1ProviderException(-1);
		}

		return provider.getH1SerialNumber();
	}
	
	/**
	 * <p>
	 * Create template from the captured data
	 * </p>
	 * 
	 * @param cmnKey
	 * @param dataArray captured data
	 * @return the template in base64 format
	 */
	public String createTemplate(final String[] cmnKey, final byte[][] dataArray) throws H1ProviderException {
		
		int ret = provider.jniSetDecodingParameterForCmnKey();
		if (ret != 0) {// Fail
			// This method reports -17 for the key step, where the matching methods use -1.
			throw new H1ProviderException(-17);
		}
		
		// Get follow seed
		byte[] seed = provider.getSeed();
		// Generate decoding parameter of license
		byte[] license = TemplateUtils.parseTemplate(cmnKey, seed);
		if(license == null) {
			throw new H1ProviderException(-1);
		}
		
		// Create the template and turn it to base64 string
		int status = provider.jniCreateTemplate(license, dataArray);
		if(status != 0) {
			throw new H1ProviderException(-1);
		} else {
			byte[] cmnTemplate = provider.getCmnTemplateData();
			return Base64.encodeToString(cmnTemplate, Base64.NO_WRAP);
		}
	}
	
	/**
	 * Set Buzzer status
	 * 
	 * @throws H1ProviderException
	 */
	public void controlBuzzer(byte buzzer_opcode, byte delay, byte repeat) throws H1ProviderException {
		int result = provider.jniControlBuzzer(device, buzzer_opcode, delay, repeat);
		if(result == 0) {
			return;
		} else {
			throw new H1ProviderException(-1);
		}
	}
	
	/**
	 * Set Led status
	 * 
	 * @throws H1ProviderException
	 */
	public void controlLed(byte red, byte green, byte blue, byte laser) throws H1ProviderException {
		int result = provider.jniControlLed(device, red, green, blue, laser);
		if(result == 0) {
			return;
		} else {
			throw new H1ProviderException(-1);
		}
	}
	
	/**
	 * Capture a fingerprint
	 * 
	 * @param s capture flag
	 * @return captured data
	 * @throws H1ProviderException
	 */
	public byte[] capture(int s) throws H1ProviderException {
		// Cleared first for the same reason as the serial number.
		provider.setCapturedData(null);
		int ret = provider.jniCapture(device, s);
		if(ret != 0) {
			throw new H1ProviderException(-1);
		}
		return provider.getCapturedData();
	}
	
	/**
	 * 1:N扫描比对
	 * </br>
	 * @param cmnKey 密钥
	 * @param securityLevel 安全等级
	 * @param identifyData 要比对的采集数据
	 * @param templates 存储了n个模板base64字符串数组
	 * 
	 * @return 比对结果
	 * 
	 * @throws H1ProviderException 
	 */
	public int[] identifyTemplate(String [] cmnKey, String securityLevel, byte[] identifyData, String [] templates) throws H1ProviderException {
		// Null inputs fail here, before any provider call.
		if(cmnKey == null) {
			throw new NullPointerException();
		}
		if(securityLevel == null) {
			throw new NullPointerException();
		}
		if(identifyData == null) {
			throw new NullPointerException();
		}
		if(templates == null) {
			throw new NullPointerException();
		}
		
		if (provider.jniSetDecodingParameterForCmnKey() != 0) {// Parameter error
			throw new H1ProviderException(-1);
		}

		// Get follow seed
		byte[] seed = provider.getSeed();
		// Generate decoding parameter of license
		byte[] license = TemplateUtils.parseTemplate(cmnKey, seed);
		if(license == null) {
			throw new H1ProviderException(-1);
		}
		
		// Iterate all templates in base64 format and decode to binary format
		byte[][] decodedTemplates = new byte[templates.length][512];
		for (int i = 0; i < templates.length; i++) {
			byte[] decodedTemplate = Base64.decode(templates[i], Base64.NO_WRAP);
			decodedTemplates[i] = decodedTemplate;
		}
		
		// Invoke match JNI
		int status = provider.jniIdentifyMatch(license, LevelIndexer.indexOfLevel(securityLevel), identifyData, decodedTemplates);
		if (status != 0) {// Fail
			throw new H1ProviderException(-1);
		}
		
		return provider.getIdentifyResult();
	}
	
	/**
	 * Cancel current operation.
	 */
	public void cancel() throws H1ProviderException {
		int ret = provider.jniCancel();
		if(ret == 0 ) {
			System.out.println("cancel后i值为："+ret);
		} else {
			throw new H1ProviderException(-1);
		}
	}
	
	/**
	 * Close reader.
	 * 
	 * @return 0 means success. Any other value means failure.
	 */
	public int close() {
		if (device != null) {
			int status = provider.jniCloseDevice(device);
			// The transport is closed and device cleared even when the native close fails. -25
			// covers both a failed close and no open device.
			transport.close();
			// Switch usb status to close ok
			device = null;
			if (status == 0) {
				return 0;
			} else {
				return -25;
			}
		} else {
			return -25;
		}
	}
	
}
