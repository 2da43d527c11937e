/*
 * Downloads an APK in the background, reports progress in a status bar notification, and then
 * posts either an install notification or a failure notification. onStartCommand reads the URLs,
 * sets the target file, and posts the first notification before it starts updateRunnable on a new
 * thread. The runnable writes the file through downloadUpdateFile, which updates the same
 * notification as data arrives. It then accepts the file only if isSameSignedPackage matches it to
 * the running app, and reports the outcome to updateHandler, which replaces the notification and
 * stops the service. The threads share the URL fields, updateFile, updateNotification and
 * updatePendingIntent.
 */
package com.lanrovio.highway.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.lanrovio.highway.R;
import com.lanrovio.highway.activity.DownLoadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

@SuppressLint("HandlerLeak")
public class DownloadService extends Service {
	/**
	 * url is the primary source and bakUrl the backup; isUseBakUrl picks which one the runnable
	 * fetches.
	 */
	private String url,bakUrl;
	private boolean isUseBakUrl;
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private PendingIntent updatePendingIntent = null;

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;

	/**
	 * A Handler built with no Looper binds to the thread that creates the service, the main
	 * thread, so these notification updates run there and not on the download thread.
	 */
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// Removes the notification once the user taps it.
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// The APK MIME type routes this view intent to the system package installer.
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						DownloadService.this, 0, installIntent, 0);

				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒  
				updateNotification.setLatestEventInfo(DownloadService.this,
						getString(R.string.app_name), "下载完成,点击安装。",
						updatePendingIntent);
				// Reusing id 0 replaces the progress notification instead of adding a second one.
				updateNotificationManager.notify(0, updateNotification);
				// 停止服务  
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				Intent updateIntent = new Intent(DownloadService.this,DownLoadActivity.class);
				updateIntent.putExtra("m_strUrl",url);
				updateIntent.putExtra("m_strUrlBak",bakUrl);
				updatePendingIntent = PendingIntent.getActivity(
						DownloadService.this, 0, updateIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;// 铃声提醒  
				// After the backup URL has already failed, the notification offers no action;
				// otherwise tapping it opens DownLoadActivity with both URLs so the download can
				// be retried.
				if(isUseBakUrl){
					updateNotification.setLatestEventInfo(DownloadService.this,
							getString(R.string.app_name), "下载失败,请稍后再试！",
							null);
				}else{
					updateNotification.setLatestEventInfo(DownloadService.this,
							getString(R.string.app_name), "下载失败,点击重新下载！",
							updatePendingIntent);
				}
				updateNotificationManager.notify(0, updateNotification);
				// 停止服务  
				stopSelf();
				break;
			default:
				stopSelf();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		url = intent.getExtras().getString("m_strUrl");
		bakUrl = intent.getExtras().getString("m_strUrlBak");
		isUseBakUrl = intent.getExtras().getBoolean("isUseBakUrl", false);
		// Without mounted storage, updateDir stays null unless an earlier start set it, so the
		// runnable hits a NullPointerException, which its catch turns into the failure
		// notification.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// 创建文件  
			updateDir = new File(Environment.getExternalStorageDirectory(),
					"highway/download/");
			updateFile = new File(updateDir.getPath(), getString(R.string.app_name)
					+ ".apk");
		}

		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();

		// 设置通知栏显示内容  
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = "开始下载河北高速通";
		updateNotification.setLatestEventInfo(this, "正在下载河北高速通,已完成0%", "",updatePendingIntent);

		// 发出通知  
		updateNotificationManager.notify(0, updateNotification);

		// 开启一个新的线程下载  
		new Thread(new updateRunnable()).start();
		// Restarted after the process dies, the service gets its start intent again (not null).
		return START_REDELIVER_INTENT;
	}

	class updateRunnable implements Runnable {
		/**
		 * The message is taken when the runnable is built and sent at most once. If the download
		 * writes zero bytes, nothing is sent, so the progress notification stays and the service
		 * keeps running.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			// Success is the default; the catch below switches it to DOWNLOAD_FAIL.
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				long updateTotalSize = -1;
				if (isUseBakUrl) {
					updateTotalSize = downloadUpdateFile(bakUrl, updateFile);
				} else {
					updateTotalSize = downloadUpdateFile(url, updateFile);
				}
				if (updateTotalSize > 0) {
					// A file that parses but carries a different package name or signer is handled
					// like a failed download.
					if (!isSameSignedPackage(updateFile)) {
						throw new Exception("fail!");
					}
					// 下载成功  
					updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				// 下载失败  
				updateHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Returns true only if the archive parses, has signatures, names this app's package, and its
	 * signature array equals the installed one element by element and in order.
	 */
	private boolean isSameSignedPackage(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Streams the URL into saveFile and returns the number of bytes written. It throws on a 404
	 * and on any I/O error, and the finally block releases the connection and both streams on
	 * every path.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int downloadcount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// Total length from the Content-Length header, used as the denominator of the progress
			// percentage.
			updateTotalSize = httpConnection.getContentLength();
			// Other error statuses surface as an IOException from getInputStream.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Passing false truncates any earlier file, so each attempt starts from an empty file.
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 百分比每增加5才通知一次  
				if ((downloadcount == 0)
						|| (int) (100L * totalSize / updateTotalSize) - 5 > downloadcount) {
					downloadcount += 5;
					updateNotification.setLatestEventInfo(this, "正在下载河北高速通,已完成"
							+ ((int) (totalSize * 100 / updateTotalSize)) + "%",
							"", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
}
