/*
 * Collects a URI's decoded query parameters into a map; for a repeated name, getQueryParameter
 * keeps only the first value.
 */
package plugin.webcontainer;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UriParser {

  public static Map<String, String> parseQuery(Uri uri) {
    Map<String, String> query = new HashMap<>();
    for (String name : uri.getQueryParameterNames()) {
      query.put(name, uri.getQueryParameter(name));
    }
    return query;
  }
}
