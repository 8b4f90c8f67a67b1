/*
 * The link preview of the text being typed: the first web link in the text is fetched through
 * LinkPreviewRepository, and its preview (once found) is the active one.
 */
package org.velreno.securesms.linkPreview;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.whispersystems.libsignal.util.guava.Optional;

public class LinkPreviewViewModel extends ViewModel {

  private final LinkPreviewRepository            repository;
  /**
   * Starts in the empty state, so observers have a value before any text arrives.
   */
  private final MutableLiveData<LinkPreviewState> linkPreviewState = new MutableLiveData<>(LinkPreviewState.forEmpty());

  /**
   * The url the latest request was made for; results for any other url are dropped.
   */
  private String                activeUrl;
  private CallRequestController activeRequest;
  /**
   * False until onEnabled is called; no method here sets it back.
   */
  private boolean               enabled;

  private LinkPreviewViewModel(@NonNull LinkPreviewRepository repository) {
    this.repository = repository;
  }

  public @NonNull LiveData<LinkPreviewState> getLinkPreviewState() {
    return linkPreviewState;
  }

  public boolean hasLinkPreview() {
    LinkPreviewState state = linkPreviewState.getValue();
    // A loading state has no preview, so this is false while a fetch is pending.
    return state != null && state.getLinkPreview().isPresent();
  }

  public @NonNull List<LinkPreview> getActiveLinkPreviews() {
    LinkPreviewState state = linkPreviewState.getValue();
    // At most one preview is active, the one for the first link.
    return state != null && state.getLinkPreview().isPresent() ? Collections.singletonList(state.getLinkPreview().get())
                                                               : Collections.emptyList();
  }

  public void onEnabled() {
    enabled = true;
  }

  public void onTextChanged(@NonNull String text) {
    // Text typed before onEnabled is ignored, with no request and no state change.
    if (!enabled) return;

    String url = firstUrl(text);
    // When the text holds no link, any pending request is cancelled and the state goes back to
    // empty.
    if (url == null) {
      cancelRequest();
      activeUrl = null;
      linkPreviewState.setValue(LinkPreviewState.forEmpty());
      return;
    }
    // Typing more text around the same link keeps the pending request and any preview already
    // shown.
    if (url.equals(activeUrl)) return;

    // The old request is cancelled before a new one starts, so at most one request is active.
    cancelRequest();
    activeUrl = url;
    linkPreviewState.setValue(LinkPreviewState.forLoading());
    // The repository calls back on a worker thread, so the result is posted to the main looper,
    // where LiveData.setValue must be called.
    activeRequest = repository.getLinkPreview(url, preview -> new Handler(Looper.getMainLooper()).post(() -> {
      // A cancelled request still calls back, with an absent preview. Example: the link changes
      // from A to B; A's late absent result arrives while activeUrl is B, so it is dropped instead
      // of clearing B's state.
      if (url.equals(activeUrl)) linkPreviewState.setValue(preview.isPresent() ? LinkPreviewState.forPreview(preview.get())
                                                                             : LinkPreviewState.forEmpty());
    }));
  }

  @Override
  protected void onCleared() {
    // Cancels any in-flight fetch when the view model goes away.
    cancelRequest();
  }

  private void cancelRequest() {
    if (activeRequest != null) activeRequest.cancel();
    activeRequest = null;
  }

  private static @Nullable String firstUrl(@NonNull String text) {
    // Patterns.WEB_URL also matches hosts without a scheme; only the first match in the text is
    // used.
    Matcher matcher = Patterns.WEB_URL.matcher(text);
    if (!matcher.find()) return null;
    String url = matcher.group();
    return url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url;
  }

  public static class LinkPreviewState {
    private final boolean               isLoading;
    private final Optional<LinkPreview> linkPreview;

    private LinkPreviewState(boolean isLoading, @NonNull Optional<LinkPreview> linkPreview) {
      this.isLoading   = isLoading;
      this.linkPreview = linkPreview;
    }

    /**
     * The three states: loading with no preview, a preview found, or nothing.
     */
    private static LinkPreviewState forLoading()                              { return new LinkPreviewState(true, Optional.absent()); }
    private static LinkPreviewState forPreview(@NonNull LinkPreview preview)  { return new LinkPreviewState(false, Optional.of(preview)); }
    private static LinkPreviewState forEmpty()                                { return new LinkPreviewState(false, Optional.absent()); }

    public boolean isLoading()                           { return isLoading; }
    public @NonNull Optional<LinkPreview> getLinkPreview() { return linkPreview; }
  }

  public static class Factory extends ViewModelProvider.NewInstanceFactory {
    private final LinkPreviewRepository repository;

    public Factory(@NonNull LinkPreviewRepository repository) {
      this.repository = repository;
    }

    @Override
    public @NonNull <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      // Any requested class gets a LinkPreviewViewModel; the cast throws ClassCastException when
      // another ViewModel type is asked for.
      return modelClass.cast(new LinkPreviewViewModel(repository));
    }
  }
}
