// Stand-in for xUtils' HttpUtils (library not served by any registry): keeps the timeout and user
// agent and starts requests and downloads as HttpHandlers (HttpURLConnection, background thread,
// callbacks on the main looper).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpUtils {
    private int timeout = 15000;
    private String userAgent;

    public HttpUtils() {
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** Connect and read timeout of later requests, in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public HttpUtils configUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** This stand-in keeps no response cache, so there is nothing to size. */
    public HttpUtils configHttpCacheSize(int httpCacheSize) {
        return this;
    }

    /**
     * This stand-in keeps no cookies of its own (the app only ever passes null); HttpURLConnection
     * uses the process-wide CookieHandler, if any.
     */
    public HttpUtils configCookieStore(Object cookieStore) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, null, timeout, userAgent, callBack);
        handler.start();
        return handler;
    }

    /** GETs url into the file at target; onSuccess gets that File. */
    public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, new File(target),
                timeout, userAgent, callBack);
        handler.start();
        return handler;
    }
}
