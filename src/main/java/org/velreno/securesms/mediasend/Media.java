/*
 * One item picked in the media picker: its uri and mime type, when it was taken, its size in
 * pixels and bytes, and its caption.
 */
package org.velreno.securesms.mediasend;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Being Parcelable lets a Media travel in intents and bundles, for example inside
 * MediaSendActivityResult.
 */
public class Media implements Parcelable {

  private final Uri    uri;
  private final String mimeType;
  private final long   date;
  private final int    width;
  private final int    height;
  private final long   size;
  private final String caption;

  public Media(@NonNull Uri uri, @NonNull String mimeType, long date, int width, int height, long size, @Nullable String caption) {
    this.uri      = uri;
    this.mimeType = mimeType;
    this.date     = date;
    this.width    = width;
    this.height   = height;
    this.size     = size;
    this.caption  = caption;
  }

  protected Media(Parcel in) {
    // These reads follow the exact order of writeToParcel. Changing one order without the other
    // shifts every later field.
    uri      = in.readParcelable(Uri.class.getClassLoader());
    mimeType = in.readString();
    date     = in.readLong();
    width    = in.readInt();
    height   = in.readInt();
    size     = in.readLong();
    // A caption written as null is read back as null.
    caption  = in.readString();
  }

  public @NonNull Uri getUri()           { return uri; }
  public @NonNull String getMimeType()   { return mimeType; }
  public long getDate()                  { return date; }
  public int getWidth()                  { return width; }
  public int getHeight()                 { return height; }
  public long getSize()                  { return size; }
  public @Nullable String getCaption()   { return caption; }

  @Override
  public int describeContents() {
    // Returns 0 because no file descriptors are written into the parcel.
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // Keep this order the same as the Parcel constructor's reads.
    dest.writeParcelable(uri, flags);
    dest.writeString(mimeType);
    dest.writeLong(date);
    dest.writeInt(width);
    dest.writeInt(height);
    dest.writeLong(size);
    dest.writeString(caption);
  }

  /**
   * Parcelable needs this CREATOR to rebuild instances. MediaSendActivityResult also passes it to
   * readTypedList.
   */
  public static final Creator<Media> CREATOR = new Creator<Media>() {
    @Override
    public Media createFromParcel(Parcel in) {
      return new Media(in);
    }

    @Override
    public Media[] newArray(int size) {
      // Returns an array of the requested length with every slot null.
      return new Media[size];
    }
  };
}
