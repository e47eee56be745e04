/*
 * Posts form-encoded parameters over HttpURLConnection and interprets the JSON reply. Both
 * loadData overloads lead into request, which shows an optional loading dialog and runs
 * AccessWebUtil on an AsyncTask background thread. onPostExecute handles the reply on the main
 * thread. Code "0" reaches the listener, "90002" starts LoginActivity, and a missing reply or any
 * other code may produce a toast. The what-based overload uses the listener given to the
 * constructor.
 */
package com.belleren.baoyanghuitechnician.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.ui.LoginActivity;
import com.belleren.baoyanghuitechnician.ui.widget.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求: a form POST of the parameters to a URL, either blocking (AccessWebUtil) or in the
 * background with the reply handed to an InitViewListener (loadData).
 */
public class URLClientUtil {

	/**
	 * Called on the main thread when the server answers code "0". hasParam tells whether the
	 * reply held a resultData object; params holds it (after the request's "what" when loadData
	 * was given one).
	 */
	public interface InitViewListener {
		void initView(boolean hasParam, Object... params);
	}

	/**
	 * Used only by the loadData overload that takes what. It stays null with the no-argument
	 * constructor, and that overload then passes successful replies to nobody.
	 */
	private InitViewListener listener;

	public URLClientUtil() {
	}

	public URLClientUtil(InitViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 同步请求: posts the parameters as a form and returns the reply body, or null when the
	 * request fails. Must not run on the main thread.
	 */
	public static String AccessWebUtil(HashMap<String, String> param, String url) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> entry : param.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				// Keys and values are URL-encoded as UTF-8; for example, {a="x y"} gives "a=x+y".
				// A null value is sent empty, as "a=".
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=");
				if (entry.getValue() != null) {
					body.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read wait at most 15 seconds; a timeout throws and ends as null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			// Any status other than 200 gives null, the same as a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			// The whole body is read into memory and decoded as UTF-8.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.d("URLClientUtil", url + " " + e.toString());
			return null;
		} finally {
			// Runs on every exit, including the early return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 异步请求, answered to the listener given to the constructor as initView(hasParam, what,
	 * resultData).
	 */
	public void loadData(Context context, HashMap<String, String> param, String url,
			boolean showDialog, boolean showMsg, int what) {
		// what is boxed to a non-null Integer, which selects the initView call that passes what
		// first.
		request(context, param, url, showDialog, showMsg, listener, what);
	}

	/**
	 * 异步请求, answered to listener as initView(hasParam, resultData).
	 * 
	 * @param showDialog show a loading dialog while the request runs
	 * @param showMsg toast network failures and the server's message for a refused request
	 */
	public void loadData(Context context, HashMap<String, String> param, String url,
			boolean showDialog, boolean showMsg, InitViewListener listener) {
		// A null what makes the reply arrive as initView(hasParam, resultData).
		request(context, param, url, showDialog, showMsg, listener, null);
	}

	private void request(final Context context, final HashMap<String, String> param,
			final String url, boolean showDialog, final boolean showMsg,
			final InitViewListener listener, final Integer what) {
		// The dialog is created and shown on the calling thread before the task starts, so request
		// must be called from the main thread.
		final LoadingDialog loadingDialog = showDialog
				? new LoadingDialog(context, R.style.dialogNeed, "加载中...") : null;
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread, since AccessWebUtil blocks until the reply or a
				// failure.
				return AccessWebUtil(param, url);
			}

			@Override
			protected void onPostExecute(String resultStr) {
				// The dialog is dismissed first, on every outcome, failures included.
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// null covers connection errors, timeouts and non-200 statuses alike.
				if (resultStr == null) {
					if (showMsg) {
						BaseUtil.showToast(context, "网络异常，请稍后重试");
					}
					return;
				}
				String code;
				String message;
				JSONObject resultData;
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					// A reply that is not JSON, or has no "code", throws here and is only logged;
					// no toast appears even when showMsg is set.
					code = jsonObject.getString("code");
					message = jsonObject.optString("message");
					// optJSONObject gives null when resultData is absent or not an object, and
					// hasParam reports exactly that.
					resultData = jsonObject.optJSONObject("resultData");
				} catch (Exception e) {
					Log.d("URLClientUtil", e.toString());
					return;
				}
				if (code.equals("0")) {
					if (listener != null) {
						if (what != null) {
							// what comes before resultData, so the listener finds it in params[0]
							// and the data in params[1].
							listener.initView(resultData != null, what, resultData);
						} else {
							listener.initView(resultData != null, resultData);
						}
					}
				} else if (code.equals("90002")) {
					// Starts LoginActivity from the given context, whatever showMsg is.
					context.startActivity(new Intent(context, LoginActivity.class));
				} else if (showMsg) {
					// optString gives "" for a missing message, so this toast may be empty.
					BaseUtil.showToast(context, message);
				}
			}
		}.execute();
	}
}
