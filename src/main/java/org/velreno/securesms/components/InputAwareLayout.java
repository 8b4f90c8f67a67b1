/*
 * The mention messages screen's container: a vertical layout holding its toolbar and the
 * conversation.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class InputAwareLayout extends LinearLayout {

  public InputAwareLayout(@NonNull Context context) {
    this(context, null);
  }

  public InputAwareLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public InputAwareLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(VERTICAL);
  }
}
