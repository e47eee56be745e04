/*
 * Checks the server for a newer app version and, when one is reported, leads the user from a
 * prompt dialog into a download dialog that saves the APK to external storage. checkVision sends a
 * signed request carrying the installed version name, and its callback builds a VisionInfo and
 * then either shows the prompt or, if asked, a toast. The download runs in an AsyncTask that posts
 * byte counts to the dialog's Handler. The Handler updates the bar, the percentage text and a
 * status-bar notification with id 1, then launches the package installer once progress reaches the
 * maximum. The outer fields nm and notification are shared with the dialog, so
 * sendDownloadNotification must run before any progress update.
 */
package com.belleren.baoyanghuitechnician.ui.widget;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.belleren.baoyanghuitechnician.R;
import com.belleren.baoyanghuitechnician.entity.VisionInfo;
import com.belleren.baoyanghuitechnician.util.Constant;
import com.belleren.baoyanghuitechnician.util.StringUtil;
import com.belleren.baoyanghuitechnician.util.URLClientUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class VisionCheck {
	Context mContext;

	public VisionCheck(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * Set by the checkVision callback and read again by the download handler to rebuild the APK
	 * file name.
	 */
	VisionInfo visionInfo;

	URLClientUtil clientUtil = new URLClientUtil();

	/**
	 * isToast only affects the up-to-date case; a reported new version always opens the prompt.
	 */
	public void checkVision(final boolean isToast) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("operate", "GET");
		param.put("request_content", "check_app_version");
		// getVersionName yields an empty string when the package lookup fails, so the request is
		// then sent with an empty version.
		param.put("version", getVersionName() + "");
		param.put("type", "5");
		// The signature covers the map as it stands before sign is added, so any parameter put in
		// after this line is left out of it.
		param.put("sign", StringUtil.getSignString(param, ""));
		clientUtil.loadData(mContext, param, Constant.appVersionsUrl, false,
				false, new URLClientUtil.InitViewListener() {

					@Override
					public void initView(boolean hasParam, Object... params) {
						// When hasParam is false nothing happens: no dialog and no toast.
						if (hasParam) {
							JSONObject resultData = (JSONObject) params[0];
							visionInfo = VisionInfo.getVisionInfo(resultData);
							// Only the value 1 means a newer version; any other value is treated
							// as current.
							if (visionInfo.getIsNew() == 1) {
								showUpdataDialog(visionInfo);
							} else {
								if (isToast) {
									Toast.makeText(mContext, "目前已是最新版本", 1000)
											.show();
								}

							}
						}
					}
				});
	}

	/**
	 * The download starts only from the prompt's refreshPriorityUI callback, and the empty save
	 * path makes the download dialog use the external storage root.
	 */
	public void showUpdataDialog(final VisionInfo visionInfo) {
		MyVisionDialog dlg = new MyVisionDialog(mContext, new MyVisionDialog.PriorityListener() {

			@Override
			public void refreshPriorityUI() {

				DownloadDialog dlg = new DownloadDialog(mContext,
						R.style.dialogNeed, visionInfo.getDownUrl(), "");
				dlg.show();

			}
		}, visionInfo);

		if (!dlg.isShowing() && dlg != null) {
			dlg.show();
		}
	}

	/**
	 * Any lookup failure is swallowed, leaving "" as the result.
	 */
	public String getVersionName() {
		String versionName = "";
		try {
			PackageManager packageManager = mContext.getPackageManager();
			PackageInfo packInfo;
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);
			versionName = packInfo.versionName;

		} catch (Exception e) {
		}
		return versionName;
	}

	NotificationManager nm;
	Notification notification;

	/**
	 * Assigns nm and notification, which updateNotification and the handler's later cases rely on,
	 * and posts the custom layout under id 1.
	 */
	private void sendDownloadNotification() {
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = "下载中";
		long when = System.currentTimeMillis();

		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();

		RemoteViews content;
		content = new RemoteViews(mContext.getPackageName(),
				R.layout.window_download);

		Intent notificationIntent = new Intent(mContext, this.getClass());
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.when = when;
		notification.contentView = content;
		notification.contentIntent = contentIntent;

		content.setTextViewText(R.id.tv_titleInfo, "宝养汇");
		// The second text line shows the hour and minute when the download began, e.g. "14:05".
		content.setTextViewText(R.id.tv_titleInfo1,
				new SimpleDateFormat("HH:mm").format(new Date()));
		nm.notify(1, notification);
	}

	int downloadCount = 0;

	/**
	 * i is a percentage; a value of 100 or more removes the notification instead of drawing the
	 * bar.
	 */
	private void updateNotification(int i) {
		if (i < 100) {
			notification.contentView
					.setProgressBar(R.id.uploadbar, 100, i, false);
			nm.notify(1, notification);
		} else
			nm.cancel(1);
	}

	/**
	 * Only the four-argument constructor starts a download; the shorter ones just inflate the
	 * layout and wire the cancel button.
	 */
	public class DownloadDialog extends Dialog implements DialogInterface {

		String downUrl = "";
		Button buttonCancel;
		TextView progressText;
		private ProgressBar downloadbar;
		private String mSavePath;
		private boolean cancelUpdate = false;
		DownLoadTask downLoadTask = null;

		Context context;
		/**
		 * Message codes: 1 is progress with the byte count under "size", 2 dismisses, 6 installs,
		 * and 9999 reports failure.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 1:
					int size = msg.getData().getInt("size");
					downloadbar.setProgress(size);
					// The percentage is progress divided by max, times 100, truncated. For
					// example, 512000 of 2048000 bytes gives 0.25, shown as "25%".
					progressText.setText((int) (((float) downloadbar
							.getProgress() / downloadbar.getMax()) * 100) + "%");
					// Reaching max sends 6 instead of another notification update, so the
					// notification is never asked to draw 100 here.
					if (downloadbar.getProgress() == downloadbar.getMax()) {
						mHandler.sendEmptyMessage(6);
					} else {
						downloadCount++;
						updateNotification((int) (((float) downloadbar.getProgress() / downloadbar.getMax()) * 100));
					}
					break;
				case 2:
					dismiss();
					break;
				case 6:
					// The name is the URL text after the last slash, e.g. ".../app-1.2.apk" gives
					// "app-1.2.apk", matching the file the task wrote under the default save path.
					File apkfile = new File(Environment
							.getExternalStorageDirectory(),
							visionInfo.getDownUrl().substring(
									visionInfo.getDownUrl().lastIndexOf("/") + 1));

					Uri uri = Uri.fromFile(apkfile);
					Intent updateIntent = new Intent(Intent.ACTION_VIEW);
					updateIntent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					PendingIntent updatePendingIntent = PendingIntent
							.getActivity(
									mContext,
									0,
									updateIntent, // 点击安装程序
									0);
					// The installer opens at once, and the same intent also backs the completion
					// notification, so tapping it opens the installer again.
					mContext.startActivity(updateIntent);

					notification.tickerText = "下载完成";
					notification.defaults = Notification.DEFAULT_SOUND;
					// FLAG_AUTO_CANCEL removes the completion notification once it is tapped.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(mContext, "宝养汇", "下载完成,点击安装。",
							updatePendingIntent);
					nm.notify(1, notification);
					break;

				// Posted from the task's catch block; it sets the stop flag and removes the
				// progress notification.
				case 9999:
					Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
					downLoadTask.onCancelled();
					nm.cancel(1);
					break;
				}
			};
		};

		public DownloadDialog(Context context) {
			this(context, R.style.dialogNeed);
		}

		@Override
		public void dismiss() {
			// Setting the flag first makes the download loop stop after its current chunk.
			cancelUpdate = true;
			super.dismiss();
		}

		public DownloadDialog(Context context, int theme) {
			super(context, theme);

			setContentView(R.layout.download_apk_dialog);
			initView();
			initListener();
		}

		public DownloadDialog(Context context, int theme, String serviceStr,
				String mSavePath) {
			this(context, theme);

			downUrl = serviceStr;
			this.context = context;
			if (mSavePath.equals("")) {
				this.mSavePath = Environment.getExternalStorageDirectory() + "";
			} else {
				this.mSavePath = mSavePath;
			}
			setContentView(R.layout.download_apk_dialog);

			// Posted before downloadApk so that nm and notification exist when the first progress
			// message arrives.
			sendDownloadNotification();

			initView();
			initListener();
			downloadApk();
		}

		private void initView() {
			buttonCancel = (Button) findViewById(R.id.button1);
			progressText = (TextView) findViewById(R.id.resultLeft);
			downloadbar = (ProgressBar) findViewById(R.id.uploadbar);
		}

		private void initListener() {
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downLoadTask.onCancelled();
					cancel();
					dismiss();
				}
			});
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			return true;
		}

		private void downloadApk() {
			downLoadTask = new DownLoadTask();
			downLoadTask.execute("");

		}

		class DownLoadTask extends AsyncTask<String, Integer, String> {

			@Override
			protected String doInBackground(String... params) {

				InputStream is = null;
				HttpURLConnection conn = null;
				RandomAccessFile apkOutput = null;
				try {
					String pathInfo = downUrl;
					URL url = new URL(pathInfo);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					int length = conn.getContentLength();
					downloadbar.setMax(length);
					is = conn.getInputStream();
					File file = new File(mSavePath);
					// mkdir creates only the last directory level of the path.
					if (!file.exists()) {
						file.mkdir();
					}

					String apkFile = downUrl.substring(downUrl
							.lastIndexOf("/") + 1);
					apkOutput = new RandomAccessFile(new File(mSavePath,
							apkFile), "rw");
					// count is cumulative, so three full reads give 3072.
					int count = 0;
					byte buf[] = new byte[1024];
					int numread = 0;
					do {
						numread = is.read(buf);
						// A read of zero or fewer bytes posts 2, which dismisses the dialog.
						// Installation is triggered by message 1 reaching max, not by this branch.
						if (numread <= 0) {
							// 下载完成
							mHandler.sendEmptyMessage(2);
							break;
						}
						apkOutput.write(buf, 0, numread);
						count += numread;
						Thread.currentThread().sleep(1);

						Message msg = new Message();
						msg.what = 1;
						msg.getData().putInt("size", count);
						mHandler.sendMessage(msg);
					} while (!cancelUpdate);

					is.close();
					apkOutput.close();
					conn.disconnect();

				} catch (Exception e) {
					mHandler.sendEmptyMessage(9999);
				} finally {
					// The file and the connection are closed here only when the input stream was
					// opened.
					try {
						if (is != null) {
							is.close();
							if (apkOutput != null)
								apkOutput.close();
							if (conn != null)
								conn.disconnect();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				return null;
			}

			@Override
			protected void onCancelled() {
				Log.d("debug", "onCancelled");
				cancelUpdate = true;
				super.onCancelled();
			}
		}
	}
}
