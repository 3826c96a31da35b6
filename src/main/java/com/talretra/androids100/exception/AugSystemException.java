/*
 * AugException subclass with no default constructor, so each instance gets an explicit ErrorCode
 * and optionally a cause.
 */
package com.talretra.androids100.exception;

import com.talretra.androids100.constant.ErrorCode;

public class AugSystemException extends AugException {

    public AugSystemException(ErrorCode errorCode) {
        super(errorCode);
    }

    public AugSystemException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
