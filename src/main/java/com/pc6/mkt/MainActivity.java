/*
 * Hosts a Cordova web view that shows a splash dialog over a placeholder layout until the remote
 * start page first finishes loading. The first onPageFinished swaps in the web view and re-enables
 * JavaScript and network images. It then waits three seconds on a background thread and posts
 * H_CLOSE_DIALOG to mHandler. That message dismisses the splash and starts a version check, whose
 * result returns to the same handler as IS_UPDATE.
 */
package com.pc6.mkt;

import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.bririlix.common.ApkUtils;
import com.bririlix.common.Common;
import com.bririlix.common.DebugLog;
import com.bririlix.common.StartDialog;
import com.bririlix.listener.MyWebViewDownLoadListener;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewClient;

public class MainActivity extends CordovaActivity
{
	public static final int IS_UPDATE=0X00001001;//是否需要更新
	public static final int H_CLOSE_DIALOG=0X00001002;//关闭欢迎页

	private StartDialog startDialog;
	/**
	 * Set on the first onPageFinished so later navigations leave the view, settings and splash
	 * alone.
	 */
	private boolean pageLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.init();
		apkName=getResources().getString(R.string.app_name)+".apk";
		startDialog=new StartDialog(this);
		startDialog.showDialog();
		startDialog.setBg(R.drawable.welcome);//设置动态欢迎页面
	    setContentView(R.layout.main);//设置主页为辅助页，直到页面加载完成
	    downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
	    // JavaScript and network images stay off until the first page finishes, when
	    // onPageFinished turns both back on.
	    appView.getSettings().setJavaScriptEnabled(false);
	    appView.getSettings().setBlockNetworkImage(true);//在加载完成之前，不开启网络图片及JS
	    appView.setDownloadListener(new MyWebViewDownLoadListener(this,downloadManager));//webview 下载监听器
	    appView.setWebViewClient(new CordovaWebViewClient (this, appView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {//页面加载完成
                super.onPageFinished(view, url);
				if (pageLoaded) {//只在首页加载完成时切换页面并检查更新
					return;
				}
				pageLoaded = true;
				// The root container is emptied before the web view becomes the content view in
				// place of the placeholder layout.
				MainActivity.this.root.removeAllViews();
				MainActivity.this.setContentView(appView);
				MainActivity.this.appView.getSettings().setBlockNetworkImage(false);
			    MainActivity.this.appView.getSettings().setJavaScriptEnabled(true);
				//关闭过场动画页
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(H_CLOSE_DIALOG);
					}
				}).start();
            }

        });
	    // Without a network no page loads, so onPageFinished never fires; the splash is dismissed
	    // here and no version check is started.
	    if(Common.getNetWorkVali(this)){
	        loadUrl("http://m.appstore.example/index.html");
			Common.localVersion=ApkUtils.getLocalVersion(this);
	    }else{
             startDialog.dismiss();
		     Toast.makeText(this, "网络异常，请确认网络是否连接正常!", Toast.LENGTH_SHORT).show();
	    }
    }
	private DownloadManager downloadManager;
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes to Common.exitApp and returns false, so the superclass never handles it.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		Common.exitApp(this);
    		return false;
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    private String versionUrl="http://www.updates.example/app/version.php?type=1";
    private String apkName="";
    
    /**
     * IS_UPDATE is passed into checkVersionUpdate, so the check reports back here. The check
     * starts only after the splash closes.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case IS_UPDATE://有新版本
                DebugLog.d("IS_UPDATE=", Common.newVersion.getAppPath()+"");
                // No update dialog is shown once the activity is finishing.
                if(!isFinishing()){
                    try {
                        if(Common.isUpdateVersion){
                            Common.showDialogNewVersion(MainActivity.this,apkName,Common.newVersion.getAppPath(),downloadManager);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
				break;
			case H_CLOSE_DIALOG:
                startDialog.dismiss();
				ApkUtils.checkVersionUpdate(MainActivity.this, mHandler, IS_UPDATE, versionUrl);// 版本更新检查
				break;
            default:
                break;
            }
        }
    };
	
}
