/*
 * ExoPlayer data sources for attachments: the app's own part uris are read through PartAuthority
 * (decrypted from the attachment store), any other uri through ExoPlayer's DefaultDataSource.
 */
package org.velreno.securesms.video.exo;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.velreno.securesms.mms.PartAuthority;

/**
 * Builds ExoPlayer data sources for attachments. Each createDataSource call returns a new wrapper
 * around a new DefaultDataSource. The optional listener is attached to the wrapper only.
 */
public class AttachmentDataSourceFactory implements DataSource.Factory {

  private final Context          context;
  private final TransferListener listener;

  public AttachmentDataSourceFactory(@NonNull Context context, @Nullable TransferListener listener) {
    // The application context is kept so the factory does not hold on to a shorter-lived context
    // such as an activity.
    this.context  = context.getApplicationContext();
    this.listener = listener;
  }

  @Override
  public @NonNull DataSource createDataSource() {
    DataSource source = new AttachmentDataSource(context, new DefaultDataSource(context, false));
    if (listener != null) source.addTransferListener(listener);
    return source;
  }

  /** Picks the part reader or the default source by the uri each open names. */
  private static class AttachmentDataSource extends BaseDataSource {

    private final Context     context;
    private final DataSource  defaultSource;
    private       DataSource  openSource;
    private       InputStream partStream;
    private       Uri         uri;
    private       long        bytesRemaining;

    AttachmentDataSource(@NonNull Context context, @NonNull DataSource defaultSource) {
      // false marks the source as not a network source for transfer reporting.
      super(false);
      this.context       = context;
      this.defaultSource = defaultSource;
    }

    @Override
    public long open(@NonNull DataSpec dataSpec) throws IOException {
      // The uri is stored before branching so getUri reports it on both paths.
      uri = dataSpec.uri;
      // A non-null openSource tells read and close to delegate to the default source.
      if (!PartAuthority.isLocalUri(uri)) {
        openSource = defaultSource;
        return defaultSource.open(dataSpec);
      }

      // BaseDataSource expects transferInitializing, then transferStarted once the stream is
      // positioned, and transferEnded on close.
      transferInitializing(dataSpec);
      Long size = PartAuthority.getAttachmentSize(context, uri);
      partStream = PartAuthority.getAttachmentStream(context, uri);
      long skipped = 0;
      // skip may move fewer bytes than asked, so it loops. For position 1000, steps of 600 and 400
      // finish it. A step of zero or less means the stream ended first.
      while (skipped < dataSpec.position) {
        long step = partStream.skip(dataSpec.position - skipped);
        if (step <= 0) throw new EOFException();
        skipped += step;
      }
      // A requested length wins. Otherwise a known size gives the rest, e.g. size 5000 at position
      // 1000 leaves 4000. Otherwise the length stays unset.
      bytesRemaining = dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                                                        : size != null ? size - dataSpec.position : C.LENGTH_UNSET;
      transferStarted(dataSpec);
      return bytesRemaining;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
      if (openSource != null) return openSource.read(buffer, offset, length);
      // A zero-length read returns 0 before the end-of-input check.
      if (length == 0) return 0;
      if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;

      // The cast is in range because the value never exceeds length, e.g. 300 bytes left and
      // length 4096 read 300.
      int toRead = bytesRemaining == C.LENGTH_UNSET ? length : (int) Math.min(bytesRemaining, length);
      int read   = partStream.read(buffer, offset, toRead);
      if (read == -1) return C.RESULT_END_OF_INPUT;
      if (bytesRemaining != C.LENGTH_UNSET) bytesRemaining -= read;
      bytesTransferred(read);
      return read;
    }

    @Override
    public @Nullable Uri getUri() {
      return uri;
    }

    @Override
    public void close() throws IOException {
      // transferEnded is reported only on the part path, pairing with its transferStarted.
      if (openSource != null) {
        openSource.close();
        openSource = null;
      } else if (partStream != null) {
        partStream.close();
        partStream = null;
        transferEnded();
      }
    }
  }
}
