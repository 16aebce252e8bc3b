/*
 * Checks how the Caipiao broadcast receivers answer the open page: login success and cancel, share
 * results, and the local verify-end broadcast. Before each broadcast the test URL is reloaded, so
 * the last loaded URL shows whether a receiver injected JavaScript.
 */
package com.netease.plugin.webcontainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.plugin.webcontainer.caipiao.jsplugin.CaipiaoActions;
import com.netease.tech.baseservice.AccountInfo;

import org.junit.Before;
import org.junit.Test;

public class CaipiaoReceiversTest extends ScreenTestBase {

  @Before
  public void open() {
    open(new Intent());
  }

  /**
   * Getting URL back means the broadcast loaded no script; idling the main looper delivers the
   * broadcast first.
   */
  private String receive(Intent intent) {
    webView.loadUrl(URL);
    app.sendBroadcast(intent);
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(webView).getLastLoadedUrl();
  }

  private void signIn(AccountInfo account) {
    WebContainerActivator.getInstance().getAccountInfoService().setAccountInfo(account);
  }

  @Test
  public void loginGivesCookiesAndResultToPage() {
    Intent success = new Intent(CaipiaoActions.ACTION_LOGIN).putExtra("isLoginSuccess", true);
    // With no account signed in, a login success loads nothing.
    signIn(null);
    assertEquals(URL, receive(success));
    signIn(new AccountInfo("7", "tk", "o'neil", 1));
    String js = receive(success);
    assertTrue(js, js.startsWith("javascript:") && js.contains("7") && js.contains("tk"));
    // The quote in the user name comes out escaped with a backslash inside the single-quoted
    // literal.
    assertTrue(js, js.endsWith("CPJsApi.account.onCookieFinished({'result':'success','userName':'o\\'neil'})"));
    assertEquals("javascript:CPJsApi.account.onCookieFinished({'result':'cancel'})",
            receive(new Intent(CaipiaoActions.ACTION_LOGIN_CANCEL)));
  }

  @Test
  public void shareResultCallsPageCallback() {
    signIn(new AccountInfo("7", "tk", "neil", 1));
    // Before any share link has set jsCallback, a share result loads nothing.
    assertEquals(URL, receive(new Intent(CaipiaoActions.ACTION_SHARE_SUCCESS).putExtra("errStr", "weixin")));
    // A share link with jsCallback=shared sets the callback that the receiver copies when the
    // broadcast arrives.
    shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "caipiaodemo://share?jsCallback=shared");
    assertEquals("javascript:window.Methods.shared('shareType=weixin&username=neil')",
            receive(new Intent(CaipiaoActions.ACTION_SHARE_SUCCESS).putExtra("errStr", "weixin")));
    // The loaded URL is decoded before comparing, and decoding gives back the original weibo%20x,
    // so errStr arrives encoded.
    assertEquals("javascript:window.Methods.shared('shareType=weibo%20x&username=neil')",
            Uri.decode(receive(new Intent(CaipiaoActions.ACTION_SHARE_FAIL).putExtra("errStr", "weibo%20x"))));
  }

  @Test
  public void verifyEndClosesScreen() {
    // Sent through LocalBroadcastManager rather than as a global broadcast, and it finishes the
    // activity.
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("verify_end_broadcast"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}
