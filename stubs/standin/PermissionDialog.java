package standin;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Stand-in for the phone's USB permission dialog: a shadow of UsbManager.requestPermission that keeps
 * the request until the user answers it, then sends the app the system's reply.
 */
@Implements(UsbManager.class)
public class PermissionDialog extends ShadowUsbManager {

    private static UsbDevice device;
    private static PendingIntent reply;

    /**
     * Unlike Android, which shows the user a dialog, requestPermission here only stores the device
     * and the reply until answer is called.
     */
    @Implementation
    protected void requestPermission(UsbDevice usbDevice, PendingIntent pendingIntent) {
        device = usbDevice;
        reply = pendingIntent;
    }

    public static boolean isOpen() {
        return reply != null;
    }

    public static void answer(boolean allow) throws PendingIntent.CanceledException {
        UsbManager usbManager = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        if (allow) {
            ((PermissionDialog) Shadow.extract(usbManager)).grantPermission(device);
        }
        PendingIntent pendingIntent = reply;
        reply = null;
        pendingIntent.send(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, allow));
    }

    @Resetter
    public static void resetDialog() {
        ShadowUsbManager.reset();
        device = null;
        reply = null;
    }
}
