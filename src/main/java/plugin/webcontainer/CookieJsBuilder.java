/*
 * Builds a javascript: URL that sets the id and token cookies on path / and then runs the given
 * script.
 */
package plugin.webcontainer;

public class CookieJsBuilder {

  public static String build(String id, String token, String js) {
    return "javascript:document.cookie='id=" + id + "; path=/';document.cookie='token=" + token + "; path=/';" + js;
  }
}
