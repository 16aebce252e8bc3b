/*
 * Empty-string check delegating to TextUtils, so null also counts as empty.
 */
package plugin.webcontainer;

import android.text.TextUtils;

public class StringUtil {

  public static boolean isEmpty(String value) {
    return TextUtils.isEmpty(value);
  }
}
