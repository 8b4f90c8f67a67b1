package org.velreno.securesms.debugMessages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One picked media item of a debug message: its uri and media type (AttachmentManager.MediaType's
 * name), how many times to send or insert it, and the file name of a document.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DebugMediaMessage {

  @JsonProperty private String mediaUri;
  @JsonProperty private String mediaType;
  @JsonProperty private int    count;
  @JsonProperty private String fileName;

  public DebugMediaMessage() {}

  public DebugMediaMessage(@NonNull String mediaUri, @NonNull String mediaType, int count, @Nullable String fileName) {
    this.mediaUri  = mediaUri;
    this.mediaType = mediaType;
    this.count     = count;
    this.fileName  = fileName;
  }

  public String getMediaUri()            { return mediaUri; }
  public String getMediaType()           { return mediaType; }
  public int getCount()                  { return count; }
  public @Nullable String getFileName()  { return fileName; }
}
