/*
 * Singleton that prepares a USB device session and runs one timed capture on it at a time. start
 * finds the device through UsbUtil, validates the parameters, asks for USB permission and opens
 * the session. capture must come after start, because it uses the session and timeout that start
 * stored. capture arms a CountDownTimer and runs a CaptureTask in the background, and the shared
 * capturing flag decides which of the timeout, the task result or cancel reaches the listener: the
 * first to clear it wins. setStatus signals each outcome through the session's LED and buzzer
 * calls.
 */
package com.talretra.androids100.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.CountDownTimer;

import com.talretra.androids100.callback.CaptureCallback;
import com.talretra.androids100.callback.ResultCallback;
import com.talretra.androids100.callback.StartCallback;
import com.talretra.androids100.exception.H1ProviderException;

public class CaptureController {
    private static final CaptureController INSTANCE = new CaptureController();

    private String key;
    private H1Session provider;
    private int timeoutMs;
    private UsbManager usbManager;
    private UsbDevice usbDevice;

    private CaptureCallback listener;
    /**
     * Timer of the current capture; a CaptureTask compares its own copy with this field to tell
     * whether it still owns the capture.
     */
    private CountDownTimer timer;
    /**
     * Set by capture and cleared by whichever of the timeout, the task delivery or cancel ends the
     * capture; while true, both start and capture report -16.
     */
    private boolean capturing = false;

    private CaptureController() {
    }

    private int openProvider(H1Session provider, UsbManager manager, UsbDevice usbDevice) {
        return provider.open(manager, usbDevice);
    }

    private int closeProvider(H1Session provider) {
        // Stays -35 when close fails. It becomes 0 only after a clean close.
        int result = -35;

        if (provider.close() == 0) {
            result = 0;
        }

        return result;
    }

    public static CaptureController getInstance() {
        return INSTANCE;
    }

    /**
     * The fields are stored before any check, so even a rejected call replaces the session,
     * timeout and device that later captures use. Errors arrive in this order: -6 for no device,
     * -16 while capturing, then the ParamValidator code. onReady comes only after permission is
     * granted and open returns 0.
     */
    public void start(Context context, String key, String sdkMode, String sdkPW, int timeoutMs, int model, StartCallback startCallback) {
        UsbUtil.getInstance().init(context);

        this.provider = UsbUtil.getInstance().getSession();
        this.key = key;
        this.timeoutMs = timeoutMs;
        this.usbManager = UsbUtil.getInstance().getUsbManager();
        this.usbDevice = UsbUtil.getInstance().getUsbDevice();

        if (this.usbDevice == null) {
            startCallback.onError(-6);
            return;
        }

        if (capturing) {
            startCallback.onError(-16);
            return;
        }
        int validateResult = ParamValidator.getInstance().validate(key, timeoutMs, sdkMode, sdkPW, provider, model);
        if (validateResult != 0) {
            startCallback.onError(validateResult);
            return;
        }

        final StartCallback callback = startCallback;
        // This runs at once when permission is already held, or later from the receiver; it reads
        // the provider, manager and device fields as they are at that moment.
        UsbPermissionRequester.getInstance().requestPermission(context, this.usbManager, this.usbDevice, new ResultCallback() {
            @Override
            public void onSuccess() {
                int openResult = openProvider(provider, usbManager, usbDevice);
                if (openResult != 0) {
                    callback.onError(openResult);
                } else {
                    callback.onReady();
                }
            }

            @Override
            public void onFailure() {
                callback.onError(-6);
            }
        });
    }

    /**
     * A call made while a capture runs gets -16 on its own listener and leaves the running capture
     * and its listener untouched.
     */
    public void capture(CaptureCallback _listener) {
        if (capturing) {
            _listener.onError(-16);
            return;
        }
        this.listener = _listener;

        capturing = true;

        // With timeoutMs 5000 the tick interval is 4500 ms and onFinish fires after 5000 ms;
        // onTick is empty, so only the finish matters.
        timer = new CountDownTimer(timeoutMs, timeoutMs * 9 / 10) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Silent if the task or cancel already ended the capture; otherwise closes the
                // session, ignoring its result, shows ERROR and reports -21.
                if (capturing) {
                    capturing = false;
                    closeProvider(provider);

                    setStatus(H1_STATUS.ERROR, provider);
                    listener.onError(-21);

                }
            }
        };
        timer.start();

        CaptureTask captureTask = new CaptureTask();
        captureTask.execute(timeoutMs);
    }

    class CaptureTask extends AsyncTask<Object, Integer, byte[]> {
        // The timer of the capture this task belongs to; a later capture has another one.
        private final CountDownTimer captureTimer = timer;

        @Override
        protected byte[] doInBackground(Object... params) {
            return captureInBackground(params);
        }

        protected byte[] captureInBackground(Object[] params) {
            byte[] rawData = null;

            // If cancel or the timeout ended the capture before the background work starts, the
            // device is not touched and null is returned.
            if (capturing) {
                int timeoutMs = (Integer) params[0];
                setStatus(H1_STATUS.CAPTURING, provider);
                // A provider exception is dropped and leaves rawData null, which deliverCapture
                // reports as -34.
                try {
                    rawData = provider.capture(timeoutMs);
                } catch (H1ProviderException e) {
                }
            }
            return rawData;
        }

        @Override
        protected void onPostExecute(byte[] rawImage) {
            deliverCapture(rawImage);
        }

        protected void deliverCapture(byte[] rawData) {
            super.onPostExecute(rawData);
            if (captureTimer != null) {
                captureTimer.cancel();
            }

            // A task left over from a cancelled capture does not report into the next one.
            if (capturing && captureTimer == timer) {
                capturing = false;

                if (rawData == null) {
                    setStatus(H1_STATUS.ERROR, provider);
                    listener.onError(-34);
                } else {
                    setStatus(H1_STATUS.SUCCESS, provider);
                    listener.onCaptured(rawData);
                }
            }
        }
    }

    /**
     * The listener hears from cancel only when closing fails, with closeProvider's -35. The timer
     * is cancelled first, so onFinish cannot report -21. Clearing capturing silences the task's
     * later result. Without a running capture, only the CANCELED signal is sent.
     */
    public void cancel() {
        if (capturing) {
            timer.cancel();
            int result = closeProvider(provider);
            capturing = false;
            if (result != 0) {
                listener.onError(result);
                setStatus(H1_STATUS.ERROR, provider);
            } else {
                setStatus(H1_STATUS.CANCELED, provider);
            }

        } else {
            setStatus(H1_STATUS.CANCELED, provider);
        }
    }

    /**
     * Each case first sends the same LED command (0x3, 0, 0, 0), then a status-specific one.
     * SUCCESS sends no buzzer command. Provider exceptions are swallowed, so a failed signal never
     * changes what the listener receives.
     */
    private void setStatus(H1_STATUS status, H1Session provider) {
        try {
            switch (status) {
                case CAPTURING:
                    provider.controlLed((byte) 0x3, (byte) 0, (byte) 0, (byte) 0);
                    provider.controlLed((byte) 0x2, (byte) 2, (byte) 75, (byte) 75);
                    provider.controlBuzzer((byte) 0x2, (byte) 0, (byte) 1);
                    break;

                case ERROR:
                    provider.controlLed((byte) 0x3, (byte) 0, (byte) 0, (byte) 0);
                    provider.controlLed((byte) 0x1, (byte) 1, (byte) 0, (byte) 0);
                    provider.controlBuzzer((byte) 0x2, (byte) 0x40, (byte) 2);
                    break;

                case CANCELED:
                    provider.controlLed((byte) 0x3, (byte) 0, (byte) 0, (byte) 0);
                    provider.controlLed((byte) 0x2, (byte) 1, (byte) 0, (byte) 0);
                    provider.controlBuzzer((byte) 0x2, (byte) -128, (byte) 1);
                    break;

                case SUCCESS:
                    provider.controlLed((byte) 0x3, (byte) 0, (byte) 0, (byte) 0);
                    provider.controlLed((byte) 0x2, (byte) 1, (byte) 0, (byte) 0);
                    break;
            }
        } catch (H1ProviderException hpe) {
        }
    }

    private enum H1_STATUS {
        CAPTURING,
        ERROR,
        CANCELED,
        SUCCESS
    }


}
