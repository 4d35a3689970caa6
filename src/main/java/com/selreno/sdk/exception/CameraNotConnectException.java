/*
 * Declares a checked exception that callers must catch or declare, built with the four standard
 * Exception constructors.
 */
package com.selreno.sdk.exception;

public class CameraNotConnectException extends Exception {
	public CameraNotConnectException() {
        super();
    }

    public CameraNotConnectException(String message) {
        super(message);
    }

    public CameraNotConnectException(String message, Throwable cause) {
        super(message, cause);
    }

    public CameraNotConnectException(Throwable cause) {
        super(cause);
    }
}
