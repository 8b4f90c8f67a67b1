/*
 * A link preview is stored by Jackson: the @JsonProperty fields are written to JSON, while the
 * thumbnail attachment lives only in memory and starts absent on every deserialized copy until
 * setThumbnail is called. The attachment id is flattened into two long fields, with -1 meaning
 * none; getAttachmentId and setAttachmentId convert between that pair and an AttachmentId. Because
 * unknown properties are ignored, JSON carrying keys this class lacks still reads.
 */
package org.velreno.securesms.linkPreview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.attachments.AttachmentId;
import org.velreno.securesms.util.JsonUtils;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * The preview of a link in a message: its page's title, site, description and picture. Stored as
 * JSON in a message's previews column, the picture named by its attachment id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LinkPreview {

  @JsonProperty private String url;
  @JsonProperty private String title;
  @JsonProperty private String siteName;
  @JsonProperty private String description;
  @JsonProperty private String imageUrl;
  @JsonProperty private String blurHash;
  /**
   * Both default to -1, so a preview built without an attachment has no id.
   */
  @JsonProperty private long   attachmentRowId    = -1;
  @JsonProperty private long   attachmentUniqueId = -1;

  /**
   * Excluded from JSON; a preview read back from storage has an absent thumbnail.
   */
  @JsonIgnore private Optional<Attachment> thumbnail = Optional.absent();

  /**
   * Jackson needs this no-argument constructor to build the object before filling its fields.
   */
  public LinkPreview() {
  }

  /**
   * The attachment id is not set here and stays at -1 until setAttachmentId.
   */
  public LinkPreview(@NonNull String url, @Nullable String title, @Nullable String siteName, @Nullable String description,
                     @NonNull Optional<Attachment> thumbnail, @Nullable String imageUrl, @Nullable String blurHash)
  {
    this.url         = url;
    this.title       = title;
    this.siteName    = siteName;
    this.description = description;
    this.thumbnail   = thumbnail;
    this.imageUrl    = imageUrl;
    this.blurHash    = blurHash;
  }

  public String getUrl()                   { return url; }
  public @Nullable String getTitle()       { return title; }
  public @Nullable String getSiteName()    { return siteName; }
  public @Nullable String getDescription() { return description; }
  public @Nullable String getImageUrl()    { return imageUrl; }
  public @Nullable String getBlurHash()    { return blurHash; }

  @JsonIgnore
  public Optional<Attachment> getThumbnail() {
    return thumbnail;
  }

  @JsonIgnore
  public void setThumbnail(@NonNull Optional<Attachment> thumbnail) {
    this.thumbnail = thumbnail;
  }

  @JsonIgnore
  public @Nullable AttachmentId getAttachmentId() {
    // Only the row id decides: row id -1 gives null, while row id 5 with unique id 9 gives
    // AttachmentId(5, 9).
    return attachmentRowId >= 0 ? new AttachmentId(attachmentRowId, attachmentUniqueId) : null;
  }

  @JsonIgnore
  public void setAttachmentId(@Nullable AttachmentId attachmentId) {
    // Null writes -1 to both fields, so a later getAttachmentId returns null.
    this.attachmentRowId    = attachmentId != null ? attachmentId.getRowId() : -1;
    this.attachmentUniqueId = attachmentId != null ? attachmentId.getUniqueId() : -1;
  }

  public @NonNull String serialize() throws IOException {
    return JsonUtils.toJson(this);
  }

  public static @NonNull LinkPreview deserialize(@NonNull String serialized) throws IOException {
    return JsonUtils.fromJson(serialized, LinkPreview.class);
  }
}
