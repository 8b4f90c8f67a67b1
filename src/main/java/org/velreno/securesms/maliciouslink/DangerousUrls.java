/*
 * The dangerous links found in a message, kept in its dangerous_urls column as a JSON array.
 */
package org.velreno.securesms.maliciouslink;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class DangerousUrls {

  public static @NonNull String serialize(@NonNull List<String> urls) {
    return new JSONArray(urls).toString();
  }

  /** The links in a column value; an empty or unreadable value has none. */
  public static @NonNull List<String> deserialize(@Nullable String serialized) {
    List<String> urls = new ArrayList<>();
    if (serialized == null || serialized.isEmpty()) return urls;
    try {
      JSONArray array = new JSONArray(serialized);
      for (int i = 0; i < array.length(); i++) urls.add(array.getString(i));
    } catch (JSONException e) {
      urls.clear();
    }
    return urls;
  }
}
