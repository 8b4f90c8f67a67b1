/*
 * Turns received attachment pointers into attachments waiting for a download. forPointers walks an
 * optional list and keeps the result of forPointer for each entry. forPointer rejects anything
 * that is not a pointer and fills the fields from the pointer, with the transfer state pending.
 * Both uris are null, since no bytes are here yet.
 */
package org.velreno.securesms.attachments;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedList;
import java.util.List;

import org.velreno.securesms.database.AttachmentDatabase;
import org.velreno.securesms.util.Base64;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;

/**
 * An attachment received as a pointer to the server: its id, key and digest are stored, and its
 * bytes wait for a download.
 */
public class PointerAttachment extends Attachment {

  /**
   * Private, so forPointer is the only way to build one; it fixes the fields a pointer never
   * carries: no preflight id, not a quote, duration 0, no preview, not a quick video, and no sound
   * wave or reference id.
   */
  private PointerAttachment(@NonNull String contentType, int transferState, long size, @Nullable String fileName,
                            @NonNull String location, @Nullable String key, @Nullable String relay,
                            @Nullable byte[] digest, boolean voiceNote, int width, int height,
                            @Nullable String blurHash, @Nullable String caption)
  {
    super(contentType, transferState, size, fileName, location, key, relay, digest, null, voiceNote, width, height,
          false, 0, null, blurHash, false, caption, null, null);
  }

  @Override
  public @Nullable Uri getDataUri() {
    return null;
  }

  @Override
  public @Nullable Uri getThumbnailUri() {
    return null;
  }

  public static List<Attachment> forPointers(Optional<List<SignalServiceAttachment>> pointers) {
    // An absent list, or one holding only non-pointers, gives an empty list rather than null; the
    // pointers keep their order.
    List<Attachment> results = new LinkedList<>();

    if (pointers.isPresent()) {
      for (SignalServiceAttachment pointer : pointers.get()) {
        Optional<Attachment> result = forPointer(pointer);
        if (result.isPresent()) results.add(result.get());
      }
    }

    return results;
  }

  public static Optional<Attachment> forPointer(@NonNull SignalServiceAttachment pointer) {
    // Any attachment that is not a pointer yields absent, which forPointers skips.
    if (!pointer.isPointer()) return Optional.absent();

    // A missing size becomes 0, the server id is stored as text in location, and the key is
    // Base64-encoded into key.
    PointerAttachment attachment = new PointerAttachment(pointer.getContentType(),
                                                         AttachmentDatabase.TRANSFER_PROGRESS_PENDING,
                                                         pointer.asPointer().getSize().or(0),
                                                         pointer.asPointer().getFileName().orNull(),
                                                         String.valueOf(pointer.asPointer().getId()),
                                                         Base64.encodeBytes(pointer.asPointer().getKey()),
                                                         pointer.asPointer().getRelay(),
                                                         pointer.asPointer().getDigest().orNull(),
                                                         pointer.asPointer().getVoiceNote(),
                                                         pointer.asPointer().getWidth(),
                                                         pointer.asPointer().getHeight(),
                                                         pointer.asPointer().getBlurHash(),
                                                         pointer.asPointer().getCaption().orNull());
    // Only the file server url is known here; the chunk count, chunk size and token stay zero and
    // null until set later.
    attachment.setChunks(0, 0, pointer.asPointer().getFileServerUrl(), null);
    return Optional.of(attachment);
  }
}
