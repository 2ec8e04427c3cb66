/*
 * Stand-in for the device that the app runs on: starts MainActivity on Robolectric with the stand-in update
 * server up, plays the WebView's page load, and prints what the screen shows. The README's start command runs it.
 */
package com.pc6.mkt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void run() throws Exception {
		UpdateServer server = new UpdateServer(1, 2, "1.1", "新版本说明", "http://www.updates.example/apk/mkt-1.1.apk");
		try {
			MainActivity activity = App.start();
			AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("welcome dialog showing: " + welcome.isShowing());
			System.out.println("WebView loads: " + shadowOf(App.appView(activity)).getLastLoadedUrl());
			// Played by hand here; a real WebView reports the page load itself.
			App.pageFinished(activity);
			App.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != welcome);
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("update dialog: " + shadowOf(update).getTitle() + " / " + shadowOf(update).getMessage());
		} finally {
			server.stop();
		}
	}
}
