/*
 * What an avatar shows when there is no picture: a drawable on the recipient's colour.
 */
package org.velreno.securesms.contacts.avatars;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

public interface FallbackContactPhoto {

  /** The drawable on a circle of the given colour, or the colour on white when inverted. */
  @NonNull Drawable asDrawable(@NonNull Context context, @ColorInt int color, boolean inverted);

  /** The drawable on the default conversation colour, as the avatar dialog's medium size shows it. */
  @NonNull Drawable asMediumDrawable(@NonNull Context context);
}
