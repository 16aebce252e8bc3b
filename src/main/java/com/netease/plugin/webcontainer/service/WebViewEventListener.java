/*
 * Outside hook that is told when a page starts and when it finishes loading, and is given the
 * title view, menu button and WebView.
 */
package com.netease.plugin.webcontainer.service;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public interface WebViewEventListener {

  void onPageStarted(TextView titleView, Button menuButton, WebView webView, String url);

  void onPageFinished(TextView titleView, Button menuButton, WebView webView, String url);
}
