package com.talretra.androids100.core;

import android.content.Context;

import com.talretra.androids100.api.ReadSerialCallBack;
import com.talretra.androids100.callback.ActionCallback;
import com.talretra.androids100.exception.H1ProviderException;

public class SerialReader {
    private static final SerialReader INSTANCE = new SerialReader();
    private ReadSerialCallBack callback;

    private SerialReader() {

    }

    public static SerialReader getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the provider and reads the serial. A provider failure reports -8.
     */
    private void readSerial() {
        if (!DeviceManager.getInstance().getUsbManager().hasPermission(DeviceManager.getInstance().getUsbDevice())) {
            callback.readSerialError(-9);
        }
        try {
            DeviceManager.getInstance().getProvider().open(DeviceManager.getInstance().getUsbManager(), DeviceManager.getInstance().getUsbDevice());
            String Sn = DeviceManager.getInstance().getProvider().readSerial();
            callback.readSerailSuccess(Sn);
        } catch (H1ProviderException e) {
            callback.readSerialError(-8);
        } finally {
            // The session is released whether the read succeeded or failed.
            DeviceSession.getInstance().release();
        }
    }

    public void startReadSerial(Context context, ReadSerialCallBack _callBack) {
        this.callback = _callBack;
        DeviceManager.getInstance().init(context);
        // With no device attached, -6 is reported and no permission is requested. A denied request
        // reports the same -6.
        if (DeviceManager.getInstance().getUsbDevice() == null) {
            callback.readSerialError(-6);
        } else {
            UsbPermissionRequester.getInstance().requestPermission(context, DeviceManager.getInstance().getUsbManager(),
                    DeviceManager.getInstance().getUsbDevice(), new ActionCallback() {
                        @Override
                        public void onSuccess() {
                            // Any other exception escaping readSerial, including one thrown from
                            // the callback, is also reported as -8.
                            try {
                                readSerial();
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.readSerialError(-8);
                            }
                        }

                        @Override
                        public void onFailure() {
                            callback.readSerialError(-6);
                        }
                    });
        }
    }
}
