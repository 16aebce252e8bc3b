package com.netease.plugin.webcontainer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.netease.plugin.webcontainer.activities.BaseWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("url", "https://example.com/")));
    BaseWebViewActivity activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    WebContainerActivator activator = WebContainerActivator.getInstance();
    WebView webView = activity.findViewById(R.id.web_view);
    System.out.println("title: " + activity.getTitleView().getText());
    System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
    // The Caipiao check runs first and the hyg check second, so an app reported as both prints
    // caipiao.
    System.out.println("app type: " + (activator.isCaipiaoApp() ? "caipiao" : activator.isHygApp() ? "hyg" : "other")
            + ", custom scheme: " + UrlUtils.customScheme);
    System.out.println("js names: " + activator.getJsPluginRegistry().getMappings().keySet());
  }
}
