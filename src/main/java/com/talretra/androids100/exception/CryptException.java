/*
 * AugSystemException subclass; its constructor taking only an exception wraps it under
 * ErrorCode.CRYPT_FAILED, and the others take the code explicitly.
 */
package com.talretra.androids100.exception;

import com.talretra.androids100.constant.ErrorCode;

public class CryptException extends AugSystemException {

    public CryptException(ErrorCode errorCode) {
        super(errorCode);
    }

    public CryptException(ErrorCode errorCode, Exception cause) {
        super(errorCode, cause);
    }

    public CryptException(Exception e) {
        super(ErrorCode.CRYPT_FAILED, e);
    }
}
