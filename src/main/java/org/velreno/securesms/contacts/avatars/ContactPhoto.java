/*
 * A picture of a contact that Glide can load and cache: its bytes, its uri and its decoded bitmap.
 * Implementations feed their identity into the cache key.
 */
package org.velreno.securesms.contacts.avatars;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;

import java.io.IOException;
import java.io.InputStream;

public interface ContactPhoto extends Key {

  @Nullable InputStream openInputStream(@NonNull Context context) throws IOException;

  @Nullable Uri getUri(@NonNull Context context);

  @Nullable Bitmap getBitmap(@NonNull Context context);
}
