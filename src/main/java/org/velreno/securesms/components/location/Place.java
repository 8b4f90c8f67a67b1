package org.velreno.securesms.components.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.android.gms.maps.model.LatLng;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

import org.velreno.securesms.util.JsonUtils;

/**
 * A shared location: where it is, what it is called, and while it is shared live, how long and
 * when it was last updated. Stored as JSON in a message's shared_location column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Place {

  @JsonProperty public String       name;
  @JsonProperty public String       address;
  @JsonProperty public String       mgrsLocation;
  @JsonProperty public double       latitude;
  @JsonProperty public double       longitude;
  @JsonProperty public int          type;
  @JsonProperty public LiveLocation liveLocation;

  public Place() {
  }

  public Place(@Nullable String name, @Nullable String address, @Nullable String mgrsLocation,
               double latitude, double longitude, @Nullable LiveLocation liveLocation)
  {
    this.name         = name;
    this.address      = address;
    this.mgrsLocation = mgrsLocation;
    this.latitude     = latitude;
    this.longitude    = longitude;
    this.liveLocation = liveLocation;
  }

  /** A copy of a picked place. */
  public Place(@NonNull Place place) {
    this(place.name, place.address, place.mgrsLocation, place.latitude, place.longitude, place.liveLocation);
    this.type = place.type;
  }

  public @Nullable String getName()         { return name; }
  public @Nullable String getAddress()      { return address; }
  public @Nullable String getMgrsLocation() { return mgrsLocation; }
  public double getLatitude()               { return latitude; }
  public double getLongitude()              { return longitude; }
  public int getType()                      { return type; }
  @JsonIgnore public @NonNull LatLng getLatLong() { return new LatLng(latitude, longitude); }
  public @Nullable LiveLocation getLiveLocation() { return liveLocation; }

  public void setLiveLocation(@Nullable LiveLocation liveLocation) {
    this.liveLocation = liveLocation;
  }

  public @Nullable String serialize() {
    try {
      return JsonUtils.toJson(this);
    } catch (IOException e) {
      return null;
    }
  }

  public static @NonNull Place deserialize(@NonNull String serialized) throws IOException {
    return JsonUtils.fromJson(serialized, Place.class);
  }

  /** A location shared live: since when, for how long, its last update and whether it stopped. */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class LiveLocation {

    @JsonProperty public long    timestamp;
    @JsonProperty public long    liveTime;
    @JsonProperty public long    lastReceiveTimestamp;
    @JsonProperty public boolean stop;

    public LiveLocation() {
    }

    public LiveLocation(long timestamp, long liveTime, long lastReceiveTimestamp, boolean stop) {
      this.timestamp            = timestamp;
      this.liveTime             = liveTime;
      this.lastReceiveTimestamp = lastReceiveTimestamp;
      this.stop                 = stop;
    }

    public long getTimestamp()            { return timestamp; }
    public long getLiveTime()             { return liveTime; }
    public long getLastReceiveTimestamp() { return lastReceiveTimestamp; }
    public boolean isStop()               { return stop; }
  }
}
