/*
 * Error kinds passed as ints through HttpCallback; getCode gives each one's fixed number.
 */
package com.vallafen.service.httplibrary;

public enum ErrorType {
    None(0),
    WebRequestError(1),
    Unknown(2);

    private final int code;

    ErrorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
