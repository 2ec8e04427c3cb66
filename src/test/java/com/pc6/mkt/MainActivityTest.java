/*
 * Drives MainActivity through Robolectric to pin down its start-up, page-load and back-key
 * behaviour. With a network it shows a welcome dialog over a LinearLayout and loads the store page
 * in a WebView, with JavaScript off and network images blocked. The first finished page puts the
 * WebView on screen, turns both settings back on and later closes the welcome. Without a network
 * nothing loads and a toast reports the error. Two back presses exit with status 0.
 */
package com.pc6.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.bririlix.common.Common;
import com.bririlix.listener.MyWebViewDownLoadListener;

import java.security.Permission;

import org.apache.cordova.CordovaWebViewClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The first child of the content frame is the root view that the activity set.
	 */
	private static View screen(MainActivity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Starts the app with Wi-Fi and the mobile network in these states; null: the device has no such radio. */
	private static MainActivity startWith(NetworkInfo.State wifi, NetworkInfo.State mobile) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// The manager is taken from the activity before setup() runs onCreate, so the network
		// states are in place before start-up reads them.
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
		NetworkInfo.State[] states = {wifi, mobile};
		for (int i = 0; i < types.length; i++) {
			// A null state removes that network type. Otherwise the detailed state is looked up by
			// the same enum name (CONNECTED maps to DetailedState.CONNECTED), and the network is
			// marked available.
			shadowOf(cm).setNetworkInfo(types[i], states[i] == null ? null : ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.valueOf(states[i].name()), types[i], 0, true, states[i]));
		}
		return controller.setup().get();
	}

	@Test
	public void startWithNetworkShowsWelcomeAndLoadsStore() {
		MainActivity activity = App.start();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(welcome.isShowing());
		View bg = welcome.findViewById(R.id.dialog_start_prompt_bg);
		assertEquals(R.drawable.welcome, shadowOf(bg.getBackground()).getCreatedFromResId());
		assertEquals(LinearLayout.class, screen(activity).getClass());

		WebView view = App.appView(activity);
		assertFalse(view.getSettings().getJavaScriptEnabled());
		assertTrue(view.getSettings().getBlockNetworkImage());
		assertTrue(shadowOf(view).getDownloadListener() instanceof MyWebViewDownLoadListener);
		assertTrue(shadowOf(view).getWebViewClient() instanceof CordovaWebViewClient);
		assertEquals("http://m.appstore.example/index.html", shadowOf(view).getLastLoadedUrl());
		// Start-up stores the installed version, here code 1 and name 1.0, in Common.localVersion.
		assertEquals(1, Common.localVersion.getVersionCode());
		assertEquals("1.0", Common.localVersion.getVersionName());

		// Wi-Fi alone, with no mobile radio, is enough to load the store.
		WebView wifiOnly = App.appView(startWith(NetworkInfo.State.CONNECTED, null));
		assertEquals("http://m.appstore.example/index.html", shadowOf(wifiOnly).getLastLoadedUrl());
	}

	@Test
	public void startWithoutNetworkLoadsNothing() {
		MainActivity activity = startWith(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		assertNull(shadowOf(App.appView(activity)).getLastLoadedUrl());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("网络异常，请确认网络是否连接正常!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageLoadedShowsWebViewThenClosesWelcome() {
		MainActivity activity = App.start();
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		App.pageFinished(activity);
		WebView view = App.appView(activity);
		assertSame(view, screen(activity));
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertFalse(view.getSettings().getBlockNetworkImage());
		assertTrue(welcome.isShowing());
		// The welcome is still up right after the page load and closes only after a delay, so the
		// test waits up to 10 s.
		App.idleUntil(() -> !welcome.isShowing());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity activity = App.start();
		// The first press returns false, shows only the hint toast, and leaves the activity
		// running.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The second press calls System.exit, which would end the test JVM. A security manager
		// that allows everything except exit turns that call into a SecurityException carrying the
		// status.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(previous);
		}
		// finish() has run before the exit call, so the activity is already finishing when the
		// exception is caught.
		assertTrue(activity.isFinishing());
	}
}
