/*
 * Screen that shows one web page, taken from the launching intent's data URI, inside a WebView.
 * Around it sit a title bar, two buttons, a progress bar and a full-screen container, which the
 * web clients drive through the getters. onCreate wires a PageWebViewClient, given a WebViewBridge
 * and the activator's event listener, and an LDWebChromeClient, and only then loads the URL. When
 * the activator reports the Caipiao app, two broadcast receivers are registered here and
 * unregistered again in onDestroy. File picks started by the chrome client come back through
 * onActivityResult, which hands the result to the stored ValueCallback once and then clears it.
 */
package com.netease.plugin.webcontainer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.plugin.webcontainer.R;
import com.netease.plugin.webcontainer.WebContainerActivator;
import com.netease.plugin.webcontainer.caipiao.jsplugin.CaipiaoEventBroadcastReceiver;
import com.netease.plugin.webcontainer.caipiao.jsplugin.LocalCaipiaoEventBroadcastReceiver;
import com.netease.plugin.webcontainer.callback.LDWebChromeClient;
import com.netease.plugin.webcontainer.callback.PageWebViewClient;
import com.netease.plugin.webcontainer.callback.ShareCallback;

import java.io.File;

import plugin.webcontainer.WebViewBridge;

public class BaseWebViewActivity extends Activity {

  /**
   * Request code of the file chooser; onActivityResult ignores every other code.
   */
  public static final int REQUEST_CODE_FILE_CHOOSER = 1;
  public static final String EXTRA_TITLE = "title";
  /**
   * Boolean extra; when it is true, keepsMenuButtons reports that the menu buttons should stay
   * visible after a page has loaded.
   */
  public static final String EXTRA_KEEP_MENU_BUTTONS = "keepMenuButtons";
  private TextView titleView;
  private Button menuButton;
  private Button extraButton;
  private ProgressBar progressBar;
  private FrameLayout fullscreenContainer;
  private WebView webView;
  private LDWebChromeClient chromeClient;
  private CaipiaoEventBroadcastReceiver eventReceiver;
  private LocalCaipiaoEventBroadcastReceiver localEventReceiver;
  /**
   * Set while a chooser is open; it is raw because it receives a Uri[] on Lollipop and later and a
   * single Uri on older versions.
   */
  private ValueCallback fileChooserCallback;
  /**
   * File path handed back when the chooser returns OK without any data.
   */
  private String cameraPhotoPath;
  /**
   * True when the intent carried a non-empty title; hasFixedTitle exposes this so that page titles
   * need not replace it.
   */
  private boolean fixedTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_base_webview);
    titleView = findViewById(R.id.title);
    menuButton = findViewById(R.id.menu_button);
    extraButton = findViewById(R.id.extra_button);
    progressBar = findViewById(R.id.progress_bar);
    fullscreenContainer = findViewById(R.id.fullscreen_container);
    webView = findViewById(R.id.web_view);
    // JavaScript must be enabled for the bridge stubs and the javascript: URLs the bridge loads to
    // run at all.
    webView.getSettings().setJavaScriptEnabled(true);
    // Final so that the anonymous receiver below can read the client's jsCallback at the moment a
    // broadcast arrives.
    final PageWebViewClient webViewClient = new PageWebViewClient(this, new WebViewBridge(this, webView),
            WebContainerActivator.getInstance().getEventListener());
    webView.setWebViewClient(webViewClient);
    chromeClient = new LDWebChromeClient(this);
    webView.setWebChromeClient(chromeClient);
    String title = getIntent().getStringExtra(EXTRA_TITLE);
    // A missing or empty title leaves the title bar free for page titles.
    fixedTitle = !TextUtils.isEmpty(title);
    if (fixedTitle) {
      setTitle(title);
    }
    if (WebContainerActivator.getInstance().isCaipiaoApp()) {
      final ShareCallback shareCallback = new ShareCallback();
      // Copies the client's latest jsCallback into shareCallback just before each broadcast is
      // handled, so a share result goes to the callback of the most recent share link, not the one
      // current when the receiver was created.
      eventReceiver = new CaipiaoEventBroadcastReceiver(this, webView, shareCallback) {
        @Override
        public void onReceive(Context context, Intent intent) {
          shareCallback.methodName = webViewClient.jsCallback;
          super.onReceive(context, intent);
        }
      };
      eventReceiver.register();
      localEventReceiver = new LocalCaipiaoEventBroadcastReceiver(this);
      localEventReceiver.register();
    }
    // Loaded last, after both clients and the receivers are in place, so the very first load
    // already goes through them.
    webView.loadUrl(getIntent().getDataString());
  }

  /**
   * Overridden so every title change, including the fixed title set in onCreate, also reaches the
   * custom title bar; titleView must already be found before the first call, which onCreate
   * ensures.
   */
  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    titleView.setText(title);
  }

  public boolean hasFixedTitle() {
    return fixedTitle;
  }

  /**
   * Read from the intent on every call and false when the extra is absent.
   */
  public boolean keepsMenuButtons() {
    return getIntent().getBooleanExtra(EXTRA_KEEP_MENU_BUTTONS, false);
  }

  public TextView getTitleView() {
    return titleView;
  }

  public Button getMenuButton() {
    return menuButton;
  }

  public Button getExtraButton() {
    return extraButton;
  }

  public ProgressBar getProgressBar() {
    return progressBar;
  }

  public FrameLayout getFullscreenContainer() {
    return fullscreenContainer;
  }

  public void setFileChooserCallback(ValueCallback callback) {
    this.fileChooserCallback = callback;
  }

  public void setCameraPhotoPath(String cameraPhotoPath) {
    this.cameraPhotoPath = cameraPhotoPath;
  }

  /**
   * Empty here; a subclass can override it, as it can onWebPageFinished.
   */
  public void onWebPageStarted() {
  }

  public void onWebPageFinished() {
  }

  /**
   * Other request codes, or a result that arrives with no chooser pending, return early and leave
   * the callback untouched.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode != REQUEST_CODE_FILE_CHOOSER || fileChooserCallback == null) {
      return;
    }
    Uri result = null;
    if (resultCode == RESULT_OK) {
      // OK with a data URI passes that URI on; OK with a null intent or no data falls back to a
      // file URI for cameraPhotoPath; any other result code leaves null.
      result = data != null && data.getData() != null ? data.getData() : Uri.fromFile(new File(cameraPhotoPath));
    }
    // Lollipop and later expect an array of one URI and older versions a bare Uri; null is passed
    // on unwrapped in both cases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      fileChooserCallback.onReceiveValue(result == null ? null : new Uri[]{result});
    } else {
      fileChooserCallback.onReceiveValue(result);
    }
    // Cleared so each chooser gets exactly one answer and any later result is ignored.
    fileChooserCallback = null;
  }

  @Override
  protected void onDestroy() {
    // Both receivers are created together and only for the Caipiao app, so one null check covers
    // both.
    chromeClient.onDestroy();
    if (eventReceiver != null) {
      eventReceiver.unregister();
      localEventReceiver.unregister();
    }
    // The WebView is destroyed before super.onDestroy, after the chrome client and receivers have
    // been shut down.
    webView.destroy();
    super.onDestroy();
  }
}
