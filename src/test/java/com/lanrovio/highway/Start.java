/*
 * Runs the launcher at 360×640 dp, xhdpi, with native graphics so the drawn screen holds real
 * pixels. It waits in short rounds for background replies, then walks the view tree to print the
 * visible texts and the latest toast before saving a PNG.
 */
package com.lanrovio.highway;

import static com.lanrovio.highway.LauncherTestSupport.launcherIntent;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The start command, `mvn -q test -Dtest=Start` (left out of the plain test run): starts the stand-in server,
 * launches the activity of the manifest's MAIN/LAUNCHER intent, lets it run for a few seconds, prints the texts
 * on screen and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity activity = LauncherTestSupport.start(launcherIntent());
		// the first location fix, the replies and the images arrive meanwhile
		for (int i = 0; i < 60; i++) {
			// Each of the 60 rounds sleeps 50 ms of real time for background threads and moves the
			// looper 50 ms, about 3 s of each in all.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}

		View screen = activity.getWindow().getDecorView();
		printTexts(screen);
		// The toast line is printed only when a toast was shown during the run.
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The decor view is drawn once into an ARGB_8888 bitmap the size of the window; PNG
		// ignores the quality value of 100.
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so writing fails unless a target
		// directory exists there.
		File png = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[screen] " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped, because isShown also checks every ancestor.
		if (!view.isShown()) {
			return;
		}
		// Only non-empty texts print, in depth-first tree order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
