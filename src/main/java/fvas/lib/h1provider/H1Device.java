/*
 * Wraps one UsbTransport built from the given USB manager and device, and forwards command
 * execution and response reads to it, so every call on an instance acts on that same transport.
 */
package fvas.lib.h1provider;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.talretra.androids100.core.UsbTransport;

/**
 * H1Device.java
 *   H1 Device Object
 *
 */
public class H1Device {
    private UsbTransport commander;

    /**
     * The transport is built once here and never replaced, because commander has no setter.
     */
    public H1Device(UsbManager usbManager, UsbDevice usbDevice) {
        this.commander = new UsbTransport(usbManager, usbDevice);
    }

    public UsbTransport getCommander() {
        return commander;
    }

    public int executeCommand(byte[] inputBuffer) {
        return this.commander.sendCommand(inputBuffer);
    }

    public byte getResponseCode() {
        return this.commander.getStatusByte();
    }

    public byte[] getResponseData() {
        return this.commander.takeData();
    }

    public int getResponseDataLength() {
        return this.commander.getPayloadLength();
    }
}
