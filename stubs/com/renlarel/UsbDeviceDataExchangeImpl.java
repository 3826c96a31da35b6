package com.renlarel;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;

/**
 * Stand-in for the fingerprint scanner's USB context: only the members FingerPrint and FPScan call.
 * OpenDevice succeeds only while a scanner (a USB device 0x2109:0x7638) is attached.
 */
public class UsbDeviceDataExchangeImpl {

    public static final int VENDOR_ID = 0x2109;
    public static final int PRODUCT_ID = 0x7638;

    private final UsbManager usbManager;
    private UsbDevice device;

    public UsbDeviceDataExchangeImpl(Context context, Handler handler) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public boolean OpenDevice(int index, boolean requestPermission) {
        for (UsbDevice attached : usbManager.getDeviceList().values()) {
            if (attached.getVendorId() == VENDOR_ID && attached.getProductId() == PRODUCT_ID) {
                device = attached;
                return true;
            }
        }
        return false;
    }

    public void CloseDevice() {
        device = null;
    }

    public void Destroy() {
        CloseDevice();
    }

    boolean isOpen() {
        return device != null;
    }
}
