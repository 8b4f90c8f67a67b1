/*
 * Lets Glide load a ContactPhoto: the photo's own input stream, cached under the photo's key.
 */
package org.velreno.securesms.contacts.avatars;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide asks Factory for a loader, buildLoadData pairs the photo with a Fetcher, and the Fetcher
 * opens the photo's own stream; the photo itself serves as the cache key.
 */
public class ContactPhotoLoader implements ModelLoader<ContactPhoto, InputStream> {

  private final Context context;

  private ContactPhotoLoader(@NonNull Context context) {
    this.context = context;
  }

  @Override
  public @Nullable LoadData<InputStream> buildLoadData(@NonNull ContactPhoto contactPhoto, int width, int height, @NonNull Options options) {
    // Because the photo is the key, its updateDiskCacheKey and equals decide when a cached image
    // is reused.
    return new LoadData<>(contactPhoto, new Fetcher(context, contactPhoto));
  }

  @Override
  public boolean handles(@NonNull ContactPhoto contactPhoto) {
    // Every ContactPhoto is accepted; a photo with no data fails later, in loadData.
    return true;
  }

  private static class Fetcher implements DataFetcher<InputStream> {

    private final Context      context;
    private final ContactPhoto contactPhoto;
    private       InputStream  inputStream;

    Fetcher(@NonNull Context context, @NonNull ContactPhoto contactPhoto) {
      this.context      = context;
      this.contactPhoto = contactPhoto;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
      try {
        inputStream = contactPhoto.openInputStream(context);
        // A null stream is reported as a failed load rather than passed on, so Glide never reads
        // from null.
        if (inputStream == null) callback.onLoadFailed(new IOException("No photo"));
        else                     callback.onDataReady(inputStream);
      } catch (IOException e) {
        callback.onLoadFailed(e);
      }
    }

    @Override
    public void cleanup() {
      try {
        // Closes the stream opened in loadData once Glide is done with it; a failed close is
        // ignored.
        if (inputStream != null) inputStream.close();
      } catch (IOException ignored) {
      }
    }

    @Override
    public void cancel() {
    }

    @Override
    public @NonNull Class<InputStream> getDataClass() {
      return InputStream.class;
    }

    @Override
    public @NonNull DataSource getDataSource() {
      // LOCAL marks the data as read on this device, not fetched from a remote source.
      return DataSource.LOCAL;
    }
  }

  public static class Factory implements ModelLoaderFactory<ContactPhoto, InputStream> {

    private final Context context;

    public Factory(@NonNull Context context) {
      // Keeps the application context, so loaders built later hold no activity.
      this.context = context.getApplicationContext();
    }

    @Override
    public @NonNull ModelLoader<ContactPhoto, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      return new ContactPhotoLoader(context);
    }

    @Override
    public void teardown() {
    }
  }
}
