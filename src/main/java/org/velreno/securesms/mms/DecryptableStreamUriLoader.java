/*
 * Glide's loader of the app's part and blob uris: wraps a uri as a DecryptableUri so Glide reads
 * it through PartAuthority (stored parts, thumbnails, blobs) rather than as a plain uri.
 */
package org.velreno.securesms.mms;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.IOException;
import java.io.InputStream;

/**
 * The cache key is the uri alone, so the requested width, height and options never change which
 * source data a load reads.
 */
public class DecryptableStreamUriLoader implements ModelLoader<DecryptableStreamUriLoader.DecryptableUri, InputStream> {

  private final Context context;

  private DecryptableStreamUriLoader(@NonNull Context context) {
    this.context = context;
  }

  /**
   * Only the key and a Fetcher are built here. The stream is not opened until Glide calls loadData
   * on the Fetcher.
   */
  @Override
  public @Nullable LoadData<InputStream> buildLoadData(@NonNull DecryptableUri model, int width, int height, @NonNull Options options) {
    return new LoadData<>(new ObjectKey(model.uri), new Fetcher(context, model.uri));
  }

  /**
   * Answers true for every DecryptableUri, so a uri that PartAuthority cannot open fails later in
   * loadData rather than being refused here.
   */
  @Override
  public boolean handles(@NonNull DecryptableUri model) {
    return true;
  }

  /**
   * Both equals and hashCode defer to the uri, so two wrappers of the same uri count as the same
   * model for Glide.
   */
  public static class DecryptableUri {
    public final @NonNull Uri uri;

    public DecryptableUri(@NonNull Uri uri) {
      this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof DecryptableUri && uri.equals(((DecryptableUri) o).uri);
    }

    @Override
    public int hashCode() {
      return uri.hashCode();
    }
  }

  /**
   * Glide makes one Fetcher per load. The stream is kept in a field so that cleanup can close it
   * once Glide has read it.
   */
  private static class Fetcher implements DataFetcher<InputStream> {
    private final Context     context;
    private final Uri         uri;
    private       InputStream stream;

    Fetcher(@NonNull Context context, @NonNull Uri uri) {
      this.context = context;
      this.uri     = uri;
    }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
      try {
        // If the stream cannot be opened, the IOException is passed to onLoadFailed and the stream
        // field stays null, so cleanup has nothing to close.
        stream = PartAuthority.getAttachmentStream(context, uri);
        callback.onDataReady(stream);
      } catch (IOException e) {
        callback.onLoadFailed(e);
      }
    }

    @Override
    public void cleanup() {
      try {
        // A close error is dropped, because by this point the load has already finished.
        if (stream != null) stream.close();
      } catch (IOException ignored) {
      }
    }

    /**
     * Does nothing, so an open that has already started is not interrupted.
     */
    @Override
    public void cancel() {
    }

    @Override
    public @NonNull Class<InputStream> getDataClass() {
      return InputStream.class;
    }

    @Override
    public @NonNull DataSource getDataSource() {
      // LOCAL tells Glide that the bytes were read on the device rather than fetched from the
      // network, which Glide's caching strategies take into account.
      return DataSource.LOCAL;
    }
  }

  public static class Factory implements ModelLoaderFactory<DecryptableUri, InputStream> {
    private final Context context;

    public Factory(@NonNull Context context) {
      // Keeps the application context, so a factory built from an Activity does not hold on to
      // that Activity.
      this.context = context.getApplicationContext();
    }

    @Override
    public @NonNull ModelLoader<DecryptableUri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
      // Every loader built here shares the factory's application context.
      return new DecryptableStreamUriLoader(context);
    }

    @Override
    public void teardown() {
    }
  }
}
