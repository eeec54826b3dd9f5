// Stand-in for xUtils' HttpException (library not served by any registry): the error handed to
// RequestCallBack.onFailure for an I/O error or an HTTP status of 300 or more.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
