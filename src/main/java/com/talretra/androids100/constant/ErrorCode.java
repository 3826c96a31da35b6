/*
 * Four named error kinds; the enum gives them no numeric values.
 */
package com.talretra.androids100.constant;

public enum ErrorCode {

	DEFAULT_ERROR,

	CRYPT_FAILED,

	HASH_MISMATCH,

	DECRYPT_FAILED
}
