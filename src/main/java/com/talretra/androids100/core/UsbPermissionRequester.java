/*
 * Singleton that gets USB permission for a device and reports the outcome to a ResultCallback. If
 * permission is already held, onSuccess runs at once on the caller's thread. Otherwise it
 * registers its receiver for the permission broadcast, gives the receiver the callback and device
 * name, and asks UsbManager for permission, which shows the system prompt.
 */
package com.talretra.androids100.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.talretra.androids100.callback.ResultCallback;
import com.talretra.androids100.callback.UsbPermissionCallback;
import com.talretra.androids100.receiver.UsbPermissionReceiver;

public class UsbPermissionRequester {
    private static final UsbPermissionRequester INSTANCE = new UsbPermissionRequester();
    /**
     * One receiver is reused for every request, and each request sets a new callback and device
     * name on it.
     */
    private UsbPermissionReceiver receiver;
    private PendingIntent permissionIntent = null;

    private UsbPermissionRequester() {
        this.receiver = new UsbPermissionReceiver();
    }

    public static UsbPermissionRequester getInstance() {
        return INSTANCE;
    }

    public void requestPermission(final Context context, UsbManager usbManager, UsbDevice usbDevice, final ResultCallback callback) {
        if (usbManager.hasPermission(usbDevice)) {
            callback.onSuccess();
            return;
        }

        // The PendingIntent and the filter use the same action string, so the permission answer is
        // delivered to this receiver.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.example.USB_PERMISSION"), 0);
        IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");  //初始化intentFilter,并更新BroadcastReceiver

        context.registerReceiver(receiver, filter);

        // The callback and device name are set before requestPermission, so the receiver has them
        // when the answer arrives.
        receiver.setCallback(new UsbPermissionCallback() {
            @Override
            public void onGranted() {
                callback.onSuccess();
            }

            @Override
            public void onDenied() {
                callback.onFailure();
            }
        });

        receiver.setDeviceName(usbDevice.getDeviceName());
        usbManager.requestPermission(usbDevice, permissionIntent);
    }
}
