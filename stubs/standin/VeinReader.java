package standin;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the H1 finger-vein reader: a USB device 0x04A4:0x005B with one interface holding a bulk
 * OUT and a bulk IN endpoint, and a Robolectric shadow of UsbDeviceConnection.bulkTransfer that plays
 * the reader. Each command written to OUT is answered on IN the way UsbTransport reads it: one length
 * byte up to 127, else 0x80|n and n big-endian length bytes; the payload; one status byte. CAPTURE
 * answers with the pixels of the image lying on the reader, SERIAL with the serial number.
 */
@Implements(UsbDeviceConnection.class)
public class VeinReader extends ShadowUsbDeviceConnection {

    public static final byte OPEN = 1;
    public static final byte CLOSE = 2;
    public static final byte LED = 3;
    public static final byte BUZZER = 4;
    public static final byte CAPTURE = 5;
    public static final byte SERIAL = 6;

    static final byte NO_FINGER = 1;
    static final byte UNKNOWN_COMMAND = 2;

    public static final String NAME = "/dev/bus/usb/001/002";
    public static final String SERIAL_NUMBER = "H1A0010042";

    /** Pixels of the image lying on the reader; null when nothing lies there. */
    private static byte[] finger;

    /** What the reader still has to send on the IN endpoint. */
    private byte[] answer = new byte[0];
    private int sent;

    public static UsbDevice device() {
        return usbDevice(NAME, 0x04A4, 0x005B, SERIAL_NUMBER);
    }

    /** A device with one interface of a bulk OUT and a bulk IN endpoint. */
    public static UsbDevice usbDevice(String name, int vendorId, int productId, final String serialNumber) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        return new UsbDevice.Builder(name, vendorId, productId, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[] {configuration}, serialNumber, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serialNumber;
                    }
                });
    }

    public static void lay(Pgm image) {
        finger = image == null ? null : image.pixels;
    }

    @Resetter
    public static void reset() {
        finger = null;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        if (!usbManager.getDeviceList().containsKey(NAME)) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            answer = answer(buffer[0]);
            sent = 0;
            return length;
        }
        int count = Math.min(length, answer.length - sent);
        System.arraycopy(answer, sent, buffer, 0, count);
        sent += count;
        return count > 0 ? count : -1;
    }

    private static byte[] answer(byte command) {
        switch (command) {
            case CAPTURE:
                return finger == null ? frame(new byte[0], NO_FINGER) : frame(finger, (byte) 0);
            case SERIAL:
                return frame(SERIAL_NUMBER.getBytes(StandardCharsets.US_ASCII), (byte) 0);
            case OPEN:
            case CLOSE:
            case LED:
            case BUZZER:
                return frame(new byte[0], (byte) 0);
            default:
                return frame(new byte[0], UNKNOWN_COMMAND);
        }
    }

    private static byte[] frame(byte[] payload, byte status) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        int length = payload.length;
        if (length <= 127) {
            frame.write(length);
        } else {
            int bytes = (32 - Integer.numberOfLeadingZeros(length) + 7) / 8;
            frame.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                frame.write(length >> (8 * i));
            }
        }
        frame.write(payload, 0, length);
        frame.write(status);
        return frame.toByteArray();
    }
}
