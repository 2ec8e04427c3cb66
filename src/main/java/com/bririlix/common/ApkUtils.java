/*
 * Reads the installed app's version, and asks a server on a pool thread for the latest release. A
 * good reply becomes a VersionEntity in Common.newVersion, and Common.isUpdateVersion is set by
 * comparing its code with Common.localVersion. The caller's handler then gets an empty message
 * with the given what. No reply, a status other than Common.JSON_STATUS_200, or bad JSON goes to
 * onFail and sends no message.
 */
package com.bririlix.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import com.bririlix.entity.VersionEntity;

/**
 * 本机版本与版本更新检查
 */
public class ApkUtils {

	/**
	 * 已安装的版本
	 */
	public static VersionEntity getLocalVersion(Context context) {
		VersionEntity version = new VersionEntity();
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version.setVersionCode(info.versionCode);
			version.setVersionName(info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the lookup throws, the entity keeps Java's defaults: code 0 and name null.
		return version;
	}

	/**
	 * 向服务器查询新版本，结果存入Common.newVersion，收到版本信息时向handler发送what
	 */
	public static void checkVersionUpdate(Activity activity, final Handler handler, final int what, final String url) {
		final Http.JsonHttpEventHandler reader = new Http.JsonHttpEventHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					if (!Common.JSON_STATUS_200.equals(json.optString(Common.HTTP_STRING_STATUS))) {
						throw new IOException(json.optString(Common.HTTP_STRING_MSG));
					}
					JSONObject msg = json.getJSONObject(Common.HTTP_STRING_MSG);
					VersionEntity version = new VersionEntity();
					version.setVersionCode(msg.getInt("versionCode"));
					version.setVersionName(msg.getString("versionName"));
					version.setVersionUpdataContent(msg.getString("versionUpdataContent"));
					version.setAppPath(msg.getString("appPath"));
					Common.newVersion = version;
					// Common.localVersion must be set before a reply arrives. A server code of 2
					// against a local code of 1 gives true. Equal codes give false, but the
					// message is still sent.
					Common.isUpdateVersion = version.getVersionCode() > Common.localVersion.getVersionCode();
					handler.sendEmptyMessage(what);
				} catch (IOException | JSONException e) {
					onFail(e);
				}
			}
		};
		Http.execInPool(new Runnable() {
			@Override
			public void run() {
				String text = Http.getText(url);
				if (text == null) {
					reader.onFail(new IOException("no answer from " + url));
				} else {
					reader.onSuccess(text);
				}
			}
		});
	}
}
