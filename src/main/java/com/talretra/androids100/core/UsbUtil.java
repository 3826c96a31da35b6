package com.talretra.androids100.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Holds the UsbManager, the UsbDevice and the H1Session.
 */
public class UsbUtil {
	
	/**
	 * Eager singleton. Its fields stay null until init is called.
	 */
	private static final UsbUtil instance = new UsbUtil();
	
	private UsbUtil() {
	}
	
	public static UsbUtil getInstance() {
		return UsbUtil.instance;
	}
	
	private final String TAG = "ZniProvicerAndUsbUtil";
	private UsbManager usbManager;
	private UsbDevice usbDevice;
	private H1Session session;
	
	/**
	 * Create the session and look up the usb device
	 */
	public void init(Context context) {
		// Each init replaces the session and looks up the manager and device again.
		session = new H1Session();
		/**
		 * UsbManager is the centralized class used to access the USB state and communicate with USB devices that have been attached as a USB host device.
		 */
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		/**
		 * USB peripheral or accessory device attached to the USB host (or vice versa).
		 */
		usbDevice = UsbDeviceFinder.findDevice(usbManager);
	}
	
	/**
	 * Get UsbManager
	 * @return
	 */
	public UsbManager getUsbManager() {
		return this.usbManager;
	}
	
	/**
	 * Get UsbDevice
	 * @return
	 */
	public UsbDevice getUsbDevice() {
		return this.usbDevice;
	}
	
	/**
	 * Get Fvas_lib Session
	 * @return
	 */
	public H1Session getSession() {
		return session;
	}
	
}
