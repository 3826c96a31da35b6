/*
 * Checked exception that carries an int code, which also appears in its message.
 */
package com.talretra.androids100.exception;

public class H1ProviderException extends Exception {

    private int errorCode;

    public H1ProviderException(int code) {
        super("Unexpected error. (Detailed: " + code + ")");
        this.errorCode = code;
    }
}
