/*
 * Holds the intent extra keys and exit codes exchanged with the vein screens, and turns an exit
 * code into a user-facing Chinese message.
 */
package com.pelronor.app.sbtbiometrics.vein;

public class VeinConstants {

    /** 采集或认证时使用的 cmnKey */
    public final static String KEY_CMN_KEY = "cmnKey";
    /** 认证时使用的模板数组 */
    public final static String KEY_TEMPLATES = "templates";
    /** 认证时使用的安全等级, 取值 (小写: low / middlelow / middle / middlehigh / high) */
    public final static String KEY_SECURITY_LEVEL = "securitylevel";
    /** 指静脉超时时间 */
    public final static String KEY_TIMEOUT = "timeout";


    /** 识别结果 */
    public final static String RESULT_IDENTIFY_RESULT = "identifyResult";
    /** 采集得到的模板信息 */
    public final static String RESULT_TEMPLATE = "template";
    /** 操作结果 */
    public final static String RESULT_EXIT_CODE = "exitcode";

    /** 操作成功 */
    public final static int EXIT_CODE_SUCCESS = 0;
    /** 操作失败 */
    public final static int EXIT_CODE_FAIL = -1;
    /** 取消操作(返回键) */
    public final static int EXIT_CODE_CANCELED = -18;


    public static String getMsg(int exitCode) {
        // Codes -20, -19, -17, -15 and -14 share the start-parameter message with the code
        // appended, so getMsg(-15) gives that text ending in (-15). -6 maps to the USB connection
        // message and -21 to the timeout message.
        switch (exitCode) {
            case EXIT_CODE_SUCCESS:
                return "操作成功";

            case EXIT_CODE_CANCELED:
                return "用户取消操作";

            case -6:
                return "连接指静脉设备失败，或因为用户拒绝授权连接USB设备";

            case -20:
            case -19:
            case -17:
            case -15:
            case -14:
                return "启动参数错误（" + exitCode + "）";

            case -21:
                return "指静脉设备请求超时";
        }

        // Any unlisted code, EXIT_CODE_FAIL included, gets the generic device-error text with the
        // code appended.
        return "指静脉设备处理中发生错误（" + exitCode + "）";
    }

    private VeinConstants() {

    }
}
