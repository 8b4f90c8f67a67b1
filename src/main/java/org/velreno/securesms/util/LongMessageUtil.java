/*
 * Splits a text too long for one message: its first part stays the body, and the whole text goes
 * along as a plain-text attachment.
 */
package org.velreno.securesms.util;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;

import org.velreno.securesms.attachments.UriAttachment;
import org.velreno.securesms.database.AttachmentDatabase;
import org.velreno.securesms.mms.DocumentSlide;
import org.velreno.securesms.mms.Slide;
import org.velreno.securesms.providers.BlobProvider;
import org.whispersystems.libsignal.util.guava.Optional;

import java.nio.charset.StandardCharsets;

public final class LongMessageUtil {

  public static final String LONG_TEXT_TYPE = "text/x-signal-plain";

  private LongMessageUtil() {}

  /** The body to send and, for a text over maxPrimaryMessageSize characters, the slide of the whole text. */
  public static @NonNull Pair<String, Optional<Slide>> getSplitMessage(@NonNull Context context, @NonNull String rawText, int maxPrimaryMessageSize) {
    if (rawText.length() <= maxPrimaryMessageSize) {
      return new Pair<>(rawText, Optional.absent());
    }

    byte[] text = rawText.getBytes(StandardCharsets.UTF_8);
    Uri    uri  = BlobProvider.getInstance().forData(text).withMimeType(LONG_TEXT_TYPE).createForSingleSessionInMemory();
    Slide  slide = new DocumentSlide(context, new UriAttachment(uri, null, LONG_TEXT_TYPE, AttachmentDatabase.TRANSFER_PROGRESS_STARTED,
                                                                text.length, 0, 0, null, null, false, false, 0, null, null, false,
                                                                null, false, null, null, null));
    return new Pair<>(rawText.substring(0, maxPrimaryMessageSize), Optional.of(slide));
  }
}
