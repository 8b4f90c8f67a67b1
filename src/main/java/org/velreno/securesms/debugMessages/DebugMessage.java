/*
 * Holds the settings a debug form collects and carries them to a queued job as one JSON string
 * through JsonUtils. A form fills the fields through the setters and addDebugMessages. serialize
 * writes every @JsonProperty field. deserialize rebuilds an instance through the no-argument
 * constructor and skips JSON keys this class lacks. Most kinds of content pair a payload field
 * with its own count field, while each media item carries its own count inside the media list.
 */
package org.velreno.securesms.debugMessages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.velreno.securesms.components.location.Place;
import org.velreno.securesms.contactshare.Contact;
import org.velreno.securesms.linkPreview.LinkPreview;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.JsonUtils;

/**
 * What the debug screens ask for: the kinds of test message (text, long text, link, media,
 * contacts, a location) with how many of each, and how to send or insert them (incoming,
 * outgoing, mixed, in bulk, checking that sent ones arrived). Travels to the jobs as JSON.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DebugMessage {

  /**
   * Tag for the warnings logged when JSON can't be written or read.
   */
  private static final String TAG = "DebugMessage";

  /**
   * Body of the plain text messages; the number to make is kept apart in textMessageCount, which
   * stays 0 until set.
   */
  @JsonProperty private String                  textMessage;
  @JsonProperty private int                     textMessageCount;
  /**
   * Long text has a switch and a count but no body field of its own.
   */
  @JsonProperty private boolean                 longMessageChecked;
  @JsonProperty private int                     longMessageCount;
  @JsonProperty private LinkPreview             linkMessage;
  @JsonProperty private int                     linkMessageCount;
  /**
   * Starts as an empty list, so addDebugMessages and getDebugMediaMessages never meet null on a
   * new instance.
   */
  @JsonProperty private List<DebugMediaMessage> debugMediaMessages = new ArrayList<>();
  /**
   * Also starts empty; setContactUri replaces it with the caller's own list object, so later
   * changes the caller makes to that list show up here.
   */
  @JsonProperty private List<Contact>           contactUri         = new ArrayList<>();
  @JsonProperty private int                     contactCount;
  @JsonProperty private Place                   location;
  @JsonProperty private int                     locationCount;
  /**
   * Mode switches, all false until set; the bulk count only goes with bulkMessage.
   */
  @JsonProperty private boolean                 bulkMessage;
  @JsonProperty private int                     bulkMessageCount;
  @JsonProperty private boolean                 incomingMessageInsert;
  @JsonProperty private boolean                 outgoingMessageInsert;
  @JsonProperty private boolean                 sendMixedMessage;
  @JsonProperty private boolean                 verifyMessageReceived;

  /**
   * Jackson needs this constructor in deserialize to make the instance before it fills the fields;
   * counts start at 0 and switches at false.
   */
  public DebugMessage() {}

  /** The JSON the jobs read; empty (which the jobs skip) if it can't be written. */
  public @NonNull String serialize() {
    // JsonUtils.toJson reports failure as an IOException; it is logged here so that serialize
    // itself never throws.
    try {
      return JsonUtils.toJson(this);
    } catch (IOException e) {
      Log.w(TAG, e);
      return "";
    }
  }

  /** The message a screen serialized, or null when the text is not one. */
  public static DebugMessage deserialize(@NonNull String serialized) {
    // A malformed or foreign string surfaces as an IOException from JsonUtils.fromJson, so callers
    // must check for null before using the result.
    try {
      return JsonUtils.fromJson(serialized, DebugMessage.class);
    } catch (IOException e) {
      Log.w(TAG, e);
      return null;
    }
  }

  /**
   * Appends without checking; the same item added twice sits in the list, and in the JSON, twice.
   */
  public void addDebugMessages(@NonNull DebugMediaMessage media) {
    debugMediaMessages.add(media);
  }

  /**
   * Plain accessors: counts are stored as given, so a zero or negative count is not caught here.
   */
  public @Nullable String getTextMessage()                       { return textMessage; }
  public void setTextMessage(@Nullable String textMessage)       { this.textMessage = textMessage; }
  public int getTextMessageCount()                               { return textMessageCount; }
  public void setTextMessageCount(int count)                     { this.textMessageCount = count; }
  public boolean isLongMessageChecked()                          { return longMessageChecked; }
  public void setLongMessageChecked(boolean checked)             { this.longMessageChecked = checked; }
  public int getLongMessageCount()                               { return longMessageCount; }
  public void setLongMessageCount(int count)                     { this.longMessageCount = count; }
  public @Nullable LinkPreview getLinkMessage()                  { return linkMessage; }
  public void setLinkMessage(@Nullable LinkPreview linkMessage)  { this.linkMessage = linkMessage; }
  public int getLinkMessageCount()                               { return linkMessageCount; }
  public void setLinkMessageCount(int count)                     { this.linkMessageCount = count; }
  /**
   * Returns the live list, not a copy, so adding to it changes what serialize writes.
   */
  public @NonNull List<DebugMediaMessage> getDebugMediaMessages() { return debugMediaMessages; }
  public @NonNull List<Contact> getContactUri()                  { return contactUri; }
  public void setContactUri(@NonNull List<Contact> contacts)     { this.contactUri = contacts; }
  public int getContactCount()                                   { return contactCount; }
  public void setContactCount(int count)                         { this.contactCount = count; }
  public @Nullable Place getLocation()                           { return location; }
  public void setLocation(@Nullable Place location)              { this.location = location; }
  public int getLocationCount()                                  { return locationCount; }
  public void setLocationCount(int count)                        { this.locationCount = count; }
  public boolean isBulkMessage()                                 { return bulkMessage; }
  public void setBulkMessage(boolean bulkMessage)                { this.bulkMessage = bulkMessage; }
  public int getBulkMessageCount()                               { return bulkMessageCount; }
  public void setBulkMessageCount(int count)                     { this.bulkMessageCount = count; }
  public boolean isIncomingMessageInsert()                       { return incomingMessageInsert; }
  public void setIncomingMessageInsert(boolean incoming)         { this.incomingMessageInsert = incoming; }
  public boolean isOutgoingMessageInsert()                       { return outgoingMessageInsert; }
  public void setOutgoingMessageInsert(boolean outgoing)         { this.outgoingMessageInsert = outgoing; }
  public boolean isSendMixedMessage()                            { return sendMixedMessage; }
  public void setSendMixedMessage(boolean mixed)                 { this.sendMixedMessage = mixed; }
  public boolean isVerifyMessageReceived()                       { return verifyMessageReceived; }
  public void setVerifyMessageReceived(boolean verify)           { this.verifyMessageReceived = verify; }
}
