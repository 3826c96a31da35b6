/*
 * Runs fingerprint capture on a background thread and reports to a Handler by message code. start
 * launches one ScanThread if none exists, and stop asks it to end and joins it; both synchronize
 * on the FPScan instance. The thread opens the device once and announces the image size (10002),
 * then loops: it sets capture options, reads a raw frame and a second image, encodes the raw frame
 * to WSQ into MainActivity.mImagewsp, posts the second image for display (10003) and sleeps 100
 * ms. An error code outside three tolerated values closes the device, posts 10004 and ends the
 * thread.
 */
package com.renlarel.fingersdk;

import android.os.Handler;
import android.util.Log;

import com.renlarel.Scanner;
import com.renlarel.UsbDeviceDataExchangeImpl;
import com.renlarel.demo_finger_2017_8.MainActivity;
import com.renlarel.renlarelWsqAndroid;

public class FPScan {
    private UsbDeviceDataExchangeImpl mUsbHostCtx = null;
    private final Handler mHandler;
    private ScanThread mScanThread;
    /**
     * Replaced by each ScanThread constructor; run reads its mWSQ_size after each conversion as
     * the length to copy.
     */
    private renlarelWsqAndroid renlarelWsqAndroid=null;

    /**
     * Raw frame buffer, one byte per pixel, sized once the device opens.
     */
    private byte[] mImageFP = null;		//图像数据
    /**
     * Filled by GetImage2; this same array is posted in every 10003 message and overwritten on the
     * next pass.
     */
    private byte[] mImageDes = null;		//图像特征数据

    /**
     * Held while the thread posts a frame and sleeps.
     */
    private Object mSyncObj = new Object();	//线程同步对象
    public FPScan(UsbDeviceDataExchangeImpl usbhostctx, Handler handler) {
        mHandler = handler;
        mUsbHostCtx = usbhostctx;
    }
    public synchronized void start() {
        // 启动采集线程
        if (mScanThread == null){
            mScanThread = new ScanThread();
            mScanThread.start();
        }
    }

    public synchronized void stop() {
        // 停止采集线程并等待其结束
        if (mScanThread != null) {
            // Blocks until run returns; on a normal exit run closes the device before returning.
            mScanThread.shutdown();
            mScanThread = null;
        }
    }

    //采集指纹线程
    private class ScanThread extends Thread {
        private Scanner scanner = null;				//采集设备
        private int scanOption;                     //采集图像模式
        private int scanFlags;						//采集模式状态
        private int errorCode;                      //错误信息

        /**
         * Volatile because shutdown sets it from another thread while run polls it once per pass.
         */
        private volatile boolean stopRequested = false;
        /**
         * Read and written only by the scan thread; set once the buffers are sized and the size
         * has been announced.
         */
        private boolean deviceReady = false;
        //构造函数
        public ScanThread() {
            scanner = new Scanner();
            stopRequested = false;
            deviceReady = false;
            renlarelWsqAndroid = new renlarelWsqAndroid();
        }

        public void run() {
            String wsqHex="";
            // Checked at the top of each pass, so a stop request takes effect only after the
            // current capture and sleep.
            while (stopRequested == false) {
                //打开设备
                if(!deviceReady) {
                    // On open failure the USB context is closed instead of the scanner, and the
                    // thread ends after posting the error text (10001) and 10004.
                    if (scanner.OpenDeviceOnInterfaceUsbHost(mUsbHostCtx) == false) {
                        mUsbHostCtx.CloseDevice();
                        mHandler.obtainMessage(10001, -1, -1, scanner.GetErrorMessage()).sendToTarget();
                        mHandler.obtainMessage(10004).sendToTarget();    //通知设备打开失败
                        return;
                    }

                    //获取采集图像尺寸参数
                    if( scanner.GetImageSize() == false ){
                        scanner.CloseDeviceUsbHost();
                        mHandler.obtainMessage(10001, -1, -1, scanner.GetErrorMessage()).sendToTarget();
                        mHandler.obtainMessage(10004).sendToTarget();    //通知设备打开失败
                        return;
                    }
                    int image_width = scanner.GetImageWidth();		//获取图像宽度
                    int image_height = scanner.GetImaegHeight();	//获取图像高度

                    //获取图像数据放到mImageFP中
                    mImageFP = new byte[image_width*image_height];
                    mImageDes = new byte[image_width*image_height];
                    //初始化显示
                    String str_msg = "" + image_width + ":" + image_height;
                    // arg1 and arg2 carry width and height so the receiver can size its bitmap;
                    // the string repeats them as width:height.
                    mHandler.obtainMessage(10002, image_width, image_height, str_msg).sendToTarget();
                    deviceReady = true;	//标识设备处于打开状态
                }

                // Flags are rebuilt from zero on every pass, so 0x40 is the only bit set.
                scanFlags = 0;
                //设置采集图像选项
                scanOption = 65;
                //设置采集模式
                scanFlags |= 0x40;
                //设置采集状态
                if( scanner.SetOptions(scanFlags, scanOption) == false)
                {
                    // An options failure is only reported; the capture below still runs.
                    mHandler.obtainMessage(10001, -1, -1, scanner.GetErrorMessage()).sendToTarget();
                }

                boolean fpRet=false;
                boolean fpRet1=false;

                // Both reads run every pass regardless of each other's result: GetFrame fills
                // mImageFP and GetImage2 with mode 1 fills mImageDes.
                fpRet = scanner.GetFrame(mImageFP);
                fpRet1=scanner.GetImage2(1,mImageDes);
                Log.e("ZZ",String.valueOf(fpRet));
                Log.e("ZZ",String.valueOf(fpRet1));
                if (fpRet) {
                    Log.e("ZZ",String.valueOf(fpRet));
                    Log.e("ZZ",String.valueOf(fpRet1));
                    // The output buffer is as large as the raw frame; only the first mWSQ_size
                    // bytes are kept.
                    byte[] wsqb=new byte[mImageFP.length];
                    renlarelWsqAndroid.ConvertRawToWsq(scanner.GetImageWidth(),scanner.GetImaegHeight(),mImageFP,wsqb);
                    wsqHex=bytesToHex(wsqb);
                    // A new array each time, so a reader holding the previous one still sees a
                    // complete image.
                    MainActivity.mImagewsp= new byte[renlarelWsqAndroid.mWSQ_size];
                    System.arraycopy(wsqb,0, MainActivity.mImagewsp,0,renlarelWsqAndroid.mWSQ_size);
                }

                if(fpRet){
                    // wsqHex holds the hex of the first 8 WSQ bytes.
                    mHandler.obtainMessage(10005, -1, -1, wsqHex+scanner.GetErrorMessage()).sendToTarget();
                    errorCode = scanner.GetErrorCode();
                    // Codes 4306, 536870913 and 536870914 let the loop continue; any other code
                    // closes the device and ends the thread even though the frame was read and
                    // encoded.
                    if( (errorCode != 4306)
                            && (errorCode != 536870913)
                            &&  (errorCode != 536870914) )
                    {
                        scanner.CloseDeviceUsbHost();
                        mHandler.obtainMessage(10004).sendToTarget();    //通知设备打开失败
                        return;
                    }
                }


                //如果采集失败
                if(fpRet1 == false)
                {
                    //转发错误提示；错误码不是 4306、536870913、536870914 时关闭设备，结束线程并通知主线程
                    mHandler.obtainMessage(10001, -1, -1, scanner.GetErrorMessage()).sendToTarget();
                    errorCode = scanner.GetErrorCode();
                    if( (errorCode != 4306)
                            && (errorCode != 536870913)
                            &&  (errorCode != 536870914) )
                    {
                        scanner.CloseDeviceUsbHost();
                        mHandler.obtainMessage(10004).sendToTarget();    //通知设备打开失败
                        return;
                    }
                }

                //等待能被显示
                synchronized (mSyncObj) {
                    //转发采集图像数据通知显示图片
                    mHandler.obtainMessage(10003, -1, -1, mImageDes).sendToTarget();

                    try {
                        // Paces the loop at about one capture per 100 ms plus capture time.
                        Thread.sleep(100);	//进程暂停100ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after a stop request; each early return closes the device on its own
            // path.
            scanner.CloseDeviceUsbHost();
        }
        //前8个字节转Hex
        public String bytesToHex(byte[] bytes) {
            StringBuilder sb = new StringBuilder();
            if (bytes == null || bytes.length <= 0) {
                return null;
            }
            for (int i = 0; i < 8; i++) {
                int v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    sb.append(0);
                }sb.append(hv);
            }return sb.toString();
        }

        public void shutdown() {
            // Set before join so the loop sees it on its next check; join then waits for run to
            // return.
            stopRequested = true;
            try {
                join();
            } catch (InterruptedException e) {
                // If the joining thread is interrupted, shutdown returns while the scan thread may
                // still be running.
                e.printStackTrace();
            }
        }
    }
}
