/*
 * Attachment picking and the kinds of media a message can carry: MediaType names the slide a
 * picked uri becomes; the select* methods open the pickers whose results the screens read by
 * request code.
 */
package org.velreno.securesms.mms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.PushContactSelectionActivity;
import org.velreno.securesms.attachments.UriAttachment;
import org.velreno.securesms.database.AttachmentDatabase;
import org.velreno.securesms.maps.PlacePickerActivity;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.MediaUtil;

public class AttachmentManager {

  public static void selectGallery(@NonNull Activity activity, @NonNull Recipient recipient, @NonNull String body, int requestCode) {
    selectMediaType(activity, "image/*", new String[] { "image/*", "video/*" }, requestCode);
  }

  public static void selectAudio(@NonNull Activity activity, int requestCode) {
    selectMediaType(activity, "audio/*", null, requestCode);
  }

  public static void selectInternalDocument(@NonNull Activity activity, int requestCode) {
    selectMediaType(activity, "*/*", null, requestCode);
  }

  public static void selectContactInfo(@NonNull Activity activity, int requestCode) {
    activity.startActivityForResult(new Intent(activity, PushContactSelectionActivity.class), requestCode);
  }

  public static void selectLocation(@NonNull Activity activity, int requestCode, boolean liveLocation) {
    activity.startActivityForResult(new Intent(activity, PlacePickerActivity.class), requestCode);
  }

  private static void selectMediaType(@NonNull Activity activity, @NonNull String type, @Nullable String[] extraMimeType, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType(type);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    if (extraMimeType != null) intent.putExtra(Intent.EXTRA_MIME_TYPES, extraMimeType);
    activity.startActivityForResult(intent, requestCode);
  }

  public enum MediaType {
    IMAGE("image/jpeg"), GIF("image/gif"), AUDIO("audio/aac"), VIDEO("video/mp4"), DOCUMENT("application/octet-stream"), VCARD("text/x-vcard");

    private final String defaultContentType;

    MediaType(@NonNull String defaultContentType) {
      this.defaultContentType = defaultContentType;
    }

    /**
     * The slide of a picked uri. A null mime type is asked of the content resolver, else the
     * type's own default is taken; transformProperties has no field on a uri attachment.
     */
    public @NonNull Slide createSlide(@NonNull Context context, @NonNull Uri uri, @Nullable String fileName, @Nullable String mimeType,
                                      long size, int width, int height, @Nullable Uri thumbnailUri, double duration,
                                      @Nullable String blurHash, @Nullable String soundWave, boolean voiceNote,
                                      @Nullable String caption, @Nullable String transformProperties)
    {
      if (mimeType == null) mimeType = context.getContentResolver().getType(uri);
      if (mimeType == null) mimeType = defaultContentType;

      UriAttachment attachment = new UriAttachment(uri, thumbnailUri, mimeType, AttachmentDatabase.TRANSFER_PROGRESS_STARTED, size, width, height,
                                                   fileName, null, voiceNote, false, duration, null, blurHash, false,
                                                   TextUtils.isEmpty(caption) ? null : caption, this == GIF, soundWave, null, null);
      switch (this) {
        case IMAGE:
        case GIF:      return new ImageSlide(context, attachment);
        case AUDIO:    return new AudioSlide(context, attachment);
        case VIDEO:    return new VideoSlide(context, attachment);
        case VCARD:
        case DOCUMENT: return new DocumentSlide(context, attachment);
        default:       throw new AssertionError("unrecognized enum");
      }
    }

    /**
     * The type a screen named (the enum's name, as the debug screens pass it) or that a mime type
     * has; null for an empty value or a name that is neither.
     */
    public static @Nullable MediaType from(final @Nullable String mimeType) {
      if (TextUtils.isEmpty(mimeType)) return null;
      for (MediaType type : values()) {
        if (type.name().equals(mimeType)) return type;
      }
      if (!mimeType.contains("/"))         return null;
      if (MediaUtil.isGif(mimeType))       return GIF;
      if (MediaUtil.isImageType(mimeType)) return IMAGE;
      if (MediaUtil.isAudioType(mimeType)) return AUDIO;
      if (MediaUtil.isVideoType(mimeType)) return VIDEO;
      if ("text/x-vcard".equals(mimeType)) return VCARD;
      return DOCUMENT;
    }
  }
}
