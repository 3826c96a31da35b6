package com.renlarel;

import android.hardware.usb.UsbDevice;

import standin.Pgm;
import standin.VeinReader;

/**
 * Stand-in for the fingerprint scanner driver: only the members FPScan calls, plus lay for the finger.
 * Its image size is the size of the grayscale image last laid on it; GetFrame and GetImage2 hand over
 * the pixels of the image lying there, and fail with NO_FINGER, on which FPScan keeps scanning, while
 * none does. After a good frame the error code is 0.
 */
public class Scanner {

    static final int NO_FINGER = 4306;
    static final int NOT_OPEN = -1;
    static final int NO_IMAGE_SIZE = -2;

    private static volatile Pgm finger;
    private static volatile Pgm lastLaid;

    private UsbDeviceDataExchangeImpl usbHost;
    private int errorCode;

    /** The scanner as a USB device, 0x2109:0x7638. */
    public static UsbDevice device() {
        return VeinReader.usbDevice("/dev/bus/usb/001/003", UsbDeviceDataExchangeImpl.VENDOR_ID,
                UsbDeviceDataExchangeImpl.PRODUCT_ID, null);
    }

    public static void lay(Pgm image) {
        finger = image;
        if (image != null) {
            lastLaid = image;
        }
    }

    public boolean OpenDeviceOnInterfaceUsbHost(UsbDeviceDataExchangeImpl usbHostCtx) {
        usbHost = usbHostCtx;
        return report(usbHostCtx.isOpen() ? 0 : NOT_OPEN);
    }

    public boolean CloseDeviceUsbHost() {
        usbHost = null;
        return true;
    }

    public boolean GetImageSize() {
        return report(lastLaid != null ? 0 : NO_IMAGE_SIZE);
    }

    public int GetImageWidth() {
        return lastLaid.width;
    }

    public int GetImaegHeight() {
        return lastLaid.height;
    }

    public boolean SetOptions(int flags, int option) {
        return true;
    }

    public boolean GetFrame(byte[] frame) {
        Pgm image = finger;
        if (usbHost == null || !usbHost.isOpen()) {
            return report(NOT_OPEN);
        }
        if (image == null) {
            return report(NO_FINGER);
        }
        System.arraycopy(image.pixels, 0, frame, 0, Math.min(frame.length, image.pixels.length));
        return report(0);
    }

    public boolean GetImage2(int option, byte[] image) {
        return GetFrame(image);
    }

    public int GetErrorCode() {
        return errorCode;
    }

    public String GetErrorMessage() {
        switch (errorCode) {
            case 0:
                return "ok";
            case NO_FINGER:
                return "no finger on the scanner";
            case NOT_OPEN:
                return "the scanner is not open";
            default:
                return "the scanner has no image size";
        }
    }

    private boolean report(int code) {
        errorCode = code;
        return code == 0;
    }
}
