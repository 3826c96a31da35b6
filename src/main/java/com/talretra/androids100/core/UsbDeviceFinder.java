/*
 * Returns the first attached USB device matching one fixed vendor and product ID pair, or null
 * when none matches. With several matching devices, HashMap order decides which is returned.
 */
package com.talretra.androids100.core;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

public class UsbDeviceFinder {
    public static UsbDevice findDevice(UsbManager usbManager) {
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();

        if (usbDevices.size() == 0) {
            return null;
        }

        for (UsbDevice device : usbDevices.values()) {
            int vendorId = device.getVendorId();
            int productId = device.getProductId();

            if (0x04A4 == vendorId && 0x005B == productId) {
                return device;
            }
        }

        return null;
    }

}
