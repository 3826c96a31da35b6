/*
 * Listens for the USB permission broadcast and forwards its outcome to a UsbPermissionCallback.
 * Callers set the callback and the expected device name before the broadcast arrives. A grant
 * counts only for that device, while a denial is reported for any device.
 */
package com.talretra.androids100.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.talretra.androids100.callback.UsbPermissionCallback;

public class UsbPermissionReceiver extends BroadcastReceiver {

	protected UsbPermissionCallback callback = null;
	protected String deviceName = "";

	public UsbPermissionReceiver() {
	}

	public void setCallback(UsbPermissionCallback newCallback) {
		this.callback = newCallback;
	}
	
	public void setDeviceName(String name) {
		deviceName = name;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		// Other actions, and broadcasts without a device extra, are ignored.
		if ("com.android.example.USB_PERMISSION".equals(intent.getAction())) {
			UsbDevice device = (UsbDevice) intent
					.getParcelableExtra(UsbManager.EXTRA_DEVICE);

			if (device != null) {
				if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					if (callback != null)
						callback.onDenied();
				} else {// 用设备名判断是哪个设备
					String name = device.getDeviceName();
					// A grant for a device with any other name triggers no callback.
					if (name.equals(deviceName)) {
						if (callback != null) {
							callback.onGranted();
						}
					}
				}
			}
		}

	}

}
