// Stand-in for the service library's attachment pointer: where an attachment lives in the
// attachment store, its key and what is known of it.
package org.whispersystems.signalservice.api.messages;

import org.whispersystems.libsignal.util.guava.Optional;

public class SignalServiceAttachmentPointer extends SignalServiceAttachment {

  private final long              id;
  private final byte[]            key;
  private final String            relay;
  private final Optional<Integer> size;
  private final Optional<byte[]>  preview;
  private final int               width;
  private final int               height;
  private final Optional<byte[]>  digest;
  private final Optional<String>  fileName;
  private final boolean           voiceNote;
  private final int               flags;
  private final Optional<String>  caption;
  private final boolean           isSecure;
  private final long              uniqueId;
  private final String            blurHash;
  private final String            fileServerUrl;

  public SignalServiceAttachmentPointer(long id, String contentType, byte[] key, String relay,
                                        Optional<Integer> size, Optional<byte[]> preview,
                                        int width, int height, Optional<String> digest,
                                        Optional<String> fileName, boolean voiceNote, int flags,
                                        Optional<String> caption, boolean isSecure, long uniqueId,
                                        String blurHash, String fileServerUrl)
  {
    super(contentType);
    this.id            = id;
    this.key           = key;
    this.relay         = relay;
    this.size          = size;
    this.preview       = preview;
    this.width         = width;
    this.height        = height;
    this.digest        = digest.isPresent() ? Optional.of(decode(digest.get())) : Optional.<byte[]>absent();
    this.fileName      = fileName;
    this.voiceNote     = voiceNote;
    this.flags         = flags;
    this.caption       = caption;
    this.isSecure      = isSecure;
    this.uniqueId      = uniqueId;
    this.blurHash      = blurHash;
    this.fileServerUrl = fileServerUrl;
  }

  public long getId() { return id; }
  public byte[] getKey() { return key; }
  public String getRelay() { return relay; }
  public Optional<Integer> getSize() { return size; }
  public Optional<byte[]> getPreview() { return preview; }
  public int getWidth() { return width; }
  public int getHeight() { return height; }
  public Optional<byte[]> getDigest() { return digest; }
  public Optional<String> getFileName() { return fileName; }
  public boolean getVoiceNote() { return voiceNote; }
  public int getFlags() { return flags; }
  public Optional<String> getCaption() { return caption; }
  public boolean isSecure() { return isSecure; }
  public long getUniqueId() { return uniqueId; }
  public String getBlurHash() { return blurHash; }
  public String getFileServerUrl() { return fileServerUrl; }

  @Override
  public boolean isPointer() { return true; }

  /** The digest travels as Base64 text. */
  private static byte[] decode(String digest) {
    try {
      return org.whispersystems.signalservice.internal.util.Base64.decode(digest);
    } catch (java.io.IOException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
