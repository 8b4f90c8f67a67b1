/*
 * Keeps a handle and a RecyclerView in step in both directions. Scrolling the list moves the
 * handle through the scroll listener, and pressing near the handle drags the list. Each position
 * is a share from 0 to 1 of the way down. It comes from the scroll offsets in one direction and
 * from the touch's height in the other. While a touch holds the handle selected, the listener
 * stops placing it, so the finger alone sets its place. Until setRecyclerView is called, drags
 * move nothing.
 */
package org.velreno.securesms.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A scroll handle beside a long list: dragging it jumps the list to the same share of its rows,
 * with a bubble showing what the adapter says of the row there (such as its line number).
 */
public class RecyclerViewFastScroller extends FrameLayout {

  /** What the bubble shows for a row. */
  public interface FastScrollAdapter {
    CharSequence getBubbleText(int position);
  }

  private final View     handle;
  private final TextView bubble;

  private @Nullable RecyclerView recyclerView;

  private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
      // This is skipped during a drag. scrollTo has already put the handle under the finger, and
      // the list's own share after scrollToPosition would pull it elsewhere.
      if (!handle.isSelected()) placeHandle(scrollShare(recyclerView));
    }
  };

  public RecyclerViewFastScroller(@NonNull Context context) {
    this(context, null);
  }

  public RecyclerViewFastScroller(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    handle = new View(context);
    handle.setBackground(shape(Color.GRAY));
    addView(handle, new LayoutParams(dp(8), dp(48), Gravity.END | Gravity.TOP));

    bubble = new TextView(context);
    bubble.setTextColor(Color.WHITE);
    bubble.setPadding(dp(8), dp(4), dp(8), dp(4));
    bubble.setBackground(shape(Color.DKGRAY));
    bubble.setVisibility(INVISIBLE);
    LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
    bubbleParams.rightMargin = dp(16);
    addView(bubble, bubbleParams);
  }

  public void setRecyclerView(@NonNull RecyclerView recyclerView) {
    if (this.recyclerView != null) this.recyclerView.removeOnScrollListener(scrollListener);
    this.recyclerView = recyclerView;
    recyclerView.addOnScrollListener(scrollListener);
    placeHandle(scrollShare(recyclerView));
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A press more than 16 dp left of the handle goes to FrameLayout's own handling. The
        // handle then stays unselected, so the moves that follow are passed on too.
        if (event.getX() < handle.getX() - dp(16)) return super.onTouchEvent(event);
        handle.setSelected(true);
        bubble.setVisibility(VISIBLE);
        // fall through: the press itself scrolls
      case MotionEvent.ACTION_MOVE:
        if (!handle.isSelected()) return super.onTouchEvent(event);
        // The finger's y over the whole height gives the share. Max with 1 avoids dividing by zero
        // before layout.
        scrollTo(event.getY() / Math.max(1, getHeight()));
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        handle.setSelected(false);
        bubble.setVisibility(INVISIBLE);
        return true;
    }
    return super.onTouchEvent(event);
  }

  private void scrollTo(float share) {
    if (recyclerView == null || recyclerView.getAdapter() == null) return;
    int count = recyclerView.getAdapter().getItemCount();
    if (count == 0) return;

    float clamped  = Math.max(0f, Math.min(1f, share));
    // With 200 rows, a share of 0.5 gives row 100. A share of 1 gives 200, which is clamped to the
    // last row, 199.
    int   position = Math.min(count - 1, (int) (clamped * count));
    recyclerView.scrollToPosition(position);
    placeHandle(clamped);

    if (recyclerView.getAdapter() instanceof FastScrollAdapter) {
      bubble.setText(((FastScrollAdapter) recyclerView.getAdapter()).getBubbleText(position));
    }
  }

  private void placeHandle(float share) {
    // Top runs from 0 to the height minus the handle's height, so the handle stays inside. For a
    // height of 1000 and a 48 px handle, share 0.5 gives 476.
    float top = share * (getHeight() - handle.getHeight());
    handle.setY(top);
    // The bubble is centred on the handle but never placed above the top edge.
    bubble.setY(Math.max(0, top + handle.getHeight() / 2f - bubble.getHeight() / 2f));
  }

  private static float scrollShare(@NonNull RecyclerView recyclerView) {
    int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
    // When the list fits, the range is 0 or less and the share is 0. Otherwise an offset of 300
    // over a range of 1200 gives 0.25.
    return range <= 0 ? 0f : (float) recyclerView.computeVerticalScrollOffset() / range;
  }

  private @NonNull GradientDrawable shape(int color) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    drawable.setCornerRadius(dp(4));
    return drawable;
  }

  private int dp(int value) {
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
  }
}
