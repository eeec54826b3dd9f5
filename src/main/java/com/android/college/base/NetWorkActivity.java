package com.android.college.base;

import android.os.Bundle;

import com.android.college.R;
import com.android.college.custom.CustomProgressDialog;
import com.android.college.utils.LogUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络基类
 *
 */
public abstract class NetWorkActivity extends BaseActivity {
    /**
     * Subclasses get the outcome of every request through onSuccess or onFailure, tagged with the
     * where code given when the request was sent.
     */
    private final static String TAG = NetWorkActivity.class.getSimpleName();

    /**
     * Passed as the status whenever a failure does not come from the server's stat field, so an
     * empty status marks a local failure.
     */
    private static final String DEFAULT_CODE = "";
    protected CustomProgressDialog progressDialog;
    private HttpUtils httpUtils;
    private List<NameValuePair> bodyParams;
    /**
     * One-shot flag: setBodyParams sets it, and the next request clears it after attaching
     * bodyParams (to a POST's body, a GET's query string).
     */
    private boolean existsBodyParam;
    private boolean existsFile;
    /**
     * Handlers of the requests sent from this screen. dismissDialog uses the size as the count of
     * requests still holding the dialog, and onDestroy cancels whatever is left.
     */
    private Vector<HttpHandler<String>> vector;
    /**
     * fileKey and uploadFile are parallel: the same index pairs a key with its file.
     */
    private String[] fileKey;
    private File[] uploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new CustomProgressDialog(this);
        httpUtils = HttputilHelp.getHttpUtils();
        // 50000 ms, so each request times out after 50 seconds.
        httpUtils.configTimeout(50000);
        vector = new Vector<HttpHandler<String>>();
    }

    /**
     * 请求开始
     *
     * @param where 请求码
     */
    protected void onStart(int where) {
    }

    /**
     * 请求取消
     *
     * @param where 请求码
     */
    protected void onCancelled(int where) {
    }

    /**
     * 进度显示
     *
     * @param total       总容量
     * @param current     当前容量
     * @param isUploading 是否上传
     * @param where       请求码
     */
    protected void onLoading(long total, long current, boolean isUploading, int where) {
    }

    /**
     * 基类请求方式
     *
     * @param method     请求方式
     * @param url        请求的url
     * @param argsKeys   请求参数key
     * @param argsValues 请求参数value
     * @param where      请求码
     */
    public void sendConnection(final HttpMethod method, String url, String[] argsKeys, String[] argsValues, int where, boolean showDialog) {
        // When offline, onFailure runs at once with network_failure and an empty status, and no
        // request is sent.
        boolean networkState = true;
        if (!UtilTools.isNetworkConnected(this)) {
            networkState = false;
            progressDialog.dismiss();
            onFailure(getResources().getString(R.string.network_failure), where, DEFAULT_CODE);
            return;
        }

        // Keys and values pair by index. This check runs after the offline return, so offline a
        // mismatch is not reported.
        if (argsKeys.length != argsValues.length)
            throw new IllegalArgumentException("check your Params key or value length!");

        HttpCallBack httpCallback = new HttpCallBack(where, showDialog, networkState);
        RequestParams params = new RequestParams();
        for (int i = 0; i < argsKeys.length; i++) {
            // Arguments go in the query string for every method, POST included. Body content comes
            // only from setBodyParams.
            params.addQueryStringParameter(argsKeys[i], argsValues[i]);
        }
        // Staged body and file params are attached to a POST's body; a GET sends the staged body
        // params in its query string and leaves staged files for the next POST.
        if (method == HttpMethod.POST) {
            if (existsBodyParam) {
                params.addBodyParameter(bodyParams);
                existsBodyParam = false;
            }
            if (existsFile) {
                int length = fileKey.length;
                // Files are sent as multipart, with an extra platform=Android field added each
                // time files are attached.
                params.setContentType("multipart/form-data");
                params.addBodyParameter("platform", "Android");
                for (int i = 0; i < length; i++) {
                    params.addBodyParameter(fileKey[i], uploadFile[i]);
                }
                // Makes the staged files one-shot: a later POST sends none unless setBodyParams is
                // called again.
                existsFile = false;
            }
        } else if (existsBodyParam) {
            for (NameValuePair pair : bodyParams) {
                params.addQueryStringParameter(pair.getName(), pair.getValue());
            }
            existsBodyParam = false;
        }
        // Applied before every send, so each request goes out with cache size 0 and no cookie
        // store, whatever was set earlier.
        httpUtils.configHttpCacheSize(0);
        httpUtils.configCookieStore(null);
        HttpHandler<String> httpHandler = httpUtils.send(method, url, params, httpCallback);
        httpCallback.handler = httpHandler;
        // Recorded so dismissDialog can count outstanding requests and onDestroy can cancel them.
        vector.add(httpHandler);
    }

    /**
     * 添加body请求参数
     *
     * @param bodyKey   参数key
     * @param bodyValue 参数value
     */
    public void setBodyParams(String[] bodyKey, String[] bodyValue) {
        if (bodyKey.length != bodyValue.length)
            throw new IllegalArgumentException("check your BodyParams key or value length!");
        // Replaces any body params staged earlier that no POST has sent yet.
        bodyParams = new ArrayList<NameValuePair>();
        String bodyParam = "body参数：";
        for (int i = 0; i < bodyKey.length; i++) {
            NameValuePair param = new BasicNameValuePair(bodyKey[i], bodyValue[i]);
            bodyParam += bodyKey[i] + "=" + bodyValue[i] + "&";
            bodyParams.add(param);
        }
        // Drops the trailing "&" from the log text. Keys {a,b} with values {1,2} log
        // "body参数：a=1&b=2". With no pairs, only the prefix is logged.
        if (bodyParam.lastIndexOf("&") > 0) {
            bodyParam = bodyParam.substring(0, bodyParam.length() - 1);
        }
        existsBodyParam = true;
        LogUtil.printELog(TAG, bodyParam);
    }

    /**
     * 添加body请求File文件参数
     *
     * @param fileKey    上传文件参数key
     * @param uploadFile 上传文件
     */
    public void setBodyParams(String[] fileKey, File[] uploadFile) {
        // Both arrays are stored by reference, so changing them before the POST changes what is
        // sent. Every file must be non-null, because getName is called on each one.
        if (fileKey.length != uploadFile.length)
            throw new IllegalArgumentException("check your BodyFile key or value length!");
        this.fileKey = fileKey;
        this.uploadFile = uploadFile;
        String bodyParam = "body file参数：";
        for (int i = 0; i < fileKey.length; i++) {
            bodyParam += fileKey[i] + "=" + uploadFile[i].getName() + "&";
        }
        if (bodyParam.endsWith("&")) {
            bodyParam = bodyParam.substring(0, bodyParam.length() - 1);
        }
        existsFile = true;
        LogUtil.printELog(TAG, bodyParam);
    }

    /**
     * 发送请求(无请求参数)
     *
     * @param method     请求方式
     * @param url        请求的url
     * @param where      请求码
     * @param showDialog 是否显示进度条
     */
    public void sendConnection(HttpMethod method, String url, int where, boolean showDialog) {
        // Empty arrays pass the length check and add no query parameters.
        sendConnection(method, url, new String[0], new String[0], where, showDialog);
    }

    /**
     * 发送get请求
     *
     * @param url        请求的url
     * @param argsKeys   请求参数key
     * @param argsValues 请求参数value
     * @param where      请求码
     */
    public void sendConnection(String url, String[] argsKeys, String[] argsValues, int where, boolean showDialog) {
        sendConnection(HttpMethod.GET, url, argsKeys, argsValues, where, showDialog);
    }

    /**
     * 发送get请求
     *
     * @param url        请求的url
     * @param argsKeys   请求参数key
     * @param argsValues 请求参数value
     * @param where      请求码
     * @param isShow     是否显示
     * @param cacheOpen  缓存开关（未使用）
     */
    public void sendConnection(String url, String[] argsKeys, String[] argsValues, int where, boolean isShow, boolean cacheOpen) {
        sendConnection(HttpMethod.GET, url, argsKeys, argsValues, where, isShow);
    }

    /**
     * 发送get请求
     *
     * @param url        请求的url
     * @param argsKeys   请求参数key
     * @param argsValues 请求参数value
     * @param where      请求码
     */
    public void sendConnection(String url, String[] argsKeys, String[] argsValues, int where) {
        sendConnection(HttpMethod.GET, url, argsKeys, argsValues, where, false);
    }

    /**
     * 发送get或post请求
     *
     * @param method     请求方式
     * @param url        请求的url
     * @param argsKeys   请求参数key
     * @param argsValues 请求参数value
     * @param where      请求码
     */
    public void sendConnection(HttpMethod method, String url, String[] argsKeys, String[] argsValues, int where) {
        sendConnection(method, url, argsKeys, argsValues, where, false);
    }

    /**
     * 发送get请求
     *
     * @param url        请求的url
     * @param argsKeys   请求参数key
     * @param argsValues 请求参数value
     */
    public void sendConnection(String url, String[] argsKeys, String[] argsValues) {
        // where defaults to 0, so every callback for these requests arrives with where 0.
        sendConnection(HttpMethod.GET, url, argsKeys, argsValues, 0, false);
    }

    /**
     * 发送get请求
     *
     * @param url        请求的url
     * @param argsKeys   请求参数key
     * @param argsValues 请求参数的value
     * @param isShow     是否显示进度
     */
    public void sendConnection(String url, String[] argsKeys, String[] argsValues, boolean isShow) {
        sendConnection(HttpMethod.GET, url, argsKeys, argsValues, 0, isShow);
    }

    /**
     * 发送请求(默认get)
     *
     * @param url        请求的url
     * @param where      请求码
     * @param showDialog 是否显示进度
     */
    public void sendConnection(String url, int where, boolean showDialog) {
        sendConnection(HttpMethod.GET, url, new String[0], new String[0], where, showDialog);
    }

    /**
     * 发送请求(默认get)
     *
     * @param url   请求的url
     * @param where 请求码
     */
    public void sendConnection(String url, int where) {
        sendConnection(HttpMethod.GET, url, new String[0], new String[0], where, false);
    }

    /**
     * One instance per request. It carries where so every callback of that request reaches the
     * subclass with it.
     */
    private class HttpCallBack extends RequestCallBack<String> {
        private int where;
        private boolean showDialog;
        private HttpHandler<String> handler;

        public HttpCallBack(int where, boolean showDialog, boolean networkState) {
            super();
            this.where = where;
            this.showDialog = showDialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The dialog appears only when showDialog is true. dismissDialog still runs on every
            // completion, whether or not this request showed the dialog.
            if (showDialog)
                showDialog();
            LogUtil.printELog(TAG, "请求url: " + getRequestUrl());
            NetWorkActivity.this.onStart(where);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            NetWorkActivity.this.onLoading(total, current, isUploading, where);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            NetWorkActivity.this.onCancelled(where);
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            // The library's exception and message are not passed on. The subclass gets only
            // result_failure and an empty status.
            String result = getResources().getString(R.string.result_failure);
            NetWorkActivity.this.onFailure(result, where, DEFAULT_CODE);
            NetWorkActivity.this.dismissDialog(handler);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
			LogUtil.printELog(TAG, "请求结果: " + responseInfo.result);
            // Dismissed before parsing, so the dialog count changes even when the body turns out
            // to be invalid.
            NetWorkActivity.this.dismissDialog(handler);
            if (responseInfo != null) {
                String result = responseInfo.result;
                if (!UtilTools.isEmpty(result)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        if (json != null) {
                            // For WXPAY_FIRST_REQUESTCODE, any parsed object goes to onSuccess without
                            // checking stat.
                            if (where == Constant.WXPAY_FIRST_REQUESTCODE) {
                                NetWorkActivity.this.onSuccess(json, where);
                            } else {
                                String status = json.optString("stat");
                                // Only stat "1" counts as success, and a numeric 1 also matches
                                // because optString turns it into "1". A missing stat gives "", so
                                // the request goes to onFailure with the server's msg and an empty
                                // status.
                                if (!UtilTools.isEmpty(status) && status.equals("1")) {
                                    NetWorkActivity.this.onSuccess(json, where);
                                } else {
                                    NetWorkActivity.this.onFailure(json.optString("msg"), where, status);
                                }
                            }
                        } else {
                            NetWorkActivity.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object goes to onFailure like an empty one.
                        e.printStackTrace();
                        NetWorkActivity.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
                    }
                } else {
                    NetWorkActivity.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
                }
            } else {
                NetWorkActivity.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
            }
        }
    }

    protected abstract void onSuccess(JSONObject json, int where);

    /**
     * status is either the server's stat value or DEFAULT_CODE for local and transport failures.
     */
    protected abstract void onFailure(String info, int where, String status);

    /**
     * 删除加载框
     */
    public void dismissDialog(HttpHandler<String> handler) {
        // With more than one handler recorded, the finished request's handler is dropped and the
        // dialog stays up. Example: for three overlapping requests the size goes 3→2→1, and the
        // third completion closes the dialog and clears the list.
        if (vector.size() > 1) {
            vector.remove(handler);
        } else {
            if (!isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            vector.clear();
        }
    }

    public void showDialog() {
        // Overlapping requests share one dialog, because it is shown only when it is not already
        // showing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every handler still recorded: the requests not answered yet.
        for (HttpHandler<String> handler : vector) {
            handler.cancel();
        }
    }

    /**
     * 设置进度条能否取消
     *
     * @param canable 能否取消
     */
    public void setProgressCancelable(boolean canable) {
        progressDialog.setCancelable(canable);
    }

    /**
     * 设置进度条显示信息
     *
     * @param message 显示内容
     */
    public void setProgressDialogMessage(String message) {
        progressDialog.setMessage(message);
    }

}
