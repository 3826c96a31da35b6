/*
 * Wraps the fingerprint SDK for a host: collectFinger starts a fresh FingerPrint session that
 * scans on a background thread, and getFingerWsqStr returns, as Base64, the latest WSQ bytes the
 * scan thread stores in the static mImagewsp. Both entry points first run a DateChecker comparison
 * against a fixed date and only show a toast when it returns true. fingerHandler sizes a grayscale
 * bitmap from a 10002 message and paints frames from 10003 messages, while SDK messages go to
 * whichever handler the caller passes to collectFinger.
 */
package com.renlarel.demo_finger_2017_8;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.renlarel.fingersdk.FingerPrint;

public class MainActivity {
    private int mImageWidth = 0;		//图像宽度
    private int mImageHeight = 0;		//图像高度
    private Bitmap mBitmapFP = null;	//位图界面显示
    private Canvas mCanvas = null;		//画布界面显示
    private Paint mPaint = null;		//画布界面显示

    /**
     * Notified after each drawn frame so any thread waiting on it can continue.
     */
    private Object mSyncObj = new Object();	//线程同步对象
    /**
     * Static so the scan thread can write to it directly; each successful capture replaces it with
     * a new array sized to the encoded length.
     */
    public static byte[] mImagewsp = null;
    /**
     * One packed colour per pixel, reused by every showBitmap call.
     */
    private int[] mPixels;
    //handler消息处理
    private final Handler fingerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes match those FPScan posts: 10001 carries text, 10002 the image size in arg1 and
            // arg2, 10003 the image bytes.
            switch (msg.what) {
                case 10001:        //显示消息
                    String str_msg = (String) (msg.obj);
                    break;
                case 10002:    //初始化位图、画图
                    int image_width = msg.arg1;
                    int image_height = msg.arg2;
                    // Must be handled before any 10003 message, since showBitmap writes into the
                    // buffers created here.
                    initFingerPictureParameters(image_width, image_height);
                    break;
                case 10003:   //获取图像数据
                    byte[] finger_image_data = (byte[])(msg.obj);
                    showBitmap(finger_image_data);
                    break;
            }
        }
    };
    private FingerPrint fingerPrint=new FingerPrint();

    /**
     * 按图像宽高初始化像素缓存、位图、画布和灰度画笔
     */
    private void initFingerPictureParameters(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
        // One int per pixel; a 256x360 sensor gives 92160 entries, and showBitmap reads exactly
        // that many input bytes.
        mPixels = new int[mImageWidth * mImageHeight];
        mBitmapFP = Bitmap.createBitmap(mImageWidth, mImageHeight, Bitmap.Config.RGB_565);
        mCanvas = new Canvas(mBitmapFP);
        mPaint = new Paint();
        ColorMatrix colorMatrix_gray = new ColorMatrix();
        // Zero saturation makes the paint's filter render everything drawn through it in gray.
        colorMatrix_gray.setSaturation(0);
        ColorMatrixColorFilter colorFilter_gray = new ColorMatrixColorFilter(colorMatrix_gray);
        mPaint.setColorFilter(colorFilter_gray);
    }

    /**
     * 将灰度图像数据绘制到位图上
     */
    private void showBitmap(byte[] data) {
        // Input must hold at least width*height bytes, one unsigned gray level per pixel in row
        // order; masking with 0xff turns byte -1 into 255.
        for (int k = 0; k < mImageWidth * mImageHeight; k++) {
            int gray = data[k] & 0xff;
            mPixels[k] = Color.rgb(gray, gray, gray);
        }
        // Stride equals the width, so the int array is read as tightly packed rows.
        mCanvas.drawBitmap(mPixels, 0, mImageWidth, 0, 0, mImageWidth, mImageHeight, false, mPaint);
        synchronized (mSyncObj) {
            mSyncObj.notifyAll();
        }
    }

    /**
     * 退出销毁设备
     */
    public void onDestroy() {
        // Stops the scan thread and releases the USB context through FingerPrint.
        fingerPrint.destory();
    }

    /**
     * 获取采集的指纹WSQ数据的Base64字符串
     */
    public String getFingerWsqStr(Context context) {
        String result = null;
        DateChecker dateChecker = new DateChecker();
        // The encoding below runs only when this comparison returns false.
        boolean resule1 = dateChecker.isExpired("2017-12-31");
        if (resule1) {
            Toast.makeText(context,"该产品已过期！",Toast.LENGTH_SHORT).show();
        } else {
            // mImagewsp stays null until the scan thread encodes a first frame, so an early call
            // gets the fixed failure text.
            if (mImagewsp == null){
                result= "获取指纹失败";
            }else {
                result=Base64.encodeToString(mImagewsp, Base64.NO_WRAP);
            }
        }
        // Stays null when the date check returns true, since only the toast is shown then.
        return result;
    }

    /**
     * 采集指纹
     */
    public void collectFinger(Context context,Handler mHandler){
        DateChecker dateChecker = new DateChecker();
        boolean resule1 = dateChecker.isExpired("2017-12-31");
        if (resule1) {
            Toast.makeText(context,"该产品已过期！",Toast.LENGTH_SHORT).show();
        } else {
            // The earlier instance is destroyed before the field is replaced, so its device and scan
            // thread do not outlive it.
            fingerPrint.destory();
            fingerPrint=new FingerPrint();
            // FingerPrint.init returns true unconditionally, so a device failure shows up through
            // startScan.
            boolean initResult = fingerPrint.init(context, mHandler);
            if (initResult) {
                boolean startScanReuslt = fingerPrint.startScan();
                if (startScanReuslt) {
                    Toast.makeText(context,"开始获取指纹!",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,"开始获取指纹失败!",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context,"初始化失败!",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
