package com.android.college.base;

import com.lidroid.xutils.HttpUtils;

/**
 * Holds the one HttpUtils the screens share; it is made on first use with a 60 s connect timeout.
 */
public class HttputilHelp {

    private static HttpUtils httpUtils;

    private HttputilHelp() {
    }

    public static HttpUtils getHttpUtils() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils(60000);
        }
        return httpUtils;
    }
}
