package org.velreno.securesms.maliciouslink;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless matcher for blocklist entries.
 *
 * An entry matches a URL when its host is the URL's host or one of the URL's
 * parent domains, and either:
 * (a) the entry has no path, or
 * (b) the URL's path equals the entry's path or lies under it on a
 *     path-segment boundary.
 *
 * Querying hostCandidates from the DB returns a host superset; callers
 * re-check via isDangerous().
 */
public final class MaliciousLinkMatcher {

  /**
   * Returns the host plus its progressively-shorter parent-domain suffixes,
   * stopping before the bare top-level label. Hosts containing ':' and
   * IPv4 addresses return only the host itself.
   */
  public static List<String> candidateHosts(@NonNull String host) {
    List<String> result = new ArrayList<>();
    result.add(host);
    // Addresses have no parent domains. ':' covers IPv6 literals.
    if (host.indexOf(':') >= 0 || host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) return result;
    String rest = host;
    // "a.b.example.com" gives a.b.example.com, b.example.com and example.com, but not com.
    for (int dot; (dot = rest.indexOf('.')) >= 0; ) {
      rest = rest.substring(dot + 1);
      if (rest.indexOf('.') < 0) return result; // bare top-level label is not added
      result.add(rest);
    }
    return result;
  }

  /**
   * Returns true if the URL matches any of the given entries.
   *
   * @param url The parsed URL to check.
   * @param entries The entries to check against.
   */
  public static boolean isDangerous(@Nullable ParsedUrl url, @Nullable List<MaliciousLinkEntry> entries) {
    if (url == null || entries == null || entries.isEmpty()) return false;
    // The host is checked again so that entries not fetched by candidate host can't match on path
    // alone.
    java.util.Set<String> validHosts = new java.util.HashSet<>(candidateHosts(url.host));

    for (MaliciousLinkEntry entry : entries) {
      if (!validHosts.contains(entry.host)) continue;

      // An entry without a path blocks the whole host and all its subdomains.
      if (entry.path == null) return true;
      // Matching stops at segment boundaries: entry "/foo" matches "/foo" and "/foo/bar" but not
      // "/foobar".
      if (url.path != null &&
          (url.path.equals(entry.path) || url.path.startsWith(entry.path + "/"))) return true;
    }
    return false;
  }
}
