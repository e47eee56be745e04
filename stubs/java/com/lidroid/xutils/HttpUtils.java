// Replacement of the xUtils 2 library for this project: HttpUtils.send does the request through HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The request runs on a background thread; onStart, onLoading, onSuccess and onFailure are posted
 * to the main thread. Query-string pairs go into the URL; body pairs are sent form-urlencoded
 * (UTF-8), or as multipart/form-data when a file was added. A non-2xx status or an error gives
 * onFailure. A reply whose onStart never ran is dropped: under Robolectric the main looper is emptied
 * between tests, and a request of an earlier test must not answer into the next one.
 */
public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private int timeout = 15 * 1000;

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/**
	 * send returns nothing here, unlike xUtils, whose send gives back an HttpHandler that can
	 * cancel the request. Once a request is sent here, it can't be stopped.
	 */
	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		final AtomicBoolean started = new AtomicBoolean();
		main.post(() -> {
			started.set(true);
			callBack.onStart();
		});
		EXECUTOR.execute(() -> {
			try {
				String body = request(method.name(), url, params, callBack, main);
				main.post(() -> {
					if (started.get())
						callBack.onSuccess(new ResponseInfo<T>((T) body));
				});
			} catch (HttpException e) {
				main.post(() -> {
					if (started.get())
						callBack.onFailure(e, e.getMessage());
				});
			} catch (Exception e) {
				HttpException error = new HttpException(e.toString(), e);
				main.post(() -> {
					if (started.get())
						callBack.onFailure(error, error.getMessage());
				});
			}
		});
	}

	private String request(String method, String url, RequestParams params, RequestCallBack<?> callBack,
			Handler main) throws IOException, HttpException {
		String query = encode(params.getQueryStringParams());
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			// The body as pieces: byte[] or File.
			List<Object> pieces = new ArrayList<Object>();
			if (params.getFileParams().isEmpty()) {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				pieces.add(encode(params.getBodyParams()).getBytes("UTF-8"));
			} else {
				String boundary = UUID.randomUUID().toString();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				for (NameValuePair pair : params.getBodyParams()) {
					pieces.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + nonNull(pair.getValue())
							+ "\r\n").getBytes("UTF-8"));
				}
				for (Map.Entry<String, File> file : params.getFileParams().entrySet()) {
					pieces.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
							+ "\"; filename=\"" + file.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					pieces.add(file.getValue());
					pieces.add("\r\n".getBytes("UTF-8"));
				}
				pieces.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			long total = 0;
			for (Object piece : pieces) {
				total += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
			}
			conn.setFixedLengthStreamingMode(total);
			long[] done = {0};
			OutputStream out = conn.getOutputStream();
			try {
				for (Object piece : pieces) {
					if (piece instanceof File) {
						InputStream in = new FileInputStream((File) piece);
						try {
							copy(in, out, total, done, true, callBack, main);
						} finally {
							in.close();
						}
					} else {
						out.write((byte[]) piece);
						done[0] += ((byte[]) piece).length;
						post(main, callBack, total, done[0], true);
					}
				}
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new HttpException(status + " " + conn.getResponseMessage(), null);
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, response, conn.getContentLengthLong(), new long[] {0}, false, callBack, main);
			} finally {
				in.close();
			}
			return response.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out, long total, long[] done, boolean uploading,
			RequestCallBack<?> callBack, Handler main) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done[0] += n;
			post(main, callBack, total, done[0], uploading);
		}
	}

	/**
	 * onLoading is posted for each written piece and for each read of up to 8 KB. It has no rate
	 * limit, unlike xUtils, whose callback throttles progress reports by its rate.
	 */
	private static void post(Handler main, RequestCallBack<?> callBack, long total, long current, boolean uploading) {
		main.post(() -> callBack.onLoading(total, current, uploading));
	}

	private static String encode(List<NameValuePair> pairs) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(nonNull(pair.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
