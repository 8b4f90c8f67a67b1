/*
 * The send button of the share-live-location sheet: an image button.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

public class SendButton extends AppCompatImageButton {

  public SendButton(@NonNull Context context) {
    this(context, null);
  }

  public SendButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    // Passing imageButtonStyle as the default style attribute styles the button like other
    // AppCompat image buttons rather than with no default style at all.
    this(context, attrs, androidx.appcompat.R.attr.imageButtonStyle);
  }

  public SendButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
