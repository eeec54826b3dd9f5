// Stand-in for xUtils' ResponseInfo (library not served by any registry): the result of a request
// (the body text, or the downloaded file) and its HTTP status code.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;
    public final int statusCode;

    ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
