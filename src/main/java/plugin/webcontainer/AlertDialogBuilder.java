/*
 * Fluent builder that fills in one AlertDialog as each setter is called and returns that same
 * object from create.
 */
package plugin.webcontainer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class AlertDialogBuilder {

  /**
   * Created in the constructor and changed in place, so create always returns this same dialog,
   * and setters called after create still change it.
   */
  private final AlertDialog dialog;

  public AlertDialogBuilder(Context context) {
    dialog = new AlertDialog(context);
  }

  public AlertDialogBuilder setTitle(String title) {
    dialog.setTitle(title);
    return this;
  }

  public AlertDialogBuilder setMessage(String message) {
    dialog.setMessage(message);
    return this;
  }

  /**
   * Each button is stored under its DialogInterface constant, so the negative and positive buttons
   * are set independently of each other.
   */
  public AlertDialogBuilder setNegativeButton(String text, OnClickListener listener) {
    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    return this;
  }

  public AlertDialogBuilder setPositiveButton(String text, OnClickListener listener) {
    dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    return this;
  }

  public AlertDialog create() {
    return dialog;
  }
}
