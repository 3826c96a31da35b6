/*
 * Checked exception base that carries an ErrorCode, which subclasses set through these
 * constructors and read through the protected field.
 */
package com.talretra.androids100.exception;

import com.talretra.androids100.constant.ErrorCode;
import com.talretra.androids100.util.StringUtils;

public class AugException extends Exception {
    /**
     * Used only by the no-argument constructor; the other constructors overwrite it.
     */
    protected ErrorCode errorCode = ErrorCode.DEFAULT_ERROR;

    public AugException() {
        super();
    }

    public AugException(ErrorCode errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public AugException(ErrorCode errorCode, Throwable cause) {
        this(errorCode);
        // Throwable allows initCause only once, so a cause set here cannot be replaced later.
        this.initCause(cause);
    }

    /**
     * Falls back to the cause's message when none was set. The result always goes through
     * StringUtils.nullToEmpty.
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (message == null) {
            message = this.getCause() == null ? null : this.getCause().getMessage();
        }
        return StringUtils.nullToEmpty(message);
    }
}
