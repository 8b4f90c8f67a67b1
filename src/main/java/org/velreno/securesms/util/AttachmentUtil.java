/*
 * Copies an attachment's stream out to shared storage, naming the copy from its file name or its
 * date and filing it by MIME kind. saveAttachmentV29 inserts a MediaStore row and writes through
 * it, while saveAttachmentBy picks a free numbered file name on a path; both use fileNameFor and
 * directoryFor. isAutoDownloadPermitted maps an attachment to a kind and checks that kind against
 * the preference set for the current network.
 */
package org.velreno.securesms.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import org.msb.vatan.R;
import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.attachments.DatabaseAttachment;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.NoSuchMessageException;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.PartAuthority;

/**
 * Saving a received attachment to shared storage (through MediaStore from Android 10 on, by path
 * before), and deleting one from a conversation.
 */
public class AttachmentUtil {

  private static final String TAG = "AttachmentUtil";

  /** Saves through MediaStore into the folder of its kind (Pictures, Movies, Music, Download)/app name; null when it fails. */
  public static @Nullable Uri saveAttachmentV29(@NonNull Context context, @NonNull SaveAttachmentTask.Attachment attachment) throws IOException {
    ContentResolver resolver = context.getContentResolver();
    ContentValues   values   = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNameFor(attachment));
    values.put(MediaStore.MediaColumns.MIME_TYPE, attachment.contentType);
    // For an image/png this puts the item under Pictures followed by the app name taken from
    // resources.
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, directoryFor(attachment.contentType) + File.separator + context.getString(R.string.app_name));

    Uri uri = resolver.insert(collectionFor(attachment.contentType), values);
    if (uri == null) return null;

    try (InputStream in = PartAuthority.getAttachmentStream(context, attachment.uri);
         OutputStream out = resolver.openOutputStream(uri))
    {
      // Thrown inside the try, so the catch below deletes the empty row just as it does for a
      // failed copy.
      if (out == null) throw new IOException("No output stream for " + uri);
      Util.copy(in, out);
    } catch (IOException e) {
      Log.w(TAG, e);
      // Removes the row that was inserted, so a failed copy leaves no empty or partial item in the
      // collection.
      resolver.delete(uri, null, null);
      return null;
    }
    return uri;
  }

  /** Saves as a file in the public folder of its kind/app name; the file's path, or null when it fails. */
  public static @Nullable String saveAttachment(@NonNull Context context, @NonNull SaveAttachmentTask.Attachment attachment) throws IOException {
    File directory = new File(Environment.getExternalStoragePublicDirectory(directoryFor(attachment.contentType)), context.getString(R.string.app_name));
    // Gives null only when the folder neither exists nor can be made; copy failures here propagate
    // as an IOException, unlike in saveAttachmentV29.
    if (!directory.exists() && !directory.mkdirs()) return null;

    String name = fileNameFor(attachment);
    File   file = new File(directory, name);
    // Tries numbered names until one is free: if photo.jpg and photo-1.jpg both exist, the file
    // becomes photo-2.jpg.
    for (int i = 1; file.exists(); i++) {
      file = new File(directory, numberedName(name, i));
    }
    try (InputStream in = PartAuthority.getAttachmentStream(context, attachment.uri);
         OutputStream out = new FileOutputStream(file))
    {
      Util.copy(in, out);
    }
    return file.getAbsolutePath();
  }

  /**
   * Deletes the attachment; a message left with no other attachment and no text is deleted with it.
   */
  public static void deleteAttachment(@NonNull Context context, @NonNull DatabaseAttachment attachment) {
    long   mmsId = attachment.getMmsId();
    // Counted before anything is deleted, so a count of 1 means this attachment is the message's
    // last.
    int    count = DatabaseFactory.getAttachmentDatabase(context).getAttachmentsForMessage(mmsId).size();
    String body  = null;

    // A missing message leaves body null, which the check below treats as empty.
    try {
      body = DatabaseFactory.getMmsDatabase(context).getMessageRecord(mmsId).getBody();
    } catch (NoSuchMessageException e) {
      Log.w(TAG, e);
    }

    // For example, one attachment and no text deletes the whole message, while two attachments, or
    // one with text, delete only this attachment; a count of 0 also deletes the message.
    if (count <= 1 && TextUtils.isEmpty(body)) {
      DatabaseFactory.getMmsDatabase(context).delete(mmsId);
    } else {
      DatabaseFactory.getAttachmentDatabase(context).deleteAttachment(attachment.getAttachmentId());
    }
  }

  private static @NonNull String fileNameFor(@NonNull SaveAttachmentTask.Attachment attachment) {
    String name = StorageUtil.getCleanFileName(attachment.fileName);
    // Keeps the cleaned file name when anything remains of it; otherwise the name is built from
    // the attachment's date.
    if (!TextUtils.isEmpty(name)) return name;

    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(attachment.contentType);
    // Locale.US keeps the digits ASCII whatever the device locale; when the MIME type has no known
    // extension, the name gets none.
    String base      = new SimpleDateFormat("yyyy-MM-dd-HHmmss", Locale.US).format(new Date(attachment.date));
    return extension != null ? base + "." + extension : base;
  }

  private static @NonNull String numberedName(@NonNull String name, int i) {
    int dot = name.lastIndexOf('.');
    // Requiring dot > 0 means a name with a leading dot such as .nomedia becomes .nomedia-1, while
    // report.pdf becomes report-1.pdf.
    return dot > 0 ? name.substring(0, dot) + "-" + i + name.substring(dot) : name + "-" + i;
  }

  private static @NonNull String directoryFor(@NonNull String contentType) {
    if (contentType.startsWith("image/")) return Environment.DIRECTORY_PICTURES;
    if (contentType.startsWith("video/")) return Environment.DIRECTORY_MOVIES;
    if (contentType.startsWith("audio/")) return Environment.DIRECTORY_MUSIC;
    // Any type that is not image, video or audio falls to Downloads, including an empty one.
    return Environment.DIRECTORY_DOWNLOADS;
  }

  private static @NonNull Uri collectionFor(@NonNull String contentType) {
    if (contentType.startsWith("image/")) return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    if (contentType.startsWith("video/")) return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    if (contentType.startsWith("audio/")) return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    // Uses the same prefixes as directoryFor, so the collection always matches the folder given in
    // RELATIVE_PATH.
    return MediaStore.Downloads.EXTERNAL_CONTENT_URI;
  }

  /** Whether an attachment may be fetched unasked: voice notes and long texts always, else its kind on the network the device is on. */
  public static boolean isAutoDownloadPermitted(@NonNull Context context, @Nullable Attachment attachment) {
    if (attachment == null) return true;
    String contentType = attachment.getContentType();
    if (attachment.isVoiceNote() || MediaUtil.isTextType(contentType)) return true;

    // Image, audio and video use their MIME prefix, so video/mp4 gives video; every other type is
    // checked as documents.
    String kind = MediaUtil.isImageType(contentType) || MediaUtil.isAudioType(contentType) || MediaUtil.isVideoType(contentType)
                  ? contentType.substring(0, contentType.indexOf('/')) : "documents";
    return getAllowedAutoDownloadTypes(context).contains(kind);
  }

  private static @NonNull Set<String> getAllowedAutoDownloadTypes(@NonNull Context context) {
    NetworkInfo info = ServiceUtil.getConnectivityManager(context).getActiveNetworkInfo();
    // With no active or connected network, nothing is allowed to download.
    if (info == null || !info.isConnected())                 return Collections.emptySet();
    // Wi-Fi is checked before roaming, so the roaming set applies only off Wi-Fi; any other
    // connection uses the mobile set.
    if (info.getType() == ConnectivityManager.TYPE_WIFI)     return TextSecurePreferences.getWifiMediaDownloadAllowed(context);
    if (info.isRoaming())                                    return TextSecurePreferences.getRoamingMediaDownloadAllowed(context);
    return TextSecurePreferences.getMobileMediaDownloadAllowed(context);
  }
}
