/*
 * The frame of a media slide's thumbnail (the media overview's gallery cells), and the delivery
 * states a message card shows beside its date.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

public class ThumbnailView extends FrameLayout {

  public enum DeliveryStatus {
    NONE, PENDING, SENT, DELIVERED, READ
  }

  public ThumbnailView(Context context) {
    this(context, null);
  }

  public ThumbnailView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }
}
