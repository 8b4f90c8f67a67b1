/*
 * What the media picker hands back (its "result" extra): the picked media not yet uploaded.
 */
package org.velreno.securesms.mediasend;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class MediaSendActivityResult implements Parcelable {

  /**
   * The list is kept as given, and the getter returns that same list, not a copy.
   */
  private final List<Media> nonUploadedMedia;

  public MediaSendActivityResult(@NonNull List<Media> nonUploadedMedia) {
    this.nonUploadedMedia = nonUploadedMedia;
  }

  protected MediaSendActivityResult(Parcel in) {
    // A new ArrayList is filled by readTypedList, which uses Media.CREATOR to rebuild each item.
    nonUploadedMedia = new ArrayList<>();
    in.readTypedList(nonUploadedMedia, Media.CREATOR);
  }

  public @NonNull List<Media> getNonUploadedMedia() {
    return nonUploadedMedia;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // writeTypedList writes the count, then each Media through its writeToParcel. The Parcel
    // constructor reads that layout back.
    dest.writeTypedList(nonUploadedMedia);
  }

  public static final Creator<MediaSendActivityResult> CREATOR = new Creator<MediaSendActivityResult>() {
    @Override
    public MediaSendActivityResult createFromParcel(Parcel in) {
      return new MediaSendActivityResult(in);
    }

    @Override
    public MediaSendActivityResult[] newArray(int size) {
      return new MediaSendActivityResult[size];
    }
  };
}
