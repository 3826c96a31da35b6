/*
 * Callback told whether USB permission was granted or denied; UsbPermissionReceiver calls it.
 */
package com.talretra.androids100.callback;

public interface UsbPermissionCallback {

	void onGranted();

	void onDenied();

}
