/*
 * Offers an app update when the server-supplied version code is higher than the installed one,
 * then downloads and opens the package. versionCompare shows a dialog; accepting it posts a
 * progress notification and starts a background download, which reports progress, completion or
 * failure as messages to a handler on the constructing thread's looper. That handler redraws the
 * progress bar, cancels the notification on failure, or cancels it and launches the installer on
 * completion. Download and install each derive the same file path from the current storage state.
 */
package com.bratanor.videomonitor.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.bean.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService {

	private Notification notification;
	private NotificationManager nm;
	private RemoteViews views;
	private int localVersionCode;
	private Activity mContext;
	private Version mVersion;
	private int download_percent = 0;
	private int state;
	/**
	 * Process-wide guard: set after the first check so later instances skip it, and cleared only
	 * by the dialog's later button so the check can run again.
	 */
	public static boolean flag = false;
	private int notificationId = 1234;
	// 已下载的apk名字
	public String apkName = new String("VideoMonitor2.apk");
	/**
	 * Bound to the looper of the thread that constructs this object, so that thread must have one;
	 * updates posted from the download thread run there.
	 */
	private MyHandler myHandler = new MyHandler(Looper.myLooper());

	public UpdateService(Activity context, Version version) {
		mContext = context;
		mVersion = version;
	}

	/**
	 * 版本检测，比较版本号得到结论，调用notification更新
	 */
	public void versionCompare() {
		// If the package lookup fails, returns before setting flag, so the next call tries again.
		if (flag == false) {
			try {
				PackageInfo info = mContext.getPackageManager()
						.getPackageInfo(mContext.getPackageName(), 0);

				localVersionCode = info.versionCode;
			} catch (Exception e) {
				return;
			}
			if ((this.mVersion != null)
					&& (this.mVersion.verCode > this.localVersionCode)) {
				this.state = this.mVersion.state;
				showUpdateDialog();
			}
			flag = true;
		}
	}

	/**
	 * 显示是否更新的提示
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder versionDialog = new AlertDialog.Builder(mContext);
		versionDialog.setTitle(mContext.getResources().getString(
				R.string.updaeservice_new));
		versionDialog
				.setMessage(mContext.getResources().getString(
						R.string.updateservice_version)
						+ this.mVersion.verName
						+ "\n"
						+ mContext.getResources().getString(
								R.string.updateservice_log)
						+ "\n"
						+ this.mVersion.content);
		versionDialog.setPositiveButton(
				mContext.getResources().getString(R.string.updateservice_update),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						initNotification();
					}
				});
		versionDialog.setNegativeButton(
				mContext.getResources().getString(R.string.updateservice_next),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						flag = false;
					}
				});

		versionDialog.show();
	}

	/**
	 * 显示Notification更新
	 */
	private void initNotification() {
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		this.notification = new Notification();
		this.notification.icon = android.R.drawable.stat_sys_download;
		this.notification.tickerText = (this.mContext.getResources().getString(org.videolan.vlc.R.string.app_name)
				+ this.mContext.getResources().getString(
						R.string.updateservice_up));
		this.notification.when = System.currentTimeMillis();
		this.notification.defaults = Notification.DEFAULT_LIGHTS;
		this.views = new RemoteViews(this.mContext.getPackageName(),
				R.layout.version_notify);
		this.notification.contentView = this.views;
		this.nm.notify(this.notificationId, this.notification);
		// Message 3 redraws the bar from download_percent, here still zero; the handler ignores
		// the message's object.
		Message msg = myHandler.obtainMessage(3, Integer.valueOf(0));
		myHandler.sendMessage(msg);
		downFile(this.mVersion.url);
	}

	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			if (message != null) {
				switch (message.what) {
				case 3:
					views.setTextViewText(
							R.id.n_text,
							mContext.getResources().getString(
									R.string.updateservice_done)
									+ download_percent + "% ");
					views.setProgressBar(R.id.n_progress, 100,
							download_percent, false);
					notification.contentView = views;
					nm.notify(notificationId, notification);
					break;
				case 2:
					// Reset so a later download reports progress from zero again.
					download_percent = 0;
					nm.cancel(notificationId);
					install();
					break;
				case 4:
					nm.cancel(notificationId);
					break;
				}
			}
		}
	}

	/**
	 * 下载文件
	 */
	private void downFile(final String url) {
		new Thread() {
			public void run() {
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient
							.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					// Content length is -1 when the server sends none; percents then come out
					// negative and no progress message is sent.
					long length = httpEntity.getContentLength();
					InputStream ins = httpEntity.getContent();
					if (ins != null) {
						File apkFile = null;
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							// A dot-prefixed folder named after the package on external storage,
							// falling back to the app's private files dir when storage is not
							// mounted; install() rebuilds this path the same way.
							apkFile = new File(Environment
									.getExternalStorageDirectory()
									+ "/."
									+ mContext.getPackageName() + "/download",
									apkName);
						} else {
							apkFile = new File(mContext.getFilesDir(), apkName);
						}
						File downDir = apkFile.getParentFile();
						if (!downDir.exists())
							downDir.mkdirs();
						FileOutputStream ous = new FileOutputStream(apkFile);
						byte[] buff = new byte[1024 * 8];
						int iRead = 0;
						float iTotal = 0;
						while ((iRead = ins.read(buff)) != -1) {
							ous.write(buff, 0, iRead);
							iTotal += iRead;
							// Worked example: 120,000 of 1,000,000 bytes gives 12; with
							// download_percent at 5 the gap of 7 reaches the threshold, so 12 is
							// stored and shown.
							int percent = (int) ((double) iTotal / length * 100.0);
							// 降低发送频率，避免通知栏刷新过于频繁
							if (percent - download_percent >= 5) {
								download_percent = percent;
								Message msg = myHandler.obtainMessage(3,
										Integer.valueOf(download_percent));
								myHandler.sendMessage(msg);
							}
						}
						ous.flush();
						ous.close();
						ins.close();
						Message msg = myHandler.obtainMessage(2);
						myHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					// Any exception, including a failed request or write, cancels the
					// notification; the text rides in the message but is not shown.
					Message msg = myHandler.obtainMessage(4, "下载更新文件失败");
					myHandler.sendMessage(msg);
					e.printStackTrace();
				}
			};
		}.start();

	}

	/**
	 * 安装应用
	 */
	private void install() {
		File apkFile = null;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			apkFile = new File(Environment.getExternalStorageDirectory()
					+ "/." + mContext.getPackageName() + "/download", apkName);
		} else {
			apkFile = new File(mContext.getFilesDir(), apkName);
			// Grants read and execute to all users on the privately stored file before the view
			// intent hands its path to another app.
			String cmd = "chmod 755 " + apkFile.getAbsolutePath();
			try {
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The package-archive MIME type makes the system route this view intent to the package
		// installer.
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
