/*
 * Tests DownloadService, which fetches an update package from the StandInServer into external
 * storage. It reports progress and the result through notification id 0 and, on success, offers an
 * install intent. setUp must run first: it starts the server, marks storage as mounted, takes the
 * first "updates" record and gives the installed app the certificate the update is signed with.
 * Each test starts the service from an intent carrying m_strUrl, m_strUrlBak and isUseBakUrl, then
 * polls the notification text. The three cases are a good download, a failed main address retried
 * from the backup through DownLoadActivity, and a signature mismatch that fails without a retry.
 */
package com.lanrovio.highway.service;

import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateFactory;
import java.util.Map;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;

import com.lanrovio.highway.activity.DownLoadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;
import server.Store;

/**
 * The update download. The package manager checks the archive with Android's own APK signature verifier; two
 * shadows below let it read the file on the JVM (Robolectric has no memory-mapped file reads nor incremental
 * file system).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DownloadServiceTest.ShadowMappedFile.class, DownloadServiceTest.ShadowIncremental.class })
public class DownloadServiceTest {

	/** Reads the file region with plain positional reads instead of mapping it. */
	@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
	public static class ShadowMappedFile {
		/**
		 * The shadowed MemoryMappedFileDataSource instance. Its private fields mFd and
		 * mFilePosition locate the region to read.
		 */
		@RealObject
		private Object real;

		@Implementation
		protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset,
				int size) throws Exception {
			FileDescriptor fd = ReflectionHelpers.getField(real, "mFd");
			// The offset is relative to where the data source begins in the file, so the absolute
			// position is mFilePosition plus offset. For example, a source at 4096 asked for
			// offset 100 reads from 4100.
			long start = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset;
			ByteBuffer buffer = ByteBuffer.allocate(size);
			// A positional channel read may fill less than asked, so the loop continues at start
			// plus the bytes already read until size bytes are in. A negative count means the file
			// ended before the region was complete.
			while (buffer.hasRemaining()) {
				if (new FileInputStream(fd).getChannel().read(buffer, start + buffer.position()) < 0) {
					throw new IOException("file ends early");
				}
			}
			// Flipping makes the digester see exactly the bytes from 0 to size.
			buffer.flip();
			// DataDigester is a hidden interface, so it is loaded through the real object's class
			// loader without initialising it, and consume is called reflectively.
			Method consume = Class.forName("android.util.apk.DataDigester", false, real.getClass().getClassLoader())
					.getMethod("consume", ByteBuffer.class);
			consume.setAccessible(true);
			consume.invoke(digester, buffer);
		}
	}

	/** No file here is on an incremental file system. */
	@Implements(className = "android.os.incremental.IncrementalManager", isInAndroidSdk = false)
	public static class ShadowIncremental {
		@Implementation
		protected static boolean isIncrementalFileFd(FileDescriptor fd) {
			// Answering false keeps the verifier on its ordinary file path for every descriptor.
			return false;
		}
	}

	private Application app;
	// The first Store "updates" record. Its m_strUrl and m_strUrlBak give the download addresses,
	// and its file entry names the expected bytes.
	private Map<String, Object> version;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		// The download is written under external storage, so the shadow environment must report it
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		version = Store.list("updates").get(0);
		// the installed app is signed with the key its updates are signed with
		try (InputStream in = new FileInputStream(new File(Store.dataDir(), "highway-signer.pem"))) {
			// Turns the PEM certificate into its encoded form, which Signature takes as bytes.
			signInstalledApp(new Signature(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded()));
		}
	}

	private void signInstalledApp(Signature signature) {
		// Overwrites the signatures in the package info the shadow package manager hands out, so
		// later signature checks compare against this value.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {
				signature };
	}

	private void startService(Intent intent) {
		// Runs onCreate then onStartCommand with flags 0 and start id 1, triggering the download
		// without the framework starting the service.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private Notification notification() {
		// Every check reads notification id 0, so progress, success and failure are expected to
		// replace one another under that id.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	private String title() {
		// String.valueOf turns a missing title into "null" instead of throwing, so waitFor keeps
		// polling until the expected text appears.
		return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private String text() {
		return String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	private File updateFile() {
		return new File(Environment.getExternalStorageDirectory(), "highway/download/高速通.apk");
	}

	private void assertInstallOffered() throws Exception {
		// Waits for "download complete, tap to install", then checks three things: the saved file
		// equals the Store's file byte for byte, and the notification's intent views that file as
		// a package archive.
		waitFor(() -> "下载完成,点击安装。".equals(text()));
		assertEquals("高速通", title());
		assertArrayEquals(Files.readAllBytes(Paths.get(Store.dataDir(), (String) version.get("file"))),
				Files.readAllBytes(updateFile().toPath()));
		Intent install = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(updateFile()), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateIsDownloadedCheckedAndOffersToInstall() throws Exception {
		startService(new Intent(app, DownloadService.class).putExtra("m_strUrl", (String) version.get("m_strUrl"))
				.putExtra("m_strUrlBak", (String) version.get("m_strUrlBak")).putExtra("isUseBakUrl", false));
		// Read straight after startCommand: the "downloading, done so far" title is already
		// showing before completion is awaited.
		assertTrue(title().startsWith("正在下载河北高速通,已完成"));
		assertInstallOffered();
	}

	@Test
	public void missingFileFailsAndTheNotificationRetriesFromTheBackupAddress() throws Exception {
		// An address the server holds no file for, so the main download fails and the failure
		// notification appears.
		String missing = "http://203.0.113.10:7005/gsapp/update/highway-9.9.apk";
		startService(new Intent(app, DownloadService.class).putExtra("m_strUrl", missing)
				.putExtra("m_strUrlBak", (String) version.get("m_strUrlBak")).putExtra("isUseBakUrl", false));
		waitFor(() -> "下载失败,点击重新下载！".equals(text()));

		// The failure notification's intent reopens DownLoadActivity, which starts the service
		// again with isUseBakUrl set to true. The test then runs that start itself.
		Intent retry = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(DownLoadActivity.class.getName(), retry.getComponent().getClassName());
		Robolectric.buildActivity(DownLoadActivity.class, retry).setup();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent fromBackup = shadowOf(app).getNextStartedService();
		assertTrue(fromBackup.getBooleanExtra("isUseBakUrl", false));
		startService(fromBackup);
		assertInstallOffered();
	}

	@Test
	public void packageSignedByAnotherKeyFailsWithoutRetry() throws Exception {
		// Gives the installed app a signature unlike the update's certificate, so the downloaded
		// package fails the signature check.
		signInstalledApp(new Signature(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 }));
		Intent open = new Intent(app, DownLoadActivity.class).putExtra("m_strUrl", (String) version.get("m_strUrl"))
				.putExtra("m_strUrlBak", (String) version.get("m_strUrlBak"));
		// Here DownLoadActivity is opened directly, and the service intent it starts is run by
		// hand.
		Robolectric.buildActivity(DownLoadActivity.class, open).setup();
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		startService(shadowOf(app).getNextStartedService());
		waitFor(() -> "下载失败,请稍后再试！".equals(text()));
		// The failed file stays on disk, and the "try later" notification has no content intent,
		// so there is nothing to tap for a retry.
		assertTrue(updateFile().exists());
		assertNull(notification().contentIntent);
	}
}
