package com.pc6.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as Android would, and reaches the parts of it that Robolectric doesn't play. */
final class App {
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static WebView appView(MainActivity activity) {
		// The field is read by reflection, so renaming appView in MainActivity breaks every test
		// that uses this.
		return ReflectionHelpers.getField(activity, "appView");
	}

	/** What the WebView does once the page has loaded: calls the client that MainActivity set. */
	static void pageFinished(MainActivity activity) {
		WebView view = appView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Passes the last loaded URL, as a real WebView does for the page it finished.
		client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
	}

	static ShadowDownloadManager downloads(Context context) {
		return shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
	}

	/** The one download enqueued: a request for that URL of an apk, kept in the notifications when done. */
	static ShadowDownloadManager.ShadowRequest onlyDownload(Context context, String url) {
		// Fails on zero downloads or on more than one, so call this only after exactly one
		// enqueue.
		assertEquals(1, downloads(context).getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads(context).getRequest(0));
		assertEquals(url, request.getUri().toString());
		assertEquals("application/vnd.android.package-archive", request.getMimeType());
		assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());
		return request;
	}

	/** Runs the main looper until the condition holds, for 10 s at most, and once more for what it sent. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		boolean met;
		do {
			met = condition.getAsBoolean();
			try {
				// The sleep lets pool threads answer between checks. The looper idles after every
				// check, so what a met condition posted still runs before return.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (!met && System.currentTimeMillis() < end);
		assertTrue("condition not met within 10 s", met);
	}
}
