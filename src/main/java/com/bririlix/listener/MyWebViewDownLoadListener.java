/*
 * Intercepts WebView downloads and takes the last path segment of the URL as the file name. It
 * then asks the user through Common.showDialog before queuing the download with the supplied
 * DownloadManager; the other download details are ignored.
 */
package com.bririlix.listener;

import android.app.DownloadManager;
import android.content.Context;
import android.webkit.DownloadListener;

import com.bririlix.common.Common;

public class MyWebViewDownLoadListener implements DownloadListener {

	private DownloadManager downloadManager;
	private Context context;
	public MyWebViewDownLoadListener(Context context, DownloadManager downloadManager) {
		this.context=context;
		this.downloadManager = downloadManager;
	}


	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		String[] apkStr = url.split("/");
		String apkname = apkStr[apkStr.length-1];
		if (apkStr.length >= 1) {
			Common.showDialog(context, apkname, url, downloadManager);

		}
	}
}
