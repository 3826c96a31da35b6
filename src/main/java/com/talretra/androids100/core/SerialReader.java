/*
 * Singleton that reads the device serial number. startReadSerial finds the device through UsbUtil
 * and requests USB permission. Once permission is granted, readSerial opens the session, reads the
 * serial, and releases the provider through ProviderReleaser. Results and error codes go to the
 * callback stored by the latest startReadSerial call.
 */
package com.talretra.androids100.core;

import android.content.Context;

import com.talretra.androids100.callback.ResultCallback;
import com.talretra.androids100.exception.H1ProviderException;
import com.talretra.androids100.m.ReadSerialCallBack;

public class SerialReader {
    private static final SerialReader INSTANCE = new SerialReader();
    /**
     * Replaced on each startReadSerial; readSerial reports to whichever callback is stored when
     * permission arrives.
     */
    private ReadSerialCallBack callback;

    private SerialReader() {

    }

    public static SerialReader getInstance() {
        return INSTANCE;
    }

    private void readSerial() {
        if (!UsbUtil.getInstance().getUsbManager().hasPermission(UsbUtil.getInstance().getUsbDevice())) {
            callback.readSerialError(-9);
        }
        try {
            // An H1ProviderException from open or from readSerialNumber is reported as -8.
            UsbUtil.getInstance().getSession().open(UsbUtil.getInstance().getUsbManager(), UsbUtil.getInstance().getUsbDevice());
            String serialNum = UsbUtil.getInstance().getSession().readSerialNumber();
            callback.readSerailSuccess(serialNum);
        } catch (H1ProviderException e) {
            callback.readSerialError(-8);
        } finally {
            // The finally block runs on success and on failure alike, so the provider is released
            // after every read attempt.
            ProviderReleaser.getInstance().release();
        }
    }

    public void startReadSerial(Context context, ReadSerialCallBack _callBack) {
        this.callback = _callBack;
        UsbUtil.getInstance().init(context);
        if (UsbUtil.getInstance().getUsbDevice() == null) {
            // No device gives -6 without asking for permission.
            callback.readSerialError(-6);
        } else {
            UsbPermissionRequester.getInstance().requestPermission(context, UsbUtil.getInstance().getUsbManager(),
                    UsbUtil.getInstance().getUsbDevice(), new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            // Any other exception thrown while reading is caught here and also
                            // reported as -8.
                            try {
                                readSerial();
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.readSerialError(-8);
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A denied permission gives -6, the same code as a missing device.
                            callback.readSerialError(-6);
                        }
                    });
        }
    }
}
