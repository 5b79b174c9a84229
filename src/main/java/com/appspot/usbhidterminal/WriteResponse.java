/*
 * Holds the outcome of a write: a success flag, a message and error-code bytes, all public and
 * mutable.
 */
package com.appspot.usbhidterminal;

public class WriteResponse {
    public boolean success;
    public String message;
    public byte errorCode[];

    public WriteResponse(boolean success, String message, byte[] errorCode) {
        this.success = success;
        this.message = message;
        this.errorCode = errorCode;
    }
}
