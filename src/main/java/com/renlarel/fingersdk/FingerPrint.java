/*
 * Owns the USB context for a capture session and the FPScan that reads from it. init must run
 * first, because startScan and stopScan return false while the context is null. startScan stops
 * any running scan, reopens the device and starts a new FPScan; destory stops scanning and then
 * releases the context.
 */
package com.renlarel.fingersdk;

import android.content.Context;
import android.os.Handler;

import com.renlarel.UsbDeviceDataExchangeImpl;

public class FingerPrint {

    private boolean mStop = false;	//停止标识
    private UsbDeviceDataExchangeImpl mUsbHostCtx = null;
    private Handler mHandler = null;
    private FPScan mFPScan = null;

    public boolean init(Context context, Handler handler) {
        mHandler = handler;
        // This handler also receives every message FPScan posts.
        mUsbHostCtx = new UsbDeviceDataExchangeImpl(context, handler);
        return true;
    }

    public boolean startScan() {
        if (mUsbHostCtx == null)
            return false;

        if (mFPScan != null) {
            // Joined before the device is closed and reopened, so the old thread is no longer
            // using it.
            mFPScan.stop();
        }
        // Closing first resets a device that may have been left open.
        mUsbHostCtx.CloseDevice();
        if( mUsbHostCtx.OpenDevice(0, true) == false){
            return false;
        }else{
            mFPScan = new FPScan(mUsbHostCtx, mHandler);
            mFPScan.start();
        }
        return true;
    }

    public boolean stopScan() {
        if (mUsbHostCtx == null)
            return false;
        if (mFPScan != null) {
            mFPScan.stop();
            mFPScan = null;
        }
        mUsbHostCtx.CloseDevice();
        return true;
    }

    public boolean destory() {
        // Stops the scan and closes the device before the context is destroyed; without a prior
        // init, stopScan just returns false.
        stopScan();
        if (mUsbHostCtx != null) {
            mUsbHostCtx.Destroy();
            mUsbHostCtx = null;
        }
        return true;
    }

}
