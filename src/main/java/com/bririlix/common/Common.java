/*
 * Holds app-wide static state and helpers for APK downloads, connectivity checks, update prompts
 * and double-press exit. The two dialog helpers pass the chosen URL and name to downloadFile,
 * which checks the name through fileNameOf and queues a DownloadManager request. getNetWorkVali
 * writes its result into NETWORK_ISCONN. showDialogNewVersion reads its title and text from
 * newVersion, so that field must be filled before the prompt is shown. exitApp keeps its
 * last-press time in a static field shared by all callers.
 */
package com.bririlix.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.bririlix.R;
import com.bririlix.entity.VersionEntity;

/**
 * 全局对象类
 */
public class Common {
	/**
	 * Cached result of the last getNetWorkVali call; it stays false until that method runs.
	 */
	public static boolean NETWORK_ISCONN=false;
	public static Context mContext;
	public static VersionEntity localVersion = new VersionEntity();
	public static VersionEntity newVersion = new VersionEntity();

	public static boolean isUpdateVersion = false;
	public static boolean isLoginFlag = false;
	
	public static int flag = -1; 
	/**
	 * http返回数据的状态
	 */
	public static String HTTP_STRING_STATUS = "status";
	public static String HTTP_STRING_MSG = "msg";

	/**
	 * json返回状态代码
	 */
	public static String JSON_STATUS_200 = "200";
	
	public static String VERSION_URL = "";
	
	/**
	 * Returns the DownloadManager id of the queued download, or -1 without queuing anything when
	 * the name yields no usable file name. The file goes to the public Downloads directory under
	 * jf/, with the name re-encoded by Uri.encode.
	 */
	public static long downloadFile(String durl, String apkname,
			DownloadManager downloadManager) {
		String fileName = fileNameOf(apkname);
		if (fileName == null) {
			return -1L;
		}
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(durl));
		// 通知栏中显示，下载完成后仍保留通知
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "jf/" + Uri.encode(fileName));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// 手机的所有联网方式全部下载
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
				| DownloadManager.Request.NETWORK_MOBILE);
		request.setMimeType("application/vnd.android.package-archive");
		// 入队下载
		return downloadManager.enqueue(request);
	}

	/**
	 * Percent-decodes the name and keeps only the text after the last / or \. For example,
	 * dl%2Fapp.apk decodes to dl/app.apk and returns app.apk. A null name, an empty last segment,
	 * . or .. give null.
	 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		String decoded = Uri.decode(name);
		int cut = Math.max(decoded.lastIndexOf('/'), decoded.lastIndexOf('\\'));
		String fileName = decoded.substring(cut + 1);
		if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
			return null;
		}
		return fileName;
	}
	

	/**
	 * Returns true if either the Wi-Fi or the mobile network is CONNECTED. The two types are
	 * checked independently, so Wi-Fi alone is enough. A missing radio gives null info and counts
	 * as not connected.
	 */
	public static boolean getNetWorkVali(Context context) {
		boolean netStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi
		NetworkInfo.State state = info == null ? null : info.getState(); // null: no such radio
		if (NetworkInfo.State.CONNECTED == state) {
			netStatus = true;
		}
		info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // mobile 3G Data Network
		state = info == null ? null : info.getState();
		if (NetworkInfo.State.CONNECTED == state) {
			netStatus = true;
		}
		DebugLog.d("getNetWorkVali","网络状态改变值="+netStatus);
		NETWORK_ISCONN = netStatus;
		return netStatus;
	}
	
	/**
	 * Confirm prompt whose message is the file name. The positive button queues the download and
	 * drops the returned id; the neutral button only closes the dialog.
	 */
	public static void showDialog(Context context,final String apkname,final String url,final DownloadManager downloadManager){
		  
			AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);

			builder.setTitle("下载提示").setMessage(apkname).setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							Common.downloadFile(url, apkname,downloadManager);
						}
					}).setNeutralButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).show();
	}

	/**
	 * The dialog is not cancelable, so back and outside taps do nothing. The user must pick
	 * update, which queues the download, or later, which only closes it.
	 */
	public static void showDialogNewVersion(Context context, final String apkname,
			final String url, final DownloadManager downloadManager) throws Exception {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(newVersion.getVersionUpdataContent())
				.setTitle(context.getResources().getString(R.string.update_tell)
						+ newVersion.getVersionName())
				.setCancelable(false)
				.setPositiveButton(context.getResources().getString(R.string.update_app),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Common.downloadFile(url, apkname,
										downloadManager);
							}

						})
				.setNegativeButton(context.getResources().getString(R.string.update_next),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						}).show();
	}
	
	/**
	 * 两秒内连续调用两次则退出程序
	 */
	private static long exitTime = 0L;
	/**
	 * exitTime starts at 0, so the first press always shows the toast. Example: a press at t
	 * records t. A second press at t+1500 ms finishes the activity and calls System.exit(0), while
	 * one at t+2500 ms shows the toast again and restarts the window.
	 */
	public static void exitApp(Activity act){
		if ((System.currentTimeMillis() - exitTime) > 2000){
			Toast.makeText(act.getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			if(act!=null){
				act.finish();
			}
			System.exit(0);
		}
	}
}
