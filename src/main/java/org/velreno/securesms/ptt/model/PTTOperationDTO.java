/*
 * A PTT channel operation as sealed for the server, and the channel as the server answers and
 * hands it on: id, title, every participant (number to member), mute, the action type and the
 * numbers or members the action adds or removes. Leave replacements travel as added admins.
 */
package org.velreno.securesms.ptt.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Holds one PTT channel operation for JSON mapping with Jackson. Unknown JSON properties are
 * skipped, so the server may send more fields without breaking parsing. The nine-argument
 * constructor sets every field, the eight-argument one chains to it with no added members, and the
 * getters hand back the stored values.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PTTOperationDTO {

  @JsonProperty("id")
  private String id;

  @JsonProperty("title")
  private String title;

  /**
   * The Java name differs from the JSON key "participants": renaming the field keeps the wire
   * format, but changing the annotation does not.
   */
  @JsonProperty("participants")
  private Map<String, PTTMember> allParticipants;

  /**
   * A boxed Boolean, so a JSON message without "muted" leaves null, which callers can tell apart
   * from false.
   */
  @JsonProperty("muted")
  private Boolean muted;

  @JsonProperty("actionType")
  private String actionType;

  @JsonProperty("addedAdmins")
  private List<String> addedAdmins;

  @JsonProperty("removedAdmins")
  private List<String> removedAdmins;

  @JsonProperty("removedMembers")
  private List<String> removedMembers;

  /**
   * Unlike the three lists above, these are whole members rather than numbers, so each can carry
   * its sealed key.
   */
  @JsonProperty("addedMembers")
  private List<PTTMember> addedMembers;

  /**
   * Jackson builds the object through this constructor and then fills the private fields through
   * their annotations, since the class has no setters.
   */
  public PTTOperationDTO() {}

  public PTTOperationDTO(String id, String title, Map<String, PTTMember> allParticipants, Boolean muted, String actionType,
                         List<String> addedAdmins, List<String> removedAdmins, List<String> removedMembers)
  {
    // Chaining keeps every field assignment in one constructor; addedMembers stays null here.
    this(id, title, allParticipants, muted, actionType, addedAdmins, removedAdmins, removedMembers, null);
  }

  public PTTOperationDTO(String id, String title, Map<String, PTTMember> allParticipants, Boolean muted, String actionType,
                         List<String> addedAdmins, List<String> removedAdmins, List<String> removedMembers,
                         List<PTTMember> addedMembers)
  {
    this.id              = id;
    this.title           = title;
    this.allParticipants = allParticipants;
    this.muted           = muted;
    this.actionType      = actionType;
    this.addedAdmins     = addedAdmins;
    this.removedAdmins   = removedAdmins;
    this.removedMembers  = removedMembers;
    this.addedMembers    = addedMembers;
  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Returns the stored map itself, so a caller's changes reach this object too.
   */
  public Map<String, PTTMember> getAllParticipants() {
    return allParticipants;
  }

  public Boolean getMuted() {
    return muted;
  }

  public String getActionType() {
    return actionType;
  }

  public List<String> getAddedAdmins() {
    return addedAdmins;
  }

  public List<String> getRemovedAdmins() {
    return removedAdmins;
  }

  public List<String> getRemovedMembers() {
    return removedMembers;
  }

  public List<PTTMember> getAddedMembers() {
    return addedMembers;
  }
}
