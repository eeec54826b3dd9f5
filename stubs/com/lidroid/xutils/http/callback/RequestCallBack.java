// Stand-in for xUtils' RequestCallBack (library not served by any registry): the callbacks of one
// request, all called on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    private String requestUrl;

    public RequestCallBack() {
    }

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public void onCancelled() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** The full URL of the request, query string included. */
    public String getRequestUrl() {
        return requestUrl;
    }

    /** Set by HttpHandler before onStart. */
    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }
}
