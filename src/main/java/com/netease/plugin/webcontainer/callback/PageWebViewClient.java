/*
 * Routes WebView navigation and page lifecycle for the container: bridge URLs go to the
 * WebViewBridge, non-HTTP schemes go to the UI bus or to other apps, and everything else loads
 * normally. An optional delegate WebViewClient is consulted first for URL overriding and is told
 * of lifecycle events, but it cannot stop the steps here. onPageStarted and onPageFinished share
 * the pageLoading flag, so the bridge is injected and the ready event dispatched once per started
 * load. When the client is built with a BaseWebViewActivity, page events also drive its title,
 * menu buttons and hooks.
 */
package com.netease.plugin.webcontainer.callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.plugin.webcontainer.UrlUtils;
import com.netease.plugin.webcontainer.WebContainerActivator;
import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;
import com.netease.plugin.webcontainer.service.WebViewEventListener;
import com.netease.tech.uibus.UIBusService;

import java.util.Locale;

import plugin.webcontainer.UriParser;
import plugin.webcontainer.WebViewBridge;

public class PageWebViewClient extends WebViewClient {

  /**
   * Null until a share URI carrying a jsCallback query is opened in the caipiao-kind apps.
   */
  public String jsCallback;
  /**
   * True between onPageStarted and the following onPageFinished.
   */
  boolean pageLoading;
  boolean enabled = true;
  private WebViewClient delegate;
  private Activity activity;
  private WebViewBridge jsBridge;
  private WebViewEventListener listener;
  /**
   * Counts consecutive load errors; a successful load never resets it, only the fourth error does.
   */
  private int errorCount = 0;
  private BaseWebViewActivity baseActivity;

  public PageWebViewClient(Activity activity, WebViewBridge jsBridge, WebViewEventListener listener) {
    this.activity = activity;
    this.jsBridge = jsBridge;
    this.listener = listener;
    // Title, menu and lifecycle steps run only when the activity is a BaseWebViewActivity;
    // otherwise baseActivity stays null and those steps are skipped.
    if (activity != null && BaseWebViewActivity.class.isAssignableFrom(activity.getClass())) {
      baseActivity = (BaseWebViewActivity) activity;
    }
  }

  public void setDelegate(WebViewClient delegate) {
    this.delegate = delegate;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView webView, String url) {

    // 只要是业务层代理了这个接口，代理者优先接管
    if (delegate != null && delegate.shouldOverrideUrlLoading(webView, url)) {
      return true;
    }

    // Bridge URLs are always consumed, even with no bridge, so they never reach the network.
    if (url.startsWith("ldjsbridge")) { // javascript bridge
      if (jsBridge != null) {
        jsBridge.handleBridgeUrl(url);
      }
      return true;
    } else if (url != null) {
      Uri uri = Uri.parse(url);
      // Intercepts only URLs with a scheme that does not start with http (case-insensitive) and
      // that are not about: pages; for example tel:123 is handled here, while https and
      // about:blank fall through to return false and load in the WebView.
      if (uri != null && (TextUtils.isEmpty(url) || !url.startsWith("about:")) && uri.getScheme() != null && !uri.getScheme().toLowerCase(Locale.US).startsWith("http")) {

        UIBusService uiBusService = WebContainerActivator.getInstance().getUIBusService();

        if (UrlUtils.isAppUri(uri) && uiBusService != null) {
          if (WebContainerActivator.getInstance().isCaipiaoApp()) {
            saveShareCallback(uri);
          }
          // App URIs open inside the app through the UI bus; without the bus they go to the
          // generic intent below.
          uiBusService.openUri(uri, null);
        } else {
          Intent intent = new Intent();
          intent.setData(Uri.parse(url));
          try {
            // If no app matches, the exception is ignored and the URL is still consumed.
            activity.startActivity(intent);
          } catch (Exception e) {
          }
        }
        return true;
      }
    }
    return false;
  }

  @Deprecated
  private void saveShareCallback(Uri uri) {
    // Only share-host URIs are read; other hosts leave the previous value in place.
    if ("share".equals(uri.getHost())) {
      jsCallback = UriParser.parseQuery(uri).get("jsCallback");
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    if (listener != null && baseActivity != null) {
      listener.onPageFinished(baseActivity.getTitleView(), baseActivity.getMenuButton(), view, url);
    }
    if ((WebContainerActivator.getInstance().isCaipiaoApp() || (WebContainerActivator.getInstance().isHygApp()))) {
      if (baseActivity != null && !baseActivity.keepsMenuButtons()) {
        baseActivity.getMenuButton().setVisibility(View.GONE);
        baseActivity.getExtraButton().setVisibility(View.GONE);
      }
    }
    if (baseActivity != null)
      baseActivity.onWebPageFinished();
    // pageLoading gates injection, so a second finish without a new start does not inject the
    // bridge or dispatch the ready event again.
    if (jsBridge != null && pageLoading) {
      jsBridge.injectBridge();
      jsBridge.dispatchEvent(WebViewBridge.readyEventName);
    }
    pageLoading = false;
    if (delegate != null) {
      delegate.onPageFinished(view, url);
    }

    // From KitKat, view.getTitle is used with the same ten-character rule as LDWebChromeClient; in
    // other apps a long title is left unchanged here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && baseActivity != null && !baseActivity.hasFixedTitle() && !TextUtils.isEmpty(view.getTitle())) {

      if (!TextUtils.isEmpty(view.getTitle()) && view.getTitle().length() <= 10) {
        baseActivity.setTitle(view.getTitle());
      } else {
        if (WebContainerActivator.getInstance().isCaipiaoApp()) {
          baseActivity.setTitle("示例应用");
        } else if (WebContainerActivator.getInstance().isHygApp()) {
          baseActivity.setTitle("示例商城");
        }
      }
    }
    super.onPageFinished(view, url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    if (baseActivity != null)
      baseActivity.onWebPageStarted();
    if (listener != null && baseActivity != null) {
      listener.onPageStarted(baseActivity.getTitleView(), baseActivity.getMenuButton(), view, url);
    }
    pageLoading = true;
    if (delegate != null) {
      delegate.onPageStarted(view, url, favicon);
    }
    super.onPageStarted(view, url, favicon);
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    if (delegate != null) {
      delegate.onReceivedError(view, errorCode, description, failingUrl);
    }
    super.onReceivedError(view, errorCode, description, failingUrl);
    errorCount++;
    // Reloads the failing URL for the first three errors, and the fourth resets the count without
    // reloading: errors 1 to 3 reload, 4 stops, and 5 counts as 1 and reloads again.
    if (errorCount <= 3) {
      view.loadUrl(failingUrl);
    } else {
      errorCount = 0;
    }
  }

  @Override
  public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    if (delegate != null) {
      delegate.onReceivedSslError(view, handler, error);
    }
    // The load is always cancelled after the delegate is told, whatever the delegate did.
    handler.cancel();
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    if (delegate != null) {
      delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
    super.onReceivedHttpAuthRequest(view, handler, host, realm);
  }


}
