package org.velreno.securesms.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * JSON for the app's DTOs, records and stored settings (Jackson). Unknown fields in what is read
 * are skipped, so older and newer clients can read each other's messages.
 */
public final class JsonUtils {

  private static final ObjectMapper objectMapper = new ObjectMapper();

  static {
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  private JsonUtils() {}

  public static <T> T fromJson(@NonNull byte[] serialized, @NonNull Class<T> clazz) throws IOException {
    return fromJson(new String(serialized, StandardCharsets.UTF_8), clazz);
  }

  public static <T> T fromJson(@NonNull String serialized, @NonNull Class<T> clazz) throws IOException {
    return objectMapper.readValue(serialized, clazz);
  }

  public static String toJson(@Nullable Object object) throws IOException {
    return objectMapper.writeValueAsString(object);
  }

  /**
   * A JSONObject whose getString gives null for a missing or JSON-null value instead of the text
   * "null" or an exception.
   */
  public static class SaneJSONObject {

    private final JSONObject delegate;

    public SaneJSONObject(@NonNull JSONObject delegate) {
      this.delegate = delegate;
    }

    public @Nullable String getString(@NonNull String name) throws JSONException {
      if (delegate.isNull(name)) return null;
      return delegate.getString(name);
    }

    public int getInt(@NonNull String name) throws JSONException {
      return delegate.getInt(name);
    }
  }
}
