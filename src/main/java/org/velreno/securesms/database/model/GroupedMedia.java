package org.velreno.securesms.database.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The media messages sent together as one group, by their mms ids; stored as JSON in the grouped
 * media table.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupedMedia {

  @JsonProperty public List<Long> mmsIDs = new ArrayList<>();

  public GroupedMedia() {
  }

  public GroupedMedia(List<Long> mmsIDs) {
    this.mmsIDs = new ArrayList<>(mmsIDs);
  }

  public List<Long> getMmsIDs() {
    return mmsIDs;
  }
}
