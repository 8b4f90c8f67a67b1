/*
 * Splitting and unescaping are separate steps. split keeps each backslash pair as it is, so an
 * escaped delimiter does not end a part. unescape then drops each backslash and keeps the
 * character after it literally.
 */
package org.velreno.securesms.util;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.List;

/**
 * Joins values with a delimiter so they split back whole: a delimiter or backslash inside a value
 * is escaped with a backslash.
 */
public class DelimiterUtil {

  public static @NonNull String escape(@NonNull String value, char delimiter) {
    StringBuilder escaped = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      if (c == delimiter || c == '\\') escaped.append('\\');
      escaped.append(c);
    }
    return escaped.toString();
  }

  public static @NonNull String unescape(@NonNull String value, char delimiter) {
    StringBuilder unescaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      // A lone backslash at the very end is kept as it is; with ',' as delimiter the text a\,b
      // becomes a,b.
      if (c == '\\' && i + 1 < value.length()) c = value.charAt(++i);
      unescaped.append(c);
    }
    return unescaped.toString();
  }

  /** The parts between unescaped delimiters, still escaped. */
  public static @NonNull List<String> split(@NonNull String value, char delimiter) {
    List<String>  parts   = new LinkedList<>();
    StringBuilder current = new StringBuilder();

    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' && i + 1 < value.length()) {
        // The escape pair is copied whole, so the delimiter inside it stays in the current part.
        current.append(c).append(value.charAt(++i));
      } else if (c == delimiter) {
        parts.add(current.toString());
        current.setLength(0);
      } else {
        current.append(c);
      }
    }
    // The last part is always added, even when empty: "" gives one empty part, and "a," gives "a"
    // and "".
    parts.add(current.toString());
    return parts;
  }
}
