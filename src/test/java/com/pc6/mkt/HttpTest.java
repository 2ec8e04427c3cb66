/*
 * Exercises com.bririlix.common.Http against the local UpdateServer and on Robolectric. Plain
 * text, the raw stream and a pooled run must all return the same body. JsonHttpEventHandler's
 * String entry point routes an object, an array or unparseable text to the matching callback. The
 * progress handler shows a ProgressDialog on start, toasts the failure text on fail and dismisses
 * the dialog on end.
 */
package com.pc6.mkt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.bririlix.common.Http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updates.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {

	@Test
	public void textStreamAndPoolReadTheServer() throws Exception {
		// The server holds release code 2 for client type 1, so the type=1 query below gets status
		// 200 with the release under msg.
		UpdateServer server = new UpdateServer(1, 2, "1.1", "新版本", "http://www.updates.example/apk/a.apk");
		try {
			String url = "http://www.updates.example/app/version.php?type=1";
			String text = Http.getText(url);
			assertEquals("新版本", new JSONObject(text).getJSONObject("msg").getString("versionUpdataContent"));
			try (InputStream in = Http.getInputStream(url)) {
				assertEquals(text, new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// A FutureTask lets the test wait up to 10 s for the pooled run and then read its
			// result or its exception.
			FutureTask<String> task = new FutureTask<>(() -> Http.getText(url));
			Http.execInPool(task);
			assertEquals(text, task.get(10, TimeUnit.SECONDS));
		} finally {
			server.stop();
		}
	}

	@Test
	public void jsonHandlerHandsObjectArrayOrFailure() {
		List<Object> got = new ArrayList<>();
		Http.JsonHttpEventHandler handler = new Http.JsonHttpEventHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				got.add(json);
			}

			@Override
			public void onSuccess(JSONArray json) {
				got.add(json);
			}

			@Override
			public void onFail(Exception e) {
				got.add(e);
			}
		};
		handler.onSuccess("{\"a\":1}");
		handler.onSuccess("[1]");
		// Malformed text reaches onFail as a JSONException, not a success callback.
		handler.onSuccess("{bad");
		assertTrue(got.get(0) instanceof JSONObject);
		assertTrue(got.get(1) instanceof JSONArray);
		assertTrue(got.get(2) instanceof JSONException);
	}

	@Test
	public void progressHandlerShowsFailsAndDismisses() {
		MainActivity activity = App.start();
		// The second id becomes the dialog's message and the third the toast shown on failure, as
		// the asserts below check.
		Http.ProgressableJsonHttpEventHandler handler = new Http.ProgressableJsonHttpEventHandler(activity,
				R.string.app_name, R.string.update_tell, R.string.update_next);
		handler.onStart();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.update_tell), shadowOf(dialog).getMessage().toString());
		handler.onFail(new IOException("down"));
		assertEquals(activity.getString(R.string.update_next), ShadowToast.getTextOfLatestToast());
		handler.onEnd();
		assertFalse(dialog.isShowing());
	}
}
