/*
 * Plain subclass of the platform AlertDialog; the tests check for this type on the page's dialogs.
 */
package plugin.webcontainer;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

  public AlertDialog(Context context) {
    super(context);
  }
}
