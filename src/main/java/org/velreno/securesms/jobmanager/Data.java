/*
 * The key-value data a job writes in serialize() and its Factory reads back. JsonDataSerializer
 * turns it into the JSON kept with the job in JobDatabase.
 */
package org.velreno.securesms.jobmanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * Six typed maps, one per value kind; a key in one does not show in another. getLong and
 * getBoolean demand the key, while the other getters return null when it is absent.
 */
public class Data {

  /**
   * For jobs that have nothing to save.
   */
  public static final Data EMPTY = new Data.Builder().build();

  /**
   * Jackson reads and writes these fields directly by their property names.
   */
  @JsonProperty private final Map<String, String>    strings;
  @JsonProperty private final Map<String, String[]>  stringArrays;
  @JsonProperty private final Map<String, Long>      longs;
  @JsonProperty private final Map<String, long[]>    longArrays;
  @JsonProperty private final Map<String, Boolean>   booleans;
  @JsonProperty private final Map<String, boolean[]> booleanArrays;

  /**
   * Jackson calls this with the maps found in the JSON. A map that is missing arrives as null and
   * is swapped for an empty one, so every getter can call get without a null check.
   */
  @JsonCreator
  public Data(@JsonProperty("strings")       @Nullable Map<String, String>    strings,
              @JsonProperty("stringArrays")  @Nullable Map<String, String[]>  stringArrays,
              @JsonProperty("longs")         @Nullable Map<String, Long>      longs,
              @JsonProperty("longArrays")    @Nullable Map<String, long[]>    longArrays,
              @JsonProperty("booleans")      @Nullable Map<String, Boolean>   booleans,
              @JsonProperty("booleanArrays") @Nullable Map<String, boolean[]> booleanArrays)
  {
    this.strings       = strings       != null ? strings       : new HashMap<>();
    this.stringArrays  = stringArrays  != null ? stringArrays  : new HashMap<>();
    this.longs         = longs         != null ? longs         : new HashMap<>();
    this.longArrays    = longArrays    != null ? longArrays    : new HashMap<>();
    this.booleans      = booleans      != null ? booleans      : new HashMap<>();
    this.booleanArrays = booleanArrays != null ? booleanArrays : new HashMap<>();
  }

  /**
   * Returns null both when the key is absent and when it was stored with a null value.
   */
  public @Nullable String getString(@NonNull String key) {
    return strings.get(key);
  }

  public @Nullable String[] getStringArray(@NonNull String key) {
    return stringArrays.get(key);
  }

  /**
   * Throws IllegalStateException if the key was never put. For example, getLong("x") on EMPTY
   * fails with "Tried to retrieve a value with key 'x'…".
   */
  public long getLong(@NonNull String key) {
    return required(longs, key);
  }

  public @Nullable long[] getLongArray(@NonNull String key) {
    return longArrays.get(key);
  }

  public boolean getBoolean(@NonNull String key) {
    return required(booleans, key);
  }

  /**
   * Use this for keys that older serialized data may lack.
   */
  public boolean getBooleanOrDefault(@NonNull String key, boolean defaultValue) {
    Boolean value = booleans.get(key);
    return value != null ? value : defaultValue;
  }

  public @Nullable boolean[] getBooleanArray(@NonNull String key) {
    return booleanArrays.get(key);
  }

  /**
   * Shared by getLong and getBoolean. A null map value can only mean the key is absent, because
   * putLong and putBoolean take primitives.
   */
  private static <T> T required(@NonNull Map<String, T> map, @NonNull String key) {
    T value = map.get(key);
    if (value == null) throw new IllegalStateException("Tried to retrieve a value with key '" + key + "', but it wasn't present.");
    return value;
  }

  /**
   * Putting a key that is already present in the same map overwrites the earlier value.
   */
  public static class Builder {

    private final Map<String, String>    strings       = new HashMap<>();
    private final Map<String, String[]>  stringArrays  = new HashMap<>();
    private final Map<String, Long>      longs         = new HashMap<>();
    private final Map<String, long[]>    longArrays    = new HashMap<>();
    private final Map<String, Boolean>   booleans      = new HashMap<>();
    private final Map<String, boolean[]> booleanArrays = new HashMap<>();

    /**
     * A null value is stored as given, and getString later returns it as null.
     */
    public Builder putString(@NonNull String key, @Nullable String value) {
      strings.put(key, value);
      return this;
    }

    public Builder putStringArray(@NonNull String key, @Nullable String[] value) {
      stringArrays.put(key, value);
      return this;
    }

    public Builder putLong(@NonNull String key, long value) {
      longs.put(key, value);
      return this;
    }

    public Builder putLongArray(@NonNull String key, @Nullable long[] value) {
      longArrays.put(key, value);
      return this;
    }

    public Builder putBoolean(@NonNull String key, boolean value) {
      booleans.put(key, value);
      return this;
    }

    public Builder putBooleanArray(@NonNull String key, @Nullable boolean[] value) {
      booleanArrays.put(key, value);
      return this;
    }

    /**
     * The new Data holds this builder's own maps, so any put made after build() also shows in it.
     * Build once all puts are done.
     */
    public Data build() {
      return new Data(strings, stringArrays, longs, longArrays, booleans, booleanArrays);
    }
  }
}
