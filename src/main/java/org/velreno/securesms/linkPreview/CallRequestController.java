/*
 * Lets a running OkHttp request be cancelled from another thread: cancel() cancels the call and
 * closes the body stream the reader is blocked on.
 */
package org.velreno.securesms.linkPreview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;

public class CallRequestController {

  private final Call        call;
  private       InputStream stream;
  private       boolean     canceled;

  public CallRequestController(@NonNull Call call) {
    this.call = call;
  }

  public synchronized void cancel() {
    canceled = true;
    call.cancel();
    close();
  }

  public synchronized void setStream(@Nullable InputStream stream) {
    this.stream = stream;
    if (canceled) close();
  }

  private void close() {
    if (stream == null) return;
    try {
      stream.close();
    } catch (IOException ignored) {
    }
  }
}
