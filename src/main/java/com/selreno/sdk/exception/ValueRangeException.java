/*
 * Declares a checked exception with the four standard Exception constructors, passing message and
 * cause unchanged.
 */
package com.selreno.sdk.exception;

public class ValueRangeException extends Exception {
    public ValueRangeException() {
        super();
    }

    public ValueRangeException(String message) {
        super(message);
    }

    public ValueRangeException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValueRangeException(Throwable cause) {
        super(cause);
    }
}
