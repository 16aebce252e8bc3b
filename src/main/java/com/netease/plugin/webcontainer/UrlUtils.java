/*
 * Tells whether a URI uses the app's own scheme, ignoring case; while no scheme is set, no URI
 * matches.
 */
package com.netease.plugin.webcontainer;

import android.net.Uri;

public class UrlUtils {

  public static String customScheme;

  public static boolean isAppUri(Uri uri) {
    return customScheme != null && customScheme.equalsIgnoreCase(uri.getScheme());
  }
}
