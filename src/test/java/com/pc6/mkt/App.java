package com.pc6.mkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** Starts MainActivity as Android would, and reaches the parts of it that Robolectric doesn't play. */
final class App {
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static WebView appView(MainActivity activity) {
		return ReflectionHelpers.getField(activity, "appView");
	}

	/** What the WebView does once the page has loaded: calls the client that MainActivity set. */
	static void pageFinished(MainActivity activity) {
		WebView view = appView(activity);
		WebViewClient client = shadowOf(view).getWebViewClient();
		client.onPageFinished(view, shadowOf(view).getLastLoadedUrl());
	}

	/** Runs the main looper until the condition holds, for 10 s at most. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("condition not met within 10 s", condition.getAsBoolean());
	}
}
