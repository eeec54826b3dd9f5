// Stand-in for xUtils' HttpHandler (library not served by any registry): one request sent with
// HttpURLConnection on a background thread (through the JVM's default proxy settings), its
// callbacks posted to the main looper; cancel() stops it and then only onCancelled is delivered.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpHandler<T> {
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final int BUFFER_SIZE = 8192;
    /**
     * Progress posts here are spaced by a fixed 100 ms. xUtils instead spaces them by the rate
     * that the callback reports.
     */
    private static final long PROGRESS_INTERVAL_NANOS = 100000000L;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final File target;
    private final int timeout;
    private final String userAgent;
    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    /** Set on the main thread once a final callback (success, failure or cancelled) has run. */
    private boolean finished;
    private long lastProgress;

    /**
     * target is the file a download writes to, or null to read the body as text. Query string
     * parameters are appended to url here, and the full URL is given to the callback.
     */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, File target,
                       int timeout, String userAgent, RequestCallBack<T> callBack) {
        this.method = method;
        this.params = params != null ? params : new RequestParams();
        this.url = withQuery(url, this.params);
        this.target = target;
        this.timeout = timeout;
        this.userAgent = userAgent;
        this.callBack = callBack;
        callBack.setRequestUrl(this.url);
    }

    /** Calls onStart (at once when on the main thread) and sends the request in the background. */
    public void start() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!finished && !cancelled) {
                        callBack.onStart();
                    }
                }
            });
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform();
            }
        });
    }

    public void cancel() {
        if (cancelled) {
            return;
        }
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    finished = true;
                    callBack.onCancelled();
                }
            }
        });
    }

    private void perform() {
        if (cancelled) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            if (method == HttpRequest.HttpMethod.POST) {
                writeBody(conn);
            }
            int status = conn.getResponseCode();
            // A status of 300 or more fails with the code only inside the message text. xUtils'
            // HttpException also carries the code as a number. HttpURLConnection follows
            // same-protocol redirects itself, so a 3xx status normally reaches this check only for
            // a redirect that changes protocol.
            if (status >= 300) {
                String message = status + " " + conn.getResponseMessage();
                deliver(null, new HttpException(message));
                return;
            }
            Object result = target == null ? readText(conn) : readToFile(conn);
            @SuppressWarnings("unchecked")
            T typed = (T) result;
            deliver(new ResponseInfo<T>(typed, status), null);
        } catch (IOException e) {
            String message = e.getMessage() != null ? e.getMessage() : e.toString();
            deliver(null, new HttpException(message, e));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final ResponseInfo<T> info, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    return;
                }
                finished = true;
                if (cancelled) {
                    callBack.onCancelled();
                } else if (error != null) {
                    callBack.onFailure(error, error.getMessage());
                } else {
                    callBack.onSuccess(info);
                }
            }
        });
    }

    /** Posts onLoading, at most once per interval except for the last step. */
    private void progress(final long total, final long current, final boolean uploading) {
        long now = System.nanoTime();
        if (current != total && lastProgress != 0 && now - lastProgress < PROGRESS_INTERVAL_NANOS) {
            return;
        }
        lastProgress = now;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished && !cancelled) {
                    callBack.onLoading(total, current, uploading);
                }
            }
        });
    }

    private void writeBody(HttpURLConnection conn) throws IOException {
        byte[] body;
        String contentType;
        if (params.isMultipart()) {
            String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
            body = multipartBody(boundary);
            contentType = "multipart/form-data; boundary=" + boundary;
        } else {
            StringBuilder form = new StringBuilder();
            for (RequestParams.Part part : params.bodyParts) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(part.name)).append('=').append(encode(part.value));
            }
            body = form.toString().getBytes("UTF-8");
            contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        }
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream out = conn.getOutputStream();
        try {
            int written = 0;
            while (written < body.length) {
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                int n = Math.min(BUFFER_SIZE, body.length - written);
                out.write(body, written, n);
                written += n;
                progress(body.length, written, true);
            }
        } finally {
            out.close();
        }
    }

    private byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (RequestParams.Part part : params.bodyParts) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.file != null) {
                head.append("; filename=\"").append(part.file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n");
            } else {
                head.append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            if (part.file != null) {
                InputStream in = new FileInputStream(part.file);
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else if (part.value != null) {
                out.write(part.value.getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private String readText(HttpURLConnection conn) throws IOException {
        long total = conn.getContentLengthLong();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        try {
            copy(in, out, total);
        } finally {
            in.close();
        }
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null) {
            for (String piece : type.split(";")) {
                piece = piece.trim();
                if (piece.toLowerCase(Locale.US).startsWith("charset=")) {
                    charset = piece.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        return new String(out.toByteArray(), charset);
    }

    private File readToFile(HttpURLConnection conn) throws IOException {
        long total = conn.getContentLengthLong();
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = conn.getInputStream();
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                copy(in, out, total);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return target;
    }

    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long current = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (cancelled) {
                throw new IOException("cancelled");
            }
            out.write(buffer, 0, n);
            current += n;
            progress(total, current, false);
        }
    }

    private static String withQuery(String url, RequestParams params) {
        List<String[]> query = params.queryParams;
        if (query.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        boolean needSeparator = !(url.endsWith("?") || url.endsWith("&"));
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (String[] pair : query) {
            if (needSeparator) {
                builder.append(separator);
            }
            builder.append(encode(pair[0])).append('=').append(encode(pair[1]));
            needSeparator = true;
            separator = '&';
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
