package com.android.college.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.college.R;
import com.android.college.custom.CustomProgressDialog;
import com.android.college.utils.LogUtil;
import com.android.college.utils.UtilTools;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
public abstract class NetWorkFragment extends Fragment {
    /**
     * Fragment version of the network base. It also builds its whole view once in onCreate and
     * reuses it in onCreateView.
     */
    private final static String TAG = NetWorkFragment.class.getSimpleName();
    /**
     * Passed as the status whenever a failure does not come from the server's stat field.
     */
    private static final String DEFAULT_CODE = "";

    /**
     * Captured in onCreate. dismissDialog and showDialog read isFinishing from it, so they must
     * not run before onCreate.
     */
    protected Activity context;
    protected boolean isVisible;
    private CustomProgressDialog progressDialog;
    private HttpUtils httpUtils;
    private List<NameValuePair> bodyParams;
    /**
     * One-shot flag: setBodyParams sets it, and the next request clears it after attaching
     * bodyParams (to a POST's body, a GET's query string).
     */
    private boolean existsBodyParam;
    private boolean existsFile;
    /**
     * Handlers of sent requests. Its size drives dismissDialog, and onDestroy cancels what is
     * left.
     */
    private Vector<HttpHandler<String>> vector;
    /**
     * fileKey and uploadFile are parallel: the same index pairs a key with its file.
     */
    private String[] fileKey;
    private File[] uploadFile;

    /**
     * 初始化布局文件
     *
     * @param inflater 布局填充类
     * @return 初始化后的view
     */
    protected abstract View createView(LayoutInflater inflater);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        progressDialog = new CustomProgressDialog(getActivity());
        httpUtils = HttputilHelp.getHttpUtils();
        // 50000 ms, so each request times out after 50 seconds.
        httpUtils.configTimeout(50000);
        httpUtils.configUserAgent("");
        vector = new Vector<HttpHandler<String>>();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is built here, before onCreateView, so findViewById and injected fields work
        // from onCreate on.
        mainView = createView(inflater);
        ViewUtils.inject(this, mainView);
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
        if (!UtilTools.isNetworkConnected(getActivity())) {
            networkState = false;
            progressDialog.dismiss();
            onFailure(getResources().getString(R.string.network_failure), where, DEFAULT_CODE);
            return;
        }

        // Keys and values pair by index. Offline, the return above comes first and a mismatch is
        // not reported.
        if (argsKeys.length != argsValues.length)
            throw new IllegalArgumentException("check your Params key or value length!");

        HttpCallBack httpCallback = new HttpCallBack(where, showDialog, networkState);
        RequestParams params = new RequestParams();
        for (int i = 0; i < argsKeys.length; i++) {
            // Arguments go in the query string for every method, POST included.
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
                // Unlike the activity version, no multipart content type or platform field is set
                // here.
                int length = fileKey.length;
                for (int i = 0; i < length; i++) {
                    params.addBodyParameter(fileKey[i], uploadFile[i]);
                }
                // Makes the staged files one-shot for the next POST.
                existsFile = false;
            }
        } else if (existsBodyParam) {
            for (NameValuePair pair : bodyParams) {
                params.addQueryStringParameter(pair.getName(), pair.getValue());
            }
            existsBodyParam = false;
        }
        // User agent, cache size and cookie store are reapplied before every send, overriding
        // earlier settings.
        httpUtils.configUserAgent("");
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
        // Keys {a,b} with values {1,2} log "body参数：a=1&b=2".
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
        if (fileKey.length != uploadFile.length)
            throw new IllegalArgumentException("check your BodyFile key or value length!");
        // Both arrays are stored by reference. Every file must be non-null, because getName is
        // called on each one.
        this.fileKey = fileKey;
        this.uploadFile = uploadFile;
        String bodyParam = "body file参数：";
        for (int i = 0; i < fileKey.length; i++) {
            // Here the log text keeps its trailing "&".
            bodyParam += fileKey[i] + "=" + uploadFile[i].getName() + "&";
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
        // where defaults to 0 for these requests.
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
     * One instance per request. It carries where to every callback of that request.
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
            // dismissDialog runs on every completion, whether or not this request showed the
            // dialog.
            if (showDialog)
                showDialog();
            LogUtil.printELog(TAG, "请求url: " + getRequestUrl());
            NetWorkFragment.this.onStart(where);
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            super.onLoading(total, current, isUploading);
            NetWorkFragment.this.onLoading(total, current, isUploading, where);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            NetWorkFragment.this.onCancelled(where);
        }

        @Override
        public void onFailure(HttpException exception, String message) {
            // Only result_failure and an empty status reach the subclass. The library's exception
            // and message are dropped.
            String result = getResources().getString(R.string.result_failure);
            NetWorkFragment.this.onFailure(result, where, DEFAULT_CODE);
            NetWorkFragment.this.dismissDialog(handler);
        }

        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
			LogUtil.printELog(TAG, "请求结果: " + responseInfo.result);
            // Dismissed before parsing, so the dialog count changes even for an invalid body.
            NetWorkFragment.this.dismissDialog(handler);
            if (responseInfo != null) {
                String result = responseInfo.result;
                if (!UtilTools.isEmpty(result)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        if (json != null) {
                            String status = json.optString("stat");
                            // Only stat "1" counts as success, and a numeric 1 matches because
                            // optString gives "1". A missing stat gives "", so onFailure gets the
                            // server's msg and an empty status.
                            if (!UtilTools.isEmpty(status) && status.equals("1")) {
                                NetWorkFragment.this.onSuccess(json, where);
                            } else {
                                NetWorkFragment.this.onFailure(json.optString("msg"), where, status);
                            }
                        } else {
                            NetWorkFragment.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
                        }
                    } catch (JSONException e) {
                        // A body that is not a JSON object goes to onFailure like an empty one.
                        e.printStackTrace();
                        NetWorkFragment.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
                    }
                } else {
                    NetWorkFragment.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
                }
            } else {
                NetWorkFragment.this.onFailure(getResources().getString(R.string.result_failure), where, DEFAULT_CODE);
            }
        }
    }

    protected abstract void onSuccess(JSONObject json, int where);

    /**
     * status is the server's stat value, or DEFAULT_CODE for local and transport failures.
     */
    protected abstract void onFailure(String info, int where, String status);

    /**
     * 删除加载框
     */
    public void dismissDialog(HttpHandler<String> handler) {
        // With several handlers recorded, the finished request's handler is dropped and the dialog
        // stays up. Only the last completion closes it and clears the list.
        if (vector.size() > 1) {
            vector.remove(handler);
        } else {
            if (!context.isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            vector.clear();
        }
    }

    public void showDialog() {
        // Overlapping requests share one dialog.
        if (!progressDialog.isShowing() && !context.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every handler still recorded.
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


    /**
     * Built once in onCreate and returned by every onCreateView, so the same view instance
     * outlives view recreation.
     */
    private View mainView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused view may still be attached to the container of an earlier view creation. It
        // is detached first, because a view can have only one parent.
        ViewGroup p = (ViewGroup) mainView.getParent();
        if (p != null) {
            p.removeView(mainView);
        }
        return mainView;
    }

    /**
     * 在当前fragment的布局中查找组件
     *
     * @param id 组件id
     * @return 对应的view，布局未创建时为null
     */
    public View findViewById(int id) {
        // Returns null only before onCreate has built the view.
        return mainView == null ? null : mainView.findViewById(id);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible tracks the hint. onVisible or onInvisible runs on every call, even when the
        // value has not changed.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    /**
     * Hooks for subclasses. They may run while isVisible is false, before onCreate, so the view
     * may not exist yet.
     */
    protected void onVisible() {

    }

    protected void onInvisible() {
    }

}
