/*
 * Writes a job's Data as JSON for JobDatabase and reads it back.
 */
package org.velreno.securesms.jobmanager.impl;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.velreno.securesms.jobmanager.Data;

import java.io.IOException;

public class JsonDataSerializer {

  /**
   * Auto-detection is switched off for getters, setters and creators and on for fields of any
   * visibility, so Data's own fields, private ones included, are what gets written and read. JSON
   * keys that match no field are skipped instead of failing the read.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
      .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
      .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

  public @NonNull String serialize(@NonNull Data data) {
    try {
      return OBJECT_MAPPER.writeValueAsString(data);
    } catch (IOException e) {
      // An IOException becomes an AssertionError, which is an Error, so catch blocks for Exception
      // do not stop it.
      throw new AssertionError(e);
    }
  }

  public @NonNull Data deserialize(@NonNull String serialized) {
    try {
      return OBJECT_MAPPER.readValue(serialized, Data.class);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }
}
