/*
 * Stand-in for the support library's RecyclerView (com.android.support:recyclerview-v7), which
 * com.melnykov:floatingactionbutton links against. The build takes AndroidX in the support
 * library's place and no jetifier rewrites that library, so its FloatingActionButton could not
 * load; this class gives it the RecyclerView and scroll listener it names, on AndroidX's.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {

  public RecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setOnScrollListener(@NonNull OnScrollListener listener) {
    addOnScrollListener(new androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int newState) {
        listener.onScrollStateChanged(RecyclerView.this, newState);
      }

      @Override
      public void onScrolled(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView, int dx, int dy) {
        listener.onScrolled(RecyclerView.this, dx, dy);
      }
    });
  }

  public abstract static class OnScrollListener {
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {}
  }
}
