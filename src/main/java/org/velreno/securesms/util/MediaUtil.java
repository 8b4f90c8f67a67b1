/*
 * What kind of media a content type names, and facts read from media files (size, dimensions,
 * a video frame). Besides mime types, messages and threads use the plain words "location",
 * "contact", "poll", "task" and "exam" as content types.
 */
package org.velreno.securesms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.logging.Log;

import java.io.IOException;
import java.io.InputStream;

public class MediaUtil {

  private static final String TAG = Log.tag(MediaUtil.class);

  public enum SlideType {
    MMS, IMAGE, GIF, VIDEO, AUDIO, LONG_TEXT, DOCUMENT
  }

  /**
   * Order matters: "image/gif" also starts with "image", so GIF has to be tested first. For
   * example, "image/png" gives IMAGE, "text/x-signal-plain" gives LONG_TEXT, "application/pdf"
   * falls through to DOCUMENT, and a null or empty type gives MMS.
   */
  public static @NonNull SlideType getSlideTypeFromContentType(@Nullable String contentType) {
    if (contentType == null || contentType.isEmpty()) return SlideType.MMS;
    if (isGif(contentType))                          return SlideType.GIF;
    if (isImageType(contentType))                    return SlideType.IMAGE;
    if (isVideoType(contentType))                    return SlideType.VIDEO;
    if (isAudioType(contentType))                    return SlideType.AUDIO;
    if (isTextType(contentType))                     return SlideType.LONG_TEXT;
    return SlideType.DOCUMENT;
  }

  /** The standard name of a mime type some senders spell otherwise. */
  public static @Nullable String getCorrectedMimeType(@Nullable String mimeType) {
    if (mimeType == null) return null;
    // Matching is exact and case-sensitive, so "IMAGE/JPG" and every unlisted type are returned
    // unchanged.
    switch (mimeType) {
      case "image/jpg":   return "image/jpeg";
      case "audio/mp3":   return "audio/mpeg";
      case "video/3gp":   return "video/3gpp";
      default:            return mimeType;
    }
  }

  public static boolean isImage(@NonNull Attachment attachment) {
    return isImageType(attachment.getContentType());
  }

  public static boolean isImageType(@Nullable String contentType) {
    // This and the checks below are case-sensitive prefix tests with no check for a slash, so
    // "IMAGE/PNG" is false.
    return contentType != null && contentType.startsWith("image");
  }

  public static boolean isVideoType(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("video");
  }

  public static boolean isAudioType(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("audio");
  }

  public static boolean isTextType(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("text");
  }

  /** A document: any application/ type. */
  public static boolean isFileType(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("application");
  }

  public static boolean isGif(@Nullable String contentType) {
    return "image/gif".equals(contentType);
  }

  public static boolean isVideo(@Nullable String contentType) {
    return isVideoType(contentType);
  }

  public static boolean isVideo(@NonNull org.velreno.securesms.attachments.Attachment attachment) {
    return isVideoType(attachment.getContentType());
  }

  /**
   * These prefixes match the plain-word content types; none of them is a real mime type.
   */
  public static boolean isLocation(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("location");
  }

  public static boolean isContact(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("contact");
  }

  public static boolean isPoll(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("poll");
  }

  public static boolean isTask(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("task");
  }

  public static boolean isExam(@Nullable String contentType) {
    return contentType != null && contentType.startsWith("exam");
  }

  /** The number of bytes behind the uri. */
  @WorkerThread
  public static long getMediaSize(@NonNull Context context, @NonNull Uri uri) throws IOException {
    // The size is found by reading the whole stream, so the cost grows with the file. A resolver
    // that returns no stream raises an IOException rather than giving zero.
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      if (in == null) throw new IOException("Couldn't open " + uri);

      byte[] buffer = new byte[8192];
      long   size   = 0;
      int    read;
      while ((read = in.read(buffer)) != -1) size += read;
      return size;
    }
  }

  /** Width and height of an image or video, or null when they can't be read. */
  @WorkerThread
  public static @Nullable Pair<Integer, Integer> getDimensions(@NonNull Context context, @Nullable String contentType, @NonNull Uri uri) {
    try {
      // Only video types use the metadata retriever. Every other type, a null type included, goes
      // through the bitmap header decode below, which gives null for audio or documents.
      if (isVideoType(contentType)) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
          retriever.setDataSource(context, uri);
          String width  = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
          String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
          // Missing metadata gives null. A value that is not a number throws
          // NumberFormatException, which the RuntimeException branch below catches and turns into
          // null.
          if (width == null || height == null) return null;
          return new Pair<>(Integer.parseInt(width), Integer.parseInt(height));
        } finally {
          // release runs before either return, and an IOException it throws is caught by the outer
          // handler.
          retriever.release();
        }
      }

      try (InputStream in = context.getContentResolver().openInputStream(uri)) {
        if (in == null) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);

        // Without a readable image header the decoder leaves these fields unset, so the result is
        // null.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        return new Pair<>(options.outWidth, options.outHeight);
      }
    } catch (IOException | RuntimeException e) {
      Log.w(TAG, "Couldn't read the dimensions of " + uri, e);
      return null;
    }
  }

  /** A frame of the video, from its start or, with fromMiddle, from its middle. */
  @WorkerThread
  public static @Nullable Bitmap getVideoThumbnail(@NonNull Context context, @Nullable Uri uri, boolean fromMiddle) {
    // A null uri returns early, before a retriever is created.
    if (uri == null) return null;

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(context, uri);

      // getFrameAtTime takes microseconds, so 1000 means one millisecond into the video.
      // METADATA_KEY_DURATION is in milliseconds, so a 10000 ms video gives 10000*1000/2 =
      // 5,000,000 µs, the five-second mark.
      long timeUs = 1000;
      if (fromMiddle) {
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // Without a duration the start time is kept. A non-numeric duration throws
        // NumberFormatException, which is caught below and gives null.
        if (duration != null) timeUs = Long.parseLong(duration) * 1000 / 2;
      }
      return retriever.getFrameAtTime(timeUs);
    } catch (RuntimeException e) {
      Log.w(TAG, "Couldn't take a frame of " + uri, e);
      return null;
    } finally {
      try {
        // A failed release is only logged and does not replace the frame already returned.
        retriever.release();
      } catch (IOException e) {
        Log.w(TAG, e);
      }
    }
  }
}
