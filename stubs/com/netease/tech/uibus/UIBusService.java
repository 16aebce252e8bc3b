// Stand-in for the host app's UI bus: opens an app URI as an ACTION_VIEW Intent.
package com.netease.tech.uibus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Adds the new-task flag so non-activity contexts can start it.
 */
public class UIBusService {

  private final Context context;

  public UIBusService(Context context) {
    this.context = context;
  }

  public void openUri(Uri uri, Bundle extras) {
    Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (extras != null) {
      intent.putExtras(extras);
    }
    context.startActivity(intent);
  }
}
