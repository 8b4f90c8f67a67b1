/*
 * Holds what every kind of attachment shares: the fields set once at construction, which the
 * subclasses pass in, and a few chunked-transfer values set later. Subclasses decide only where
 * the bytes and thumbnail are, through getDataUri and getThumbnailUri: the part table for
 * DatabaseAttachment, a local uri for UriAttachment, and nowhere yet for PointerAttachment. The
 * chunk fields stay zero or null until setChunks is called, and forwardSize stays zero until
 * setForwardSize.
 */
package org.velreno.securesms.attachments;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.database.AttachmentDatabase;

/**
 * A file sent with a message: what it is, where its bytes are (here or on the server) and how far
 * its transfer has come.
 */
public abstract class Attachment {

  private final @NonNull  String  contentType;
  /**
   * One of AttachmentDatabase's TRANSFER_PROGRESS values; isInProgress reads it.
   */
  private final           int     transferState;
  private final           long    size;
  private final @Nullable String  fileName;
  /**
   * For a pointer attachment, the server id as text; null for a UriAttachment, whose bytes are
   * still local.
   */
  private final @Nullable String  location;
  /**
   * For a pointer attachment, the attachment key in Base64; null for a UriAttachment.
   */
  private final @Nullable String  key;
  private final @Nullable String  relay;
  private final @Nullable byte[]  digest;
  private final @Nullable String  fastPreflightId;
  private final           boolean voiceNote;
  private final           int     width;
  private final           int     height;
  private final           boolean quote;
  private final           double  duration;
  private final @Nullable Uri     previewUri;
  private final @Nullable String  blurHash;
  private final           boolean quickVideo;
  private final @Nullable String  caption;
  private final @Nullable String  soundWave;
  private final @Nullable String  attachmentRefId;

  /**
   * Mutable, unlike the fields above: these stay zero or null until setChunks fills them.
   */
  private int     totalChunkNumber;
  private long    chunkSize;
  private String  fileServerUrl;
  private String  token;
  private long    forwardSize;

  /**
   * Stores each argument as given; the subclasses pass null, false or zero for the values their
   * kind lacks.
   */
  public Attachment(@NonNull String contentType, int transferState, long size, @Nullable String fileName,
                    @Nullable String location, @Nullable String key, @Nullable String relay,
                    @Nullable byte[] digest, @Nullable String fastPreflightId, boolean voiceNote,
                    int width, int height, boolean quote, double duration, @Nullable Uri previewUri,
                    @Nullable String blurHash, boolean quickVideo, @Nullable String caption,
                    @Nullable String soundWave, @Nullable String attachmentRefId)
  {
    this.contentType     = contentType;
    this.transferState   = transferState;
    this.size            = size;
    this.fileName        = fileName;
    this.location        = location;
    this.key             = key;
    this.relay           = relay;
    this.digest          = digest;
    this.fastPreflightId = fastPreflightId;
    this.voiceNote       = voiceNote;
    this.width           = width;
    this.height          = height;
    this.quote           = quote;
    this.duration        = duration;
    this.previewUri      = previewUri;
    this.blurHash        = blurHash;
    this.quickVideo      = quickVideo;
    this.caption         = caption;
    this.soundWave       = soundWave;
    this.attachmentRefId = attachmentRefId;
  }

  /**
   * Null when the bytes are not on this device, as for a pointer or for a stored row without data.
   */
  public abstract @Nullable Uri getDataUri();

  public abstract @Nullable Uri getThumbnailUri();

  public int getTransferState() {
    return transferState;
  }

  /**
   * Counts every state other than done and failed as in progress, so a pending pointer attachment
   * gives true and a failed one gives false.
   */
  public boolean isInProgress() {
    return transferState != AttachmentDatabase.TRANSFER_PROGRESS_DONE &&
           transferState != AttachmentDatabase.TRANSFER_PROGRESS_FAILED;
  }

  public long getSize() {
    return size;
  }

  public @Nullable String getFileName() {
    return fileName;
  }

  public @NonNull String getContentType() {
    return contentType;
  }

  public @Nullable String getLocation() {
    return location;
  }

  public @Nullable String getKey() {
    return key;
  }

  public @Nullable String getRelay() {
    return relay;
  }

  public @Nullable byte[] getDigest() {
    return digest;
  }

  public @Nullable String getFastPreflightId() {
    return fastPreflightId;
  }

  public boolean isVoiceNote() {
    return voiceNote;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public boolean isQuote() {
    return quote;
  }

  public double getDuration() {
    return duration;
  }

  public @Nullable Uri getPreviewUri() {
    return previewUri;
  }

  public @Nullable String getBlurHash() {
    return blurHash;
  }

  public boolean isQuickVideo() {
    return quickVideo;
  }

  public @Nullable String getCaption() {
    return caption;
  }

  public @Nullable String getSoundWave() {
    return soundWave;
  }

  public @Nullable String getAttachmentRefId() {
    return attachmentRefId;
  }

  /** Chunked transfer: how many chunks, how big each is, the file server and its token. */
  public int getTotalChunkNumber() {
    return totalChunkNumber;
  }

  public long getChunkSize() {
    return chunkSize;
  }

  public @Nullable String getFileServerUrl() {
    return fileServerUrl;
  }

  public @Nullable String getToken() {
    return token;
  }

  /**
   * Sets all four together; a caller that knows only the url passes zeros and null, as forPointer
   * does.
   */
  public void setChunks(int totalChunkNumber, long chunkSize, @Nullable String fileServerUrl, @Nullable String token) {
    this.totalChunkNumber = totalChunkNumber;
    this.chunkSize        = chunkSize;
    this.fileServerUrl    = fileServerUrl;
    this.token            = token;
  }

  /** The size of the file a forward of this attachment carries. */
  public long getForwardSize() {
    return forwardSize;
  }

  /**
   * The constructor does not set this; it stays zero until a caller sets it.
   */
  public void setForwardSize(long forwardSize) {
    this.forwardSize = forwardSize;
  }
}
