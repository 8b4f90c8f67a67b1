/*
 * Shows a list of emoji as a grid in any RecyclerView. setModel only passes the page's list to the
 * static show, which other lists can call directly. Each call to show replaces the list's layout
 * manager and adapter. Each cell is an EmojiImageView 40 dp tall that fills its column.
 */
package org.velreno.securesms.components.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A grid of emoji; a tap tells the selection listener which one was picked.
 */
public class EmojiPageView extends RecyclerView {

  public EmojiPageView(@NonNull Context context) {
    super(context);
  }

  public EmojiPageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setModel(@NonNull EmojiPageModel model, int spanCount, @Nullable EmojiSelectionListener listener) {
    show(this, model.getEmoji(), spanCount, listener);
  }

  /** Lays the emoji out in a grid of spanCount columns in the given list. */
  public static void show(@NonNull RecyclerView recyclerView, @NonNull List<String> emoji, int spanCount, @Nullable EmojiSelectionListener listener) {
    // GridLayoutManager rejects a span count below 1, so 0 or a negative value falls back to a
    // single column.
    recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), Math.max(1, spanCount)));
    recyclerView.setAdapter(new Adapter<ViewHolder>() {
      @Override
      public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EmojiImageView view = new EmojiImageView(parent.getContext());
        int            size = (int) (40 * parent.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the cell.
        return new ViewHolder(view) {};
      }

      @Override
      public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The emoji is captured at bind time, so a recycled cell reports the emoji it shows now. A
        // null listener makes taps do nothing.
        String selected = emoji.get(position);
        ((EmojiImageView) holder.itemView).setImageEmoji(selected);
        holder.itemView.setOnClickListener(v -> {
          if (listener != null) listener.onEmojiSelected(selected);
        });
      }

      @Override
      public int getItemCount() {
        return emoji.size();
      }
    });
  }

  public interface EmojiSelectionListener {
    void onEmojiSelected(@NonNull String emoji);
  }
}
