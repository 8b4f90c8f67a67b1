/*
 * Reads an image, scales it down to fit a square of the given size and compresses it to the given
 * format and quality.
 */
package org.velreno.securesms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageCompressionUtil {

  private ImageCompressionUtil() {}

  /** The image at the uri, no side longer than maxDimension, compressed ("image/png" or JPEG otherwise). */
  public static @NonNull Result compress(@NonNull Context context, @NonNull String mimeType, @NonNull Uri uri,
                                         int maxDimension, int quality)
      throws BitmapDecodingException
  {
    // This first pass reads only the header into outWidth and outHeight and allocates no pixels; a
    // stream that is not a decodable image leaves them at zero or below, which is rejected before
    // any real decode.
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    decode(context, uri, bounds);
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new BitmapDecodingException("Not an image: " + uri);

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = 1;
    // This doubles the sample size while halving once more would still leave the longest side at
    // least maxDimension. For 4000x3000 with maxDimension 1000, 4000/2=2000 gives 2, 4000/4=1000
    // gives 4, and 4000/8=500 stops, so the decoder delivers about 1000x750.
    while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxDimension) {
      options.inSampleSize *= 2;
    }

    // The stream is opened again because the bounds pass has already consumed the first one.
    Bitmap bitmap = decode(context, uri, options);
    if (bitmap == null) throw new BitmapDecodingException("Could not decode " + uri);

    // Sampling only gets within a factor of two, so this exact scale finishes the job. A 1500x1000
    // decode with maxDimension 1000 gives scale 0.667 and a 1000x667 bitmap; a bitmap already
    // within the limit keeps scale 1 and is not copied.
    float scale = Math.min(1f, (float) maxDimension / Math.max(bitmap.getWidth(), bitmap.getHeight()));
    if (scale < 1f) {
      bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    // Every type other than "image/png", GIF and WebP included, is re-encoded as JPEG. PNG output
    // ignores the quality value.
    boolean               png    = "image/png".equals(mimeType);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, output);

    return new Result(output.toByteArray(), png ? "image/png" : "image/jpeg", bitmap.getWidth(), bitmap.getHeight());
  }

  /**
   * A null stream from the resolver and any IOException, including one thrown while closing, both
   * surface as BitmapDecodingException.
   */
  private static Bitmap decode(@NonNull Context context, @NonNull Uri uri, @NonNull BitmapFactory.Options options)
      throws BitmapDecodingException
  {
    try (InputStream in = context.getContentResolver().openInputStream(uri)) {
      if (in == null) throw new BitmapDecodingException("No stream for " + uri);
      return BitmapFactory.decodeStream(in, null, options);
    } catch (IOException e) {
      throw new BitmapDecodingException(e);
    }
  }

  /**
   * The getters return the stored array itself, and width and height are those of the final,
   * possibly rescaled, bitmap.
   */
  public static final class Result {
    private final byte[] data;
    private final String mimeType;
    private final int    width;
    private final int    height;

    Result(@NonNull byte[] data, @NonNull String mimeType, int width, int height) {
      this.data     = data;
      this.mimeType = mimeType;
      this.width    = width;
      this.height   = height;
    }

    public @NonNull byte[] getData() {
      return data;
    }

    public @NonNull String getMimeType() {
      return mimeType;
    }

    public int getWidth() {
      return width;
    }

    public int getHeight() {
      return height;
    }
  }
}
