/*
 * Fetches a page and reads its link preview from the page's Open Graph tags (title, description,
 * site name, image url), falling back to the <title>. The image itself is fetched by whoever sends
 * the preview, read up to FAILSAFE_MAX_IMAGE_SIZE bytes.
 */
package org.velreno.securesms.linkPreview;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.OkHttpUtil;
import org.velreno.securesms.util.concurrent.SignalExecutors;
import org.whispersystems.libsignal.util.guava.Optional;

public class LinkPreviewRepository {

  private static final String TAG = Log.tag(LinkPreviewRepository.class);

  /**
   * 2 * 1024 * 1024 is 2,097,152 bytes; the field is public because the code that fetches the
   * image applies it.
   */
  public static final long FAILSAFE_MAX_IMAGE_SIZE = 2 * 1024 * 1024;
  /**
   * Passed as the read limit for the page body.
   */
  private static final long FAILSAFE_MAX_TEXT_SIZE = 2 * 1024 * 1024;

  public @NonNull CallRequestController getLinkPreview(@NonNull String url, @NonNull Callback callback) {
    // The call is built but not executed here, so the returned controller can cancel it even
    // before the background task starts.
    Call                  call       = ApplicationDependencies.getOkHttpClient().newCall(new Request.Builder().url(url).build());
    CallRequestController controller = new CallRequestController(call);

    // The method returns the controller at once; the request, the parsing and the callback all run
    // on an executor thread, not the main thread.
    SignalExecutors.UNBOUNDED.execute(() -> {
      // try-with-resources closes the response on every path.
      try (Response response = call.execute()) {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
          callback.onComplete(Optional.absent());
          return;
        }
        InputStream stream = body.byteStream();
        // Registering the stream lets cancel() close it during the read; if cancel() already ran,
        // setStream closes it at once, the read throws an IOException, and the catch reports an
        // absent preview.
        controller.setStream(stream);
        // The body is decoded as UTF-8 whatever charset the page declares.
        String html = new String(OkHttpUtil.readAsBytes(stream, FAILSAFE_MAX_TEXT_SIZE), "UTF-8");
        callback.onComplete(Optional.fromNullable(parse(url, html)));
      } catch (IOException | IllegalArgumentException e) {
        Log.w(TAG, "Link preview could not be read.", e);
        callback.onComplete(Optional.absent());
      }
    });

    return controller;
  }

  /** The preview a page's tags give, or null when it has no title. */
  static @Nullable LinkPreview parse(@NonNull String url, @NonNull String html) {
    // Passing the page url as the base lets absUrl resolve relative links below.
    Document document = Jsoup.parse(html, url);
    String   title    = meta(document, "og:title");

    // An empty <title> counts as no title.
    if (title == null) title = document.title().isEmpty() ? null : document.title();
    if (title == null) return null;

    String image = meta(document, "og:image");
    // The raw og:image value is replaced by an absolute URL resolved against the page url, so a
    // relative path such as /img/a.png gains the page's scheme and host; Jsoup's absUrl gives an
    // empty string when it cannot resolve.
    if (image != null) image = document.select("meta[property=og:image]").first().absUrl("content");

    // The thumbnail and blur hash are left empty; only the text fields and image url come from the
    // page.
    return new LinkPreview(url, title, meta(document, "og:site_name"), meta(document, "og:description"), Optional.absent(), image, null);
  }

  private static @Nullable String meta(@NonNull Document document, @NonNull String property) {
    // Only the first tag with a matching property attribute is used.
    Element element = document.select("meta[property=" + property + "]").first();
    if (element == null) return null;
    String content = element.attr("content").trim();
    // Blank content counts as missing, so callers get either null or non-empty text.
    return content.isEmpty() ? null : content;
  }

  public interface Callback {
    void onComplete(@NonNull Optional<LinkPreview> linkPreview);
  }
}
