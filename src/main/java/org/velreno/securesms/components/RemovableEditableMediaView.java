/*
 * Shows one media thumbnail view at a time with a remove button over it; the button is hidden when
 * nothing is shown, and callers supply its click handler through setRemoveClickListener.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.msb.vatan.R;

/**
 * Displays media being edited.
 */
public class RemovableEditableMediaView extends FrameLayout {

  public final ImageView remove;
  public final int       removeSize;
  public View            current;

  public RemovableEditableMediaView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RemovableEditableMediaView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.remove     = (ImageView) LayoutInflater.from(context).inflate(R.layout.media_view_remove_button, this, false);
    this.removeSize = getResources().getDimensionPixelSize(R.dimen.media_bubble_remove_button_size);

    remove.setVisibility(GONE);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();
    // Added after inflation so the button follows any XML children and is drawn above them.
    addView(remove);
  }

  public void display(View thumbnailView) {
    // Passing the current view again changes nothing.
    if (thumbnailView == this.current) return;

    if (this.current != null) this.current.setVisibility(View.GONE);

    if (thumbnailView != null) {
      int rightPadding = removeSize / 2;
      // Top and right padding of half the button size leave room for the button beside the
      // thumbnail.
      thumbnailView.setPadding(0, removeSize / 2, rightPadding, 0);
      thumbnailView.setVisibility(VISIBLE);
      remove.setVisibility(VISIBLE);
    } else {
      remove.setVisibility(GONE);
    }

    this.current = thumbnailView;
  }

  public void setRemoveClickListener(OnClickListener listener) {
    remove.setOnClickListener(listener);
  }

}
