/*
 * Wraps one shared Apache HttpClient and a cached thread pool, both built once in the static
 * initializer, behind static GET helpers that return null instead of throwing. A family of
 * callback classes lets callers react to a request's start, success, failure and end.
 * HttpEventHandler gives no-op hooks, JsonHttpEventHandler turns response text into a JSONObject
 * or JSONArray callback, and ProgressableJsonHttpEventHandler adds a progress dialog and a failure
 * toast. If the initializer throws, the exception is only printed and the client and executor stay
 * null.
 */
package com.bririlix.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Http
{
	private static final String	USER_AGENT = "leha_android_client/1.0";
	
	private static final String	CHARSET = "UTF-8";
	
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	
	private static final int DEFAULT_MAX_RETRIES = 3;
 
	private static HttpClient httpClient = null;
	
	private static ThreadPoolExecutor executor = null;
	
	/**
	 * Caps the pool at 10 connections overall and per route. It waits up to 30 s both for a pooled
	 * connection and for socket reads, and registers only the http scheme on port 80.
	 */
	static 
	{
		// Set up HTTP.
		DebugLog.d("系统版本号", Build.VERSION.SDK_INT+"");
		try
		{
		    KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    trustStore.load(null, null);

		    BasicHttpParams params = new BasicHttpParams();

		    ConnManagerParams.setTimeout(params, DEFAULT_SOCKET_TIMEOUT);
		    ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(DEFAULT_MAX_CONNECTIONS));
		    ConnManagerParams.setMaxTotalConnections(params, DEFAULT_MAX_CONNECTIONS);

		    HttpConnectionParams.setSoTimeout(params, DEFAULT_SOCKET_TIMEOUT);
		    HttpConnectionParams.setTcpNoDelay(params, true);
		    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		    HttpProtocolParams.setUserAgent(params, USER_AGENT);

		    SchemeRegistry schemeRegistry =  new SchemeRegistry();
		    schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		    ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		    httpClient = new DefaultHttpClient(cm, params);
		    
		    ((AbstractHttpClient) httpClient).setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(DEFAULT_MAX_RETRIES, false)
			{
				// Allows up to 3 retries, never after a request was fully sent. It pauses 2 s on
				// the calling thread before each retry, so a failing call can block for several
				// extra seconds.
				@Override
				public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
				{
					boolean isRetry = super.retryRequest(exception, executionCount, context);
					if (isRetry)
					{
						// 延迟
						SystemClock.sleep(2000);
					}
					return isRetry;
				}
			});
		    
		    executor = (ThreadPoolExecutor)Executors.newCachedThreadPool();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public Http()
	{
	}
	
	/**
	 * Runs the task on the shared cached pool, which creates threads as needed and reuses idle
	 * ones.
	 */
	public static void execInPool(Runnable runnable)
	{
		executor.execute(runnable);
	}
	
	public static HttpClient getHttpClient()
	{
		return httpClient;
	}
	
	/**
	 * Returns the response body as a string, or null on any exception. BasicResponseHandler throws
	 * for statuses of 300 and above, so those also give null.
	 */
	public static String getText(String url)
	{
		HttpGet httpGet = new HttpGet(url);
		
		String text = null;
		try
		{
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			text = httpClient.execute(httpGet, responseHandler);
		}
		catch (Exception e)
		{
		}
		return text;
	}

	/**
	 * Encodes the string with the platform default charset and decodes those bytes as newCharset;
	 * null passes through unchanged.
	 */
	@SuppressWarnings("unused")
	private static String changeCharSet(String str, String newCharset) throws UnsupportedEncodingException
	{
		if (str != null)
		{
			byte[] bs = str.getBytes();
			return new String(bs, newCharset);
		}

		return str;
	}
	
	/**
	 * Returns the raw body stream, or null on failure. The caller owns the stream and should close
	 * it so the pooled connection is released.
	 */
	public static InputStream getInputStream(String url)
	{
		HttpGet httpGet = new HttpGet(url);

		InputStream is = null;
		try
		{
			HttpResponse response = httpClient.execute(httpGet);
			is = response.getEntity().getContent();
		}
		catch (Exception e)
		{
		}
		
		return is;
	}
	
	public static class JsonHttpEventHandler extends HttpEventHandler
	{
		/**
		 * Parses the first JSON value in text and dispatches to the object or array overload. Any
		 * other value type, such as a bare string or number, is ignored. A parse error logs the
		 * text and goes to onFail. The method is final, so subclasses override only the typed
		 * overloads.
		 */
		@Override
		public final void onSuccess(String text)
		{
			try
			{
				Object json = new JSONTokener(text).nextValue();
				if (json instanceof JSONObject)
				{
					onSuccess((JSONObject) json);
				}
				else if (json instanceof JSONArray)
				{
					onSuccess((JSONArray) json);
				}
			}
			catch (JSONException e)
			{
				Log.d("1Http=onSuccess=", text);
				onFail(e);
			}
		}
		
		public void onSuccess(JSONObject json)
		{
		}

		public void onSuccess(JSONArray json)
		{
		}
		
		@Override
		public void onFail(Exception e)
		{
			super.onFail(e);
			e.printStackTrace();
			Log.e("JsonHttpEventHandler=", e.toString());
		}
	}
	
	
	public static class ProgressableJsonHttpEventHandler extends JsonHttpEventHandler
	{
        private Context ctx;
        private int progressRes;
        private int failRes;
        private int dialogTitleRes;
        private ProgressDialog dialog;
        
        public ProgressableJsonHttpEventHandler(Context context, int dialogTitleRes, int progressRes, int failRes)
        {
        	ctx = context;
        	
        	this.progressRes = progressRes;
        	this.failRes = failRes;
        	this.dialogTitleRes = dialogTitleRes;
        }
        
        /**
         * Shows a cancelable progress dialog with progressRes as its message. Errors are printed
         * and leave dialog null.
         */
        @Override
		public void onStart()
		{
        	try {
        		dialog = ProgressDialog.show(ctx, null,  ctx.getString(progressRes));
        		dialog.setCancelable(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        
        /**
         * Replaces the parent's stack-trace print with a log line and a toast of failRes, without
         * calling super.
         */
        @Override
		public void onFail(Exception e)
		{
        	Log.e("ProgressableJsonHttpEventHandler=", e.toString());
        	Toast.makeText(ctx, failRes, Toast.LENGTH_SHORT).show();
		}
        
		/**
		 * Clearing dialog makes repeated onEnd calls harmless.
		 */
		@Override
		public void onEnd()
		{
			try {
				if (dialog != null)
				{
					dialog.dismiss();
				}
				dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Base callbacks, all no-ops, so subclasses override only the hooks they need.
	 */
	public static class HttpEventHandler
	{
		public HttpEventHandler(){
			super();
		}
		public void onSuccess(String text)
		{

		}
		
		public void onStart()
		{
			
		}
		
		public void onEnd()
		{
			
		}
		
		public void onFail(Exception e)
		{
			
		}
	}
	
	// 获取文件名
	public String getUrlFileName(String url){        
		return url.substring(url.lastIndexOf('/') + 1);  
		} 
	
}
