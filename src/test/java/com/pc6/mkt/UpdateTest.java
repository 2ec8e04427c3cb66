/*
 * Runs the update check end to end against the local UpdateServer. After the page loads, a newer
 * release brings up one update dialog, and its positive button enqueues an apk named after the
 * app. The same version, a 404 status, malformed JSON or no server at all ends in onFail, and
 * MainActivity gets no message.
 */
package com.pc6.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.bririlix.common.ApkUtils;
import com.bririlix.common.Common;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String VERSION_URL = "http://www.updates.example/app/version.php?type=";
	private static final String APK = "http://www.updates.example/apk/mkt-1.1.apk";
	/**
	 * Set by startWith and stopped after each test, so port 80 is free for the next one.
	 */
	private UpdateServer server;
	private AlertDialog welcome;

	/** Starts the app with the server holding that release for type 1, and lets the page load. */
	private MainActivity startWith(int versionCode, String versionName, String text) throws Exception {
		server = new UpdateServer(1, versionCode, versionName, text, APK);
		MainActivity activity = App.start();
		welcome = ShadowAlertDialog.getLatestAlertDialog();
		App.pageFinished(activity);
		return activity;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void newerVersionShowsDialogThatDownloadsIt() throws Exception {
		MainActivity activity = startWith(2, "1.1", "修复了下载问题");
		// A second page load must not add a second update dialog.
		App.pageFinished(activity); // the user opens a further page
		App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != welcome);
		// The extra second gives a late duplicate check time to post its dialog before the count.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowDialog.getShownDialogs().size()); // the welcome and one update dialog

		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_tell) + "1.1", shadowOf(update).getTitle().toString());
		assertEquals("修复了下载问题", shadowOf(update).getMessage().toString());
		assertEquals(activity.getString(R.string.update_next),
				update.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals(activity.getString(R.string.update_app),
				update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String file = App.onlyDownload(activity, APK).getDestination().getPath();
		// The file is saved as the app name plus .apk in the jf folder, not under the URL's file
		// name.
		assertTrue(file, file.endsWith("/jf/" + activity.getString(R.string.app_name) + ".apk"));
	}

	@Test
	public void noDialogForSameVersionErrorStatusBadJsonOrNoServer() throws Exception {
		MainActivity activity = startWith(1, "1.0", "同一版本");
		// Waiting for both the stored release and the welcome closing makes sure the check has
		// finished before asserting that no dialog followed.
		App.idleUntil(() -> "同一版本".equals(Common.newVersion.getVersionUpdataContent()) && !welcome.isShowing());
		assertFalse(Common.isUpdateVersion);
		assertSame(welcome, ShadowAlertDialog.getLatestAlertDialog());

		// This server on a free port answers 200 with the body {bad, so parsing fails.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("{bad".getBytes());
			exchange.close();
		});
		page.start();
		String pageUrl = "http://localhost:" + page.getAddress().getPort() + "/";
		// UpdateServer answers type 2 with status 404.
		checkFails(activity, VERSION_URL + 2);
		checkFails(activity, pageUrl);
		page.stop(0);
		// With both servers stopped nothing answers, so Http.getText gives no text.
		server.stop();
		checkFails(activity, VERSION_URL + 1);
	}

	/** The check ends in the handler's onFail, and sends nothing to MainActivity. */
	private static void checkFails(MainActivity activity, String url) {
		Handler handler = new Handler(Looper.getMainLooper());
		// Failures are counted by log entries under this tag, and the check is done once the count
		// grows.
		int failures = ShadowLog.getLogsForTag("JsonHttpEventHandler=").size();
		ApkUtils.checkVersionUpdate(activity, handler, MainActivity.IS_UPDATE, url);
		App.idleUntil(() -> ShadowLog.getLogsForTag("JsonHttpEventHandler=").size() > failures);
		// A failed check must leave no IS_UPDATE message queued on the handler.
		assertFalse(handler.hasMessages(MainActivity.IS_UPDATE));
	}
}
