package org.velreno.securesms.util;

import androidx.annotation.StyleRes;

import org.msb.vatan.R;

/**
 * The app's theme without an action bar, for activities that lay out their own toolbar.
 */
public class DynamicNoActionBarTheme extends DynamicTheme {

  @Override
  protected @StyleRes int getTheme() {
    return R.style.AppTheme_NoActionBar;
  }
}
