/*
 * Base for screen tests: opens BaseWebViewActivity under Robolectric with URL as the intent data
 * and keeps the application, the activity and its WebView for the tests.
 */
package com.netease.plugin.webcontainer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;
import com.netease.plugin.webcontainer.callback.PageWebViewClient;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

  static final String URL = "https://example.com/page";
  final Application app = RuntimeEnvironment.getApplication();
  BaseWebViewActivity activity;
  WebView webView;

  void open(Intent intent) {
    // setup runs create, start and resume, so onCreate has already loaded URL; the caller's intent
    // is reused with its data set to URL.
    activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent.setData(Uri.parse(URL))).setup().get();
    webView = activity.findViewById(R.id.web_view);
  }

  /**
   * Casts the WebView's client to PageWebViewClient so tests can reach its own methods and fields.
   */
  PageWebViewClient client() {
    return (PageWebViewClient) shadowOf(webView).getWebViewClient();
  }
}
