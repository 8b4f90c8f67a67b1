/*
 * Reads a link (with or without its scheme) into a ParsedUrl: the host without port, user info or
 * a trailing dot, lower-cased; the path without query, fragment or trailing slashes. Gives null
 * for text that holds no host.
 */
package org.velreno.securesms.maliciouslink;

import androidx.annotation.Nullable;

import java.util.Locale;

public final class MaliciousLinkParser {

  private MaliciousLinkParser() {}

  public static @Nullable ParsedUrl parse(@Nullable String raw) {
    if (raw == null) return null;
    String url = raw.trim();
    if (url.isEmpty() || url.contains(" ")) return null;

    int scheme = url.indexOf("://");
    if (scheme >= 0 && url.substring(0, scheme).matches("[A-Za-z][A-Za-z0-9+.-]*")) url = url.substring(scheme + 3);

    int end = url.length();
    for (char stop : new char[] {'?', '#'}) {
      int index = url.indexOf(stop);
      if (index >= 0 && index < end) end = index;
    }
    url = url.substring(0, end);

    int slash     = url.indexOf('/');
    String host   = slash >= 0 ? url.substring(0, slash) : url;
    String path   = slash >= 0 ? url.substring(slash) : null;

    int at = host.lastIndexOf('@');
    if (at >= 0) host = host.substring(at + 1);
    int colon = host.indexOf(':');
    if (colon >= 0) host = host.substring(0, colon);
    while (host.endsWith(".")) host = host.substring(0, host.length() - 1);
    host = host.toLowerCase(Locale.ROOT);
    if (host.isEmpty() || !host.contains(".")) return null;

    while (path != null && path.endsWith("/")) path = path.substring(0, path.length() - 1);
    if (path != null && path.isEmpty()) path = null;

    return new ParsedUrl(host, path);
  }
}
