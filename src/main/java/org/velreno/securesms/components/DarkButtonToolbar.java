/*
 * The mention messages screen's toolbar (it holds the screen's title view).
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

/**
 * A Toolbar with no behaviour of its own; its constructors only pass through to Toolbar.
 */
public class DarkButtonToolbar extends Toolbar {

  public DarkButtonToolbar(@NonNull Context context) {
    this(context, null);
  }

  public DarkButtonToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
    // Passing toolbarStyle as the default attribute gives a toolbar inflated from XML the theme's
    // toolbar styling, as a plain Toolbar gets.
    this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
  }

  public DarkButtonToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
