/*
 * Checks how MainActivity handles a download that the page starts. Its listener shows a dialog
 * titled 下载提示 whose message is the file name. On confirm, it enqueues the apk under Downloads/jf,
 * named after the URL's last path segment. The neutral button, or a link whose name is ..,
 * enqueues nothing.
 */
package com.pc6.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.webkit.DownloadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final String APK = "http://m.appstore.example/apk/game.apk";

	/** The page hands a link to the download listener that MainActivity set; the dialog's button is clicked. */
	private static MainActivity download(String url, int button) {
		MainActivity activity = App.start();
		DownloadListener listener = shadowOf(App.appView(activity)).getDownloadListener();
		// The arguments follow DownloadListener's order: url, user agent, content disposition,
		// mime type and length.
		listener.onDownloadStart(url, "ua", null, "application/vnd.android.package-archive", 100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载提示", shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the button click posted before the downloads are
		// inspected.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void confirmEnqueuesTheFile() {
		MainActivity activity = download(APK, AlertDialog.BUTTON_POSITIVE);
		assertEquals("game.apk", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		String file = App.onlyDownload(activity, APK).getDestination().getPath();
		assertTrue(file, file.endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/jf/game.apk"));
	}

	@Test
	public void cancelOrBadNameEnqueuesNothing() {
		// The neutral button closes the dialog without starting any download.
		assertEquals(0, App.downloads(download(APK, AlertDialog.BUTTON_NEUTRAL)).getRequestCount());
		assertEquals(0, App.downloads(download("http://m.appstore.example/apk/..", AlertDialog.BUTTON_POSITIVE))
				.getRequestCount());
	}
}
