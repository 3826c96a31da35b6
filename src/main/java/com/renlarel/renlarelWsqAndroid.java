package com.renlarel;

public class renlarelWsqAndroid {
    
    public renlarelWsqAndroid() {
    }

    static {
        // Loaded once when the class is first used; every native method depends on it.
        System.loadLibrary("renlarelWSQAndroidJni");
    }
    
    private native boolean JNIRawToWsqImage(int width, int height, float bitrate, byte[] dataRaw, byte[] dataWsq);
    
    private native boolean JNIWsqToRawImage(byte[] dataWsq, byte[] dataRaw);

    private native boolean JNIGetImageParameters(byte[] dataWsq);
    
    public int mHeight = 0;
    public int mWidth = 0;
    public int mWSQ_size = 0;
    public int mBMP_size = 0;
    public int mRAW_size = 0;
    public int mDPI = 0;

    public float	mBitrate	= 0.75f;
    
    
    /** Convert Raw Data to WSQ Data
     * @param width	The image width
     * @param height The image height
     * @param dataRaw	The raw data
     * @param dataWsq    The output wsq data array
     * @return	The conversion result. true means success, false means failed.
     */
    public boolean ConvertRawToWsq(int width, int height, byte[] dataRaw, byte[] dataWsq) {
        // Both arrays must be exactly one byte per pixel; a 500x500 image needs 250000 bytes in
        // each.
        if((dataRaw.length != (width*height)) || (dataWsq.length != (width*height))) {
            return false;
        }
        
        return JNIRawToWsqImage(width, height, mBitrate, dataRaw, dataWsq);
    }
    

    /** Get the Raw Data Size of a WSQ compressed fingerprint data
     * @param dataWsq	The WSQ Image Data array
     * @return	The data size of the image
     */
    public int GetWsqImageRawSize(byte[] dataWsq) {
        if(!JNIGetImageParameters(dataWsq)) {
            return 0;
        } else {
            // Returns 0 when the parameters could not be read, so 0 marks a failure rather than an
            // empty image.
            return mWidth*mHeight;
        }
    }
    

    /** Convert WSQ Data to Raw Data
     * @param dataWsq	The WSQ Image Data array
     * @param dataRaw	The raw data output
     * @return	The conversion result. true means success, false means failed.
     */
    public boolean ConvertWsqToRaw(byte[] dataWsq, byte[] dataRaw) {
        // mWidth and mHeight start at 0, so unless an earlier call has set them, this check passes
        // for any output array.
        if(dataRaw.length < (mWidth*mHeight)) {
            return false;
        }
        
        return JNIWsqToRawImage(dataWsq, dataRaw);
    }
}
