/*
 * Finds blocklisted web URLs in free text by letting Linkify mark the web addresses, then checking
 * each one against the blocklist database. The per-URL path is isDangerous: parse the URL, fetch
 * the stored entries for its host and parent domains, then let the matcher recheck host and path.
 * Both public entry points first check the Dangerous Links preference, and they catch every
 * Throwable, so a disabled feature or any failure reads as "nothing dangerous".
 */
package org.velreno.securesms.maliciouslink;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.TextSecurePreferences;

/** Checks text for URLs that match the Dangerous Links blocklist. */
public final class MaliciousLinkChecker {

  /** Returns the distinct URLs in {@code text} that are on the blocklist, in order found. */
  public static List<String> findDangerousUrls(@NonNull Context context, @Nullable String text) {
    try {
      // The preference is checked before the database is touched, so turning the feature off never
      // opens the encrypted file.
      if (!TextSecurePreferences.isDangerousLinksEnabled(context)) return Collections.emptyList();
      if (TextUtils.isEmpty(text))                                  return Collections.emptyList();

      android.text.SpannableString spannable = new android.text.SpannableString(text);
      // Linkify attaches a URLSpan to each recognised web address and returns false when it finds
      // none.
      boolean hasLinks = android.text.util.Linkify.addLinks(spannable, android.text.util.Linkify.WEB_URLS);
      if (!hasLinks)                                                return Collections.emptyList();

      android.text.style.URLSpan[] spans = spannable.getSpans(0, spannable.length(), android.text.style.URLSpan.class);
      if (spans.length == 0)                                        return Collections.emptyList();

      MaliciousLinkDatabase db = MaliciousLinkDatabase.getInstance(context);
      List<String> dangerous = new java.util.ArrayList<>();
      for (android.text.style.URLSpan span : spans) {
        // The span offsets also index the original string, so this takes the URL exactly as the
        // user typed it rather than the span's own URL value.
        String rawUrl = text.substring(spannable.getSpanStart(span), spannable.getSpanEnd(span));
        // The list lookup keeps the order in which URLs are first seen and drops repeats, so
        // "evil.com and evil.com" yields one element.
        if (isDangerous(db, rawUrl) && !dangerous.contains(rawUrl)) {
          dangerous.add(rawUrl);
        }
      }
      return dangerous;
    } catch (Throwable t) {
      // Database, parsing or Linkify errors all end here and return an empty list.
      Log.w(TAG, "Malicious link check failed, treating as clean", t);
      return Collections.emptyList();
    }
  }

  /** Returns true if {@code rawUrl} is on the blocklist and the feature is enabled. */
  public static boolean isDangerousUrl(@NonNull Context context, @Nullable String rawUrl) {
    try {
      if (!TextSecurePreferences.isDangerousLinksEnabled(context)) return false;
      return isDangerous(MaliciousLinkDatabase.getInstance(context), rawUrl);
    } catch (Throwable t) {
      Log.w(TAG, t);
      return false;
    }
  }

  public static boolean isDangerous(@NonNull MaliciousLinkDatabase db, @Nullable String rawUrl) {
    ParsedUrl u = MaliciousLinkParser.parse(rawUrl);
    // A null or unparseable URL is never reported as dangerous.
    if (u == null) return false;
    // The query matches only on host, so it can return entries whose path does not fit; the
    // matcher then keeps only real matches.
    List<MaliciousLinkEntry> entries = db.getEntriesForHosts(MaliciousLinkMatcher.candidateHosts(u.host));
    return MaliciousLinkMatcher.isDangerous(u, entries);
  }

  private static final String TAG = "MaliciousLinkChecker";
}
