/*
 * Renders a PDF from an InputStream as a vertical list of page bitmaps. The Configurator copies
 * the stream to a cache file and opens a PdfRenderer on it. It then posts to the main thread,
 * where any earlier renderer is closed and replaced and a PageAdapter is set over the new one. The
 * view owns the current renderer and closes it when another document replaces it or when the view
 * leaves the window. Each page is opened, drawn onto a fresh white bitmap and closed again while
 * it is bound.
 */
package org.velreno.securesms.PdfReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.velreno.securesms.util.Util;

/**
 * Shows a PDF's pages one under another, each drawn at the view's width by Android's PdfRenderer.
 * fromStream(..).load() may run off the main thread: it copies the document to a private file,
 * opens it (throwing when it is no PDF) and hands the pages to the list on the main thread.
 */
public class PdfRead extends RecyclerView {

  /**
   * Only read and written on the main thread, in the posted swap and in onDetachedFromWindow.
   */
  private @Nullable PdfRenderer renderer;

  public PdfRead(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    setLayoutManager(new LinearLayoutManager(context));
  }

  public @NonNull Configurator fromStream(@NonNull InputStream inputStream) {
    return new Configurator(inputStream);
  }

  public class Configurator {
    private final InputStream inputStream;

    Configurator(@NonNull InputStream inputStream) {
      this.inputStream = inputStream;
    }

    public void load() throws IOException {
      File file = File.createTempFile("pdf_read", ".pdf", getContext().getCacheDir());
      // The file is deleted below once it has been opened; deleteOnExit covers only a failure
      // before that point, such as a failed copy.
      file.deleteOnExit();
      // Both streams are closed here, including the caller's input stream, even when the copy
      // throws.
      try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
        Util.copy(in, out);
      }

      ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
      PdfRenderer opened;
      try {
        opened = new PdfRenderer(descriptor);
      } catch (IOException | RuntimeException e) {
        // On failure no renderer took over the descriptor, so it is closed here before the
        // original error is rethrown to the caller.
        try {
          descriptor.close();
        } catch (IOException ignored) {
        }
        throw e;
      } finally {
        // Deleting the file does not affect the renderer, because the open descriptor keeps the
        // data readable; the deletion also runs when opening fails.
        file.delete();
      }
      // The old renderer is closed before the new one is stored, so calling load twice leaves only
      // the newest document open.
      post(() -> {
        closeRenderer();
        renderer = opened;
        setAdapter(new PageAdapter(opened));
      });
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    closeRenderer();
  }

  private void closeRenderer() {
    if (renderer != null) {
      // The adapter is cleared before the renderer closes, so no bind reaches a closed renderer.
      setAdapter(null);
      renderer.close();
      renderer = null;
    }
  }

  private class PageAdapter extends RecyclerView.Adapter<PageHolder> {
    private final PdfRenderer pages;

    PageAdapter(@NonNull PdfRenderer pages) {
      this.pages = pages;
    }

    @Override
    public int getItemCount() {
      return pages.getPageCount();
    }

    @Override
    public @NonNull PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      ImageView image = new ImageView(parent.getContext());
      image.setAdjustViewBounds(true);
      image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      return new PageHolder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
      // A PdfRenderer allows only one open page at a time, and try-with-resources closes this page
      // before the next bind.
      try (PdfRenderer.Page page = pages.openPage(position)) {
        // Uses the list's current width, at least 1 so createBitmap does not fail before layout.
        // The height keeps the page's proportions: a 612×792 page at 1080 px wide gives
        // 1080*792/612 = 1397 in integer division.
        int    width  = Math.max(1, getWidth());
        int    height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // PDF pages can lack a background, so the bitmap is painted white first; otherwise
        // transparent areas would show through.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        holder.image.setImageBitmap(bitmap);
      }
    }
  }

  private static class PageHolder extends RecyclerView.ViewHolder {
    final ImageView image;

    PageHolder(@NonNull ImageView image) {
      super(image);
      this.image = image;
    }
  }
}
