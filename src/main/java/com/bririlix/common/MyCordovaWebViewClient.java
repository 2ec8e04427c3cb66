/*
 * Plain WebViewClient subclass that adds no behavior of its own.
 */
package com.bririlix.common;

import android.webkit.WebViewClient;

public class MyCordovaWebViewClient extends WebViewClient {
}
