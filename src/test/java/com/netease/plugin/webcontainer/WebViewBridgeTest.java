package com.netease.plugin.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;

import org.junit.Before;
import org.junit.Test;

import plugin.webcontainer.WebViewBridge;

public class WebViewBridgeTest extends ScreenTestBase {

  @Before
  public void open() {
    open(new Intent());
  }

  private String call(String jsName, String args) {
    // The client must claim the URL. The callback is always cb, so a plugin that answers loads
    // javascript:cb(...); otherwise the last loaded URL stays as it was.
    assertTrue(client().shouldOverrideUrlLoading(webView, "ldjsbridge://call?name=" + jsName + "&args="
            + Uri.encode(args) + "&callback=cb"));
    return shadowOf(webView).getLastLoadedUrl();
  }

  private String lastBroadcast() {
    // Only the newest broadcast counts; with none sent, get(-1) throws.
    return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction();
  }

  @Test
  public void finishedPageGetsBridgeAndReadyEvent() {
    new WebViewBridge(activity, webView).injectBridge();
    String js = shadowOf(webView).getLastLoadedUrl();
    for (String jsName : WebContainerActivator.getInstance().getJsPluginRegistry().getMappings().keySet()) {
      assertTrue(js, js.contains("def('" + jsName + "',true,"));
    }
    assertTrue(js.contains("def('CPJsApi.account.onCookieFinished',true,false)"));
    assertTrue(js.contains("location.href='ldjsbridge://call?name='"));
    // The ready event is loaded only after onPageStarted and then onPageFinished.
    client().onPageStarted(webView, URL, null);
    client().onPageFinished(webView, URL);
    assertTrue(shadowOf(webView).getLastLoadedUrl().contains("initEvent('CPJsBridgeReady'"));
  }

  @Test
  public void callsRunMappedPluginMethods() {
    call("CPJsApi.account.login", "{}");
    assertEquals("com.netease.caipiaodemo_login", lastBroadcast());
    call("CPJsApi.common.onPostNotification", "{\"name\":\"refresh\"}");
    assertEquals("com.netease.caipiaodemo_refresh", lastBroadcast());
    call("CPJsApi.Identity.Verify", "{}");
    assertEquals("com.netease.caipiaodemo_verify", lastBroadcast());
    assertEquals("javascript:cb(true)", call("CPJsApi.common.isappinstalled", "{\"packageName\":\"com.netease.caipiaodemo\"}"));
    assertEquals("javascript:cb(false)", call("CPJsApi.common.isappinstalled", "{\"packageName\":\"com.example.none\"}"));
    call("CPJsApi.common.openurl", "{\"url\":\"https://example.com/other\"}");
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(BaseWebViewActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals("https://example.com/other", opened.getDataString());
    // A cancel result must not reload, while success reloads exactly once, taking the count from 0
    // to 1.
    call("CPJsApi.account.onCookieFinished", "{\"result\":\"cancel\"}");
    assertEquals(0, shadowOf(webView).getReloadInvocations());
    call("CPJsApi.account.onCookieFinished", "{\"result\":\"success\"}");
    assertEquals(1, shadowOf(webView).getReloadInvocations());
  }

  @Test
  public void uiMenusShowTitleAndAnswerTaps() {
    call("CPJsApi.ui.setOptionMenu", "{\"title\":\"分享\"}");
    assertEquals("分享", activity.getMenuButton().getText().toString());
    assertEquals(View.VISIBLE, activity.getMenuButton().getVisibility());
    // Loading a blank page first shows that the tap itself loads the cb script with an empty
    // object.
    webView.loadUrl("about:blank");
    activity.getMenuButton().performClick();
    assertEquals("javascript:cb({})", shadowOf(webView).getLastLoadedUrl());
    call("CPJsApi.ui.setToolbarMenu", "{\"title\":\"规则\"}");
    assertEquals("规则", activity.getExtraButton().getText().toString());
  }

  @Test
  public void unknownNameIgnored() {
    int broadcasts = shadowOf(app).getBroadcastIntents().size();
    // An unmapped name is still claimed, but nothing loads and no broadcast goes out, so the page
    // URL is unchanged.
    assertEquals(URL, call("CPJsApi.none", "{}"));
    assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
  }
}
