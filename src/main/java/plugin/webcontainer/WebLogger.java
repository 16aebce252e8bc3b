/*
 * Debug logging that formats the message with String.format before passing it to Log.d.
 */
package plugin.webcontainer;

import android.util.Log;

public class WebLogger {

  public static void debug(String tag, String format, Object... args) {
    Log.d(tag, String.format(format, args));
  }
}
