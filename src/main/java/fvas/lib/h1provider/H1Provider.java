/*
 * Declares the Java side of a native library that is loaded when the class initializes, and six of
 * its native methods take an H1Device. Beside them sit plain fields, each with a setter and a
 * getter that store and return the reference exactly as given, with no copy or check. No Java
 * method here reads those fields except their own getters, so each holds whatever a caller or
 * native code last set.
 */
package fvas.lib.h1provider;

/**
 * H1Provider class
 *
 */
public class H1Provider {
    static {
        // loadLibrary runs once, at class initialization. If the library cannot be found it throws
        // UnsatisfiedLinkError, and none of the native methods can then be called.
        System.loadLibrary("H1Provider");
    }

    private static final Integer INVALID_PARAMETER = -2;

    private static final Integer VALIDATION_STRING_LEN = 64;

    /**
     * Read H1 device serial number
     */
    public native int jniReadSerialNumber(H1Device usbHandle, String h1SerialNumber);

    /**
     * ty, id and sn are filled only through their setters. Until then they hold the defaults 0,
     * null and null.
     */
    private byte ty;
    private String id;
    private String sn;

    public void setMachineIdType(byte machineIdType) {
        this.ty = machineIdType;
    }

    public void setMachineId(String machineId) {
        this.id = machineId;
    }

    public void setH1SerialNumber(String h1SerialNumber) {
        this.sn = h1SerialNumber;
    }

    public byte getMachineIdType() {
        return ty;
    }

    public String getMachineId() {
        return id;
    }

    public String getH1SerialNumber() {
        return sn;
    }

    /**
     * Open H1 device
     */
    public native int jniOpenDevice(H1Device usbHandle);

    /**
     * Start capturing fingerprint from H1 device
     */
    public native int jniCapture(H1Device usbHandle, int enroll);

    /**
     * Cancel scanning fingerprint from H1 device
     */
    public native int jniCancel();

    private byte[] cd;

    /**
     * Stores the caller's array itself, so later changes to that array show through
     * getCapturedData.
     */
    public void setCapturedData(byte[] capturedData) {
        this.cd = capturedData;
    }

    public byte[] getCapturedData() {
        return cd;
    }

    /**
     * Create template from captured fingerprint image
     */
    public native int jniCreateTemplate(byte[] fingerData, byte[][] pReturnTemplateData);

    private byte[] cm;

    public void setCmnTemplateData(byte[] cmnTemplateData) {
        this.cm = cmnTemplateData;
    }

    public byte[] getCmnTemplateData() {
        return cm;
    }

    /**
     * Verify matching score
     */
    public native int jniVerifyMatch(
            byte[] pCapturedData,
            int iMaxMatchedScore,
            byte[] pCapturedTemplateData2,
            byte[] seed
    );


    /**
     * vr stays 0 until setVerifyResult runs, so reading 0 cannot tell an unset result from a
     * stored 0.
     */
    private int vr;

    public void setVerifyResult(int verifyResult) {
        this.vr = verifyResult;
    }

    public int getVerifyResult() {
        return vr;
    }

    private byte[] se;

    public void setSeed(byte[] seed) {
        this.se = seed;
    }

    public byte[] getSeed() {
        return se;
    }

    /**
     * Match captured fingerprint template against template data
     */
    public native int jniIdentifyMatch(
            byte[] capturedTemplateData,
            int statusPrint,
            byte[] templateData,
            byte[][] outResult
    );

    private int[] ir;

    public void setIdentifyResult(int[] identifyResult) {
        this.ir = identifyResult;
    }

    public int[] getIdentifyResult() {
        return ir;
    }

    /**
     * Close H1 device
     */
    public native int jniCloseDevice(H1Device usbHandle);

    /**
     * Control buzzer
     */
    public native int jniControlBuzzer(H1Device usbHandle, byte frequency, byte repeat, byte delay);

    /**
     * Control LED
     */
    public native int jniControlLed(H1Device usbHandle, byte what, byte color, byte repeat, byte delay);

    public native int jniDecodeLicenseKey(String licenseKey, byte[] msgBody);

    /**
     * Set decoding parameter for CMN license keys
     */
    public native int jniSetDecodingParameterForCmnKey();
}
