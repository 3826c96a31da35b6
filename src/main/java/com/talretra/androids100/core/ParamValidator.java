/*
 * Singleton that checks start parameters. The public validate picks one of three private checks by
 * model and returns 0 or the first error code. Each check runs its local tests first, and only
 * then asks the provider about the comma-split key.
 */
package com.talretra.androids100.core;

import android.text.TextUtils;

import com.talretra.androids100.util.SecurityLevelUtils;
import com.talretra.androids100.util.StringUtils;

public class ParamValidator {
    private static final ParamValidator INSTANCE = new ParamValidator();

    private ParamValidator() {
    }

    /**
     * Checks run in order and the first failure wins. Only when all pass is the comma-split key,
     * e.g. "a,b" to ["a", "b"], given to provider.checkCmnKey. Its result is returned, with 0 meaning
     * success.
     */
    private int validate(String key, int timeoutMs, H1Session provider) {
        int result = 0;

        if (timeoutMs <= 0) {
            result = -15;
        } else if (TextUtils.isEmpty(key)) {
            result = -14;
        } else {
            result = provider.checkCmnKey(key.split(","));
            if (result == 0) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Adds the sdkMode test between the timeout and key tests, so timeoutMs 0 gives -15 before
     * sdkMode is looked at, and an unknown sdkMode gives -20 even with an empty key.
     */
    private int validate(String key, int timeoutMs, String sdkMode, H1Session provider) {
        int result = 0;

        if (timeoutMs <= 0) {
            result = -15;
        } else if (SecurityLevelUtils.toValue(sdkMode) == null) {
            result = -20;
        } else if (TextUtils.isEmpty(key)) {
            result = -14;
        } else {
            result = provider.checkCmnKey(key.split(","));
            if (result == 0) {
                result = 0;
            }
        }

        return result;
    }

    /**
     * Adds the Base64 test on sdkPW after sdkMode, so with a valid timeout an unknown sdkMode
     * gives -20 even when sdkPW is also not Base64.
     */
    private int validate(String key, int timeoutMs, String sdkMode, String sdkPW, H1Session provider) {
        int result = 0;

        if (timeoutMs <= 0) {
            result = -15;
        } else if (SecurityLevelUtils.toValue(sdkMode) == null) {
            result = -20;
        } else if (!StringUtils.isBase64(sdkPW)) {
            result = -19;
        } else if (TextUtils.isEmpty(key)) {
            result = -14;
        } else {
            result = provider.checkCmnKey(key.split(","));
            if (result == 0) {
                result = 0;
            }
        }

        return result;
    }

    public static ParamValidator getInstance() {
        return INSTANCE;
    }

    /**
     * Model 0 checks the timeout and key, 2 adds sdkMode, and 1 adds sdkMode and sdkPW. Any other
     * model matches no case and returns 0 without a check.
     */
    public int validate(String key, int timeoutMs, String sdkMode, String sdkPW, H1Session provider, int model) {
        int validateResult = 0;

        switch (model) {
            case 0:
                validateResult = validate(key, timeoutMs, provider);
                break;
            case 2:
                validateResult = validate(key, timeoutMs, sdkMode, provider);
                break;
            case 1:
                validateResult = validate(key, timeoutMs, sdkMode, sdkPW, provider);
                break;
        }

        return validateResult;
    }
}
