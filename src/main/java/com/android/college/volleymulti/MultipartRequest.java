package com.android.college.volleymulti;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Volley POST sending multipart/form-data: each string param as a text part, then each file as a
 * file part under the same part name (a null file is left out). The reply body is handed to the
 * listener as a string (UTF-8 unless the reply names another charset). It is never served from
 * Volley's cache.
 */
public class MultipartRequest extends Request<String> {

	private static final String BOUNDARY = "----CollegeFormBoundary" + System.currentTimeMillis();
	private static final String LINE_END = "\r\n";

	private final Response.Listener<String> listener;
	private final String filePartName;
	private final List<File> files;
	private final Map<String, String> params;

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			String filePartName, File file, Map<String, String> params) {
		this(url, listener, errorListener, filePartName, single(file), params);
	}

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener,
			String filePartName, List<File> files, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.filePartName = filePartName;
		this.files = files;
		this.params = params;
		setShouldCache(false);
	}

	private static List<File> single(File file) {
		List<File> files = new ArrayList<File>();
		files.add(file);
		return files;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					write(out, "--" + BOUNDARY + LINE_END);
					write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
					write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
					write(out, entry.getValue() + LINE_END);
				}
			}
			if (files != null) {
				for (File file : files) {
					// Callers pass a null file when no picture was picked: no file part then.
					if (file == null) {
						continue;
					}
					write(out, "--" + BOUNDARY + LINE_END);
					write(out, "Content-Disposition: form-data; name=\"" + filePartName + "\"; filename=\""
							+ file.getName() + "\"" + LINE_END);
					write(out, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int read;
						while ((read = in.read(buffer)) != -1) {
							out.write(buffer, 0, read);
						}
					} finally {
						in.close();
					}
					write(out, LINE_END);
				}
			}
			write(out, "--" + BOUNDARY + "--" + LINE_END);
		} catch (IOException e) {
			// An unreadable file fails the request before anything is sent.
			throw new AuthFailureError("cannot read upload file: " + e.getMessage());
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
		byte[] bytes = text.getBytes("UTF-8");
		out.write(bytes, 0, bytes.length);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
