/*
 * Drives BaseWebViewActivity through its WebView clients under Robolectric. It covers page title
 * and progress, JavaScript and geolocation dialogs, the file chooser, link routing, load retries,
 * SSL errors and the page event listener. Both clients are read from the shadow WebView, and
 * dialog buttons are clicked with the main looper idled afterwards so that their handlers run.
 */
package com.netease.plugin.webcontainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;
import com.netease.plugin.webcontainer.service.WebViewEventListener;

import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WebScreenTest extends ScreenTestBase {

  /**
   * The chrome client that the activity set on its WebView.
   */
  private WebChromeClient chrome() {
    return shadowOf(webView).getWebChromeClient();
  }

  @Test
  public void opensUrlAndShowsPageTitle() {
    open(new Intent());
    assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    // A short page title is shown as received.
    chrome().onReceivedTitle(webView, "短标题");
    assertEquals("短标题", activity.getTitleView().getText().toString());
    // A long title is replaced by the fixed text asserted next, for the app the tests start as by
    // default.
    chrome().onReceivedTitle(webView, "一个超过十个字的很长的页面标题");
    assertEquals("示例应用", activity.getTitleView().getText().toString());
  }

  @Test
  public void fixedTitleStaysAndOtherAppsShowFullTitle() {
    // The title extra wins over later page titles.
    open(new Intent().putExtra(BaseWebViewActivity.EXTRA_TITLE, "固定"));
    chrome().onReceivedTitle(webView, "页面");
    assertEquals("固定", activity.getTitleView().getText().toString());
    // After restarting the activator as an unrelated package, the next screen shows a long title
    // in full.
    WebContainerActivator.getInstance().start(new BundleContext(new ContextWrapper(app) {
      @Override
      public String getPackageName() {
        return "com.example.other";
      }
    }));
    open(new Intent());
    chrome().onReceivedTitle(webView, "一个超过十个字的很长的页面标题");
    assertEquals("一个超过十个字的很长的页面标题", activity.getTitleView().getText().toString());
  }

  @Test
  public void progressBarShownWhileLoading() {
    open(new Intent());
    // Progress below 100 shows the bar with that value.
    chrome().onProgressChanged(webView, 40);
    assertEquals(View.VISIBLE, activity.getProgressBar().getVisibility());
    assertEquals(40, activity.getProgressBar().getProgress());
    chrome().onProgressChanged(webView, 100);
    // The looper is advanced 500 ms so that any posted hide has run before the check.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.GONE, activity.getProgressBar().getVisibility());
  }

  @Test
  public void jsDialogsAnswerThePage() {
    open(new Intent());
    // The geolocation prompt is answered first, through its own dialogs.
    geolocationAskedOfUser();
    List<Boolean> answers = new ArrayList<>();
    JsResult.ResultReceiver receiver = r -> answers.add(r.getResult());
    // A confirm opens the container's own AlertDialog showing the message, and the positive button
    // confirms it.
    chrome().onJsConfirm(webView, URL, "确认吗", new JsResult(receiver));
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof plugin.webcontainer.AlertDialog);
    assertEquals("确认吗", shadowOf(dialog).getMessage().toString());
    click(DialogInterface.BUTTON_POSITIVE);
    JsResult cancelled = new JsResult(receiver);
    // The negative button cancels this confirm, which the shadow records.
    chrome().onJsConfirm(webView, URL, "确认吗", cancelled);
    click(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(shadowOf(cancelled).wasCancelled());
    // Across the three dialogs, only two results reach the receiver, both of them true.
    chrome().onJsAlert(webView, URL, "提示", new JsResult(receiver));
    click(DialogInterface.BUTTON_NEGATIVE);
    assertEquals(List.of(true, true), answers);
  }

  /**
   * Clicks a button of the latest dialog, then idles the main looper so the posted click handlers
   * run.
   */
  private void click(int button) {
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Each prompt shows a dialog and answers only on a click: negative denies and positive allows.
   */
  private void geolocationAskedOfUser() {
    List<Boolean> granted = new ArrayList<>();
    chrome().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> granted.add(allow));
    assertEquals(List.of(), granted);
    click(DialogInterface.BUTTON_NEGATIVE);
    chrome().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> granted.add(allow));
    click(DialogInterface.BUTTON_POSITIVE);
    assertEquals(List.of(false, true), granted);
  }

  @Test
  public void fileChooserHandsPickedFileOrPhotoToPage() {
    open(new Intent());
    List<Uri[]> picked = new ArrayList<>();
    // Returning true takes over the request, and the activity starts an ACTION_CHOOSER intent for
    // result.
    assertTrue(chrome().onShowFileChooser(webView, picked::add, null));
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Uri file = Uri.parse("content://files/1");
    // OK with data hands that URI back in an array of one element.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
    assertArrayEquals(new Uri[]{file}, picked.get(0));
    chrome().onShowFileChooser(webView, picked::add, null);
    // OK without data falls back to the camera photo path, a file URI ending in .jpg.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
    assertEquals("file", picked.get(1)[0].getScheme());
    assertTrue(picked.get(1)[0].getPath().endsWith(".jpg"));
    chrome().onShowFileChooser(webView, picked::add, null);
    // A cancelled pick hands back null.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
    assertNull(picked.get(2));
  }

  @Test
  public void linksGoToBridgeHostOrOutside() {
    open(new Intent());
    List<String> delegated = new ArrayList<>();
    // The delegate sees every URL first, and its true answer for /mine is returned directly.
    client().setDelegate(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        delegated.add(url);
        return url.endsWith("/mine");
      }
    });
    assertTrue(client().shouldOverrideUrlLoading(webView, "https://example.com/mine"));
    // A custom-scheme link is passed to the host as ACTION_VIEW, and its jsCallback query value is
    // stored on the client.
    assertTrue(client().shouldOverrideUrlLoading(webView, "caipiaodemo://share?jsCallback=done"));
    Intent hostIntent = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, hostIntent.getAction());
    assertEquals("caipiaodemo://share?jsCallback=done", hostIntent.getDataString());
    assertEquals("done", client().jsCallback);
    // A tel: link starts an activity from the screen.
    assertTrue(client().shouldOverrideUrlLoading(webView, "tel:10086"));
    assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    // An ordinary https link returns false, so the WebView loads it itself.
    assertFalse(client().shouldOverrideUrlLoading(webView, "https://example.com/next"));
    // All four URLs reached the delegate, including those that the client went on to handle
    // itself.
    assertEquals(List.of("https://example.com/mine", "caipiaodemo://share?jsCallback=done", "tel:10086", "https://example.com/next"),
            delegated);
  }

  @Test
  public void failedLoadRetriedThreeTimesAndSslErrorCancelled() {
    open(new Intent());
    List<String> loaded = new ArrayList<>();
    // Each failure reloads the failed URL until three retries are used up; the fourth failure
    // leaves about:blank in place.
    for (int i = 0; i < 4; i++) {
      webView.loadUrl("about:blank");
      client().onReceivedError(webView, -2, "failed", URL);
      loaded.add(shadowOf(webView).getLastLoadedUrl());
    }
    assertEquals(List.of(URL, URL, URL, "about:blank"), loaded);
    boolean[] cancelled = {false};
    // An SSL error is answered by cancelling the handler.
    client().onReceivedSslError(webView, new SslErrorHandler() {
      @Override
      public void cancel() {
        cancelled[0] = true;
      }
    }, null);
    assertTrue(cancelled[0]);
  }

  @Test
  public void listenerToldAndMenuButtonsHiddenUnlessKept() {
    List<String> events = new ArrayList<>();
    // The listener is read when the screen is created, so clearing it after open does not stop the
    // events.
    WebContainerActivator.getInstance().setEventListener(new WebViewEventListener() {
      public void onPageStarted(TextView titleView, Button menuButton, WebView webView, String url) {
        events.add("started " + url);
      }

      public void onPageFinished(TextView titleView, Button menuButton, WebView webView, String url) {
        events.add("finished " + url);
      }
    });
    open(new Intent());
    WebContainerActivator.getInstance().setEventListener(null);
    client().onPageStarted(webView, URL, null);
    client().onPageFinished(webView, URL);
    assertEquals(List.of("started " + URL, "finished " + URL), events);
    // Without the keep extra, a finished page hides both menu buttons.
    assertEquals(View.GONE, activity.getMenuButton().getVisibility());
    assertEquals(View.GONE, activity.getExtraButton().getVisibility());
    // With EXTRA_KEEP_MENU_BUTTONS set, the menu button stays visible after the page finishes.
    open(new Intent().putExtra(BaseWebViewActivity.EXTRA_KEEP_MENU_BUTTONS, true));
    client().onPageFinished(webView, URL);
    assertEquals(View.VISIBLE, activity.getMenuButton().getVisibility());
  }
}
