package org.velreno.securesms.util;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Saving attachments to shared storage: what AttachmentUtil.saveAttachment takes for each one.
 */
public class SaveAttachmentTask {

  /** One attachment to save: where its data is, its type, when it was sent and its file name. */
  public static class Attachment {
    public final @NonNull  Uri    uri;
    public final @NonNull  String contentType;
    public final           long   date;
    public final @Nullable String fileName;

    public Attachment(@NonNull Uri uri, @NonNull String contentType, long date, @Nullable String fileName) {
      this.uri         = uri;
      this.contentType = contentType;
      this.date        = date;
      this.fileName    = fileName;
    }
  }
}
