package org.velreno.securesms.database.model;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A member named in a message body: whose address, and where the name starts and how long it is.
 * A message keeps its mentions as a JSON list in shared_mentions.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Mention {

  @JsonProperty private String address;
  @JsonProperty private int    start;
  @JsonProperty private int    length;

  public Mention() {
  }

  public Mention(@NonNull String address, int start, int length) {
    this.address = address;
    this.start   = start;
    this.length  = length;
  }

  public String getAddress() {
    return address;
  }

  public int getStart() {
    return start;
  }

  public int getLength() {
    return length;
  }
}
