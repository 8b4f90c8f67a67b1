/*
 * A recipient's round avatar: their profile picture when there is one, else their initial on a
 * circle in a colour drawn from their address. With quick contact on, a tap opens the avatar
 * dialog (AvatarDialogActivity).
 */
package org.velreno.securesms.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import org.velreno.securesms.mms.GlideApp;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.recipients.Recipient;

import java.util.List;

/**
 * Draws a recipient's avatar and decides what a tap on it does. setAvatar loads the profile
 * thumbnail through Glide with a circle crop, and falls back to an InitialsDrawable when there is
 * no thumbnail or the load fails. The click listener set from outside is kept in a field, so
 * setAvatarClickHandler can restore it whenever quick contact is off and put the dialog launcher
 * in its place when quick contact is on.
 */
public class AvatarImageView extends AppCompatImageView {

  /**
   * Palette for the initials circles; a given address always maps to the same entry.
   */
  private static final int[] COLORS = { 0xFF1976D2, 0xFF388E3C, 0xFFD32F2F, 0xFF7B1FA2, 0xFFF57C00, 0xFF00796B, 0xFF5D4037, 0xFF455A64 };

  private @Nullable OnClickListener listener;

  public AvatarImageView(@NonNull Context context) {
    super(context);
  }

  public AvatarImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAvatar(@NonNull GlideRequests requests, @Nullable Recipient recipient, boolean quickContactEnabled) {
    Drawable fallback = new InitialsDrawable(recipient);
    String   photo    = recipient != null ? recipient.getProfileThumbnail() : null;

    if (TextUtils.isEmpty(photo)) {
      // Clearing first cancels any earlier Glide load into this view, which could otherwise finish
      // later and overwrite the initials.
      requests.clear(this);
      setImageDrawable(fallback);
    } else {
      requests.load(Uri.parse(photo))
              .fallback(fallback)
              .error(fallback)
              .circleCrop()
              .into(this);
    }

    setAvatarClickHandler(recipient, quickContactEnabled);
  }

  public void setAvatarWithSelfProfileImage(@Nullable Recipient recipient, boolean quickContactEnabled) {
    setAvatar(GlideApp.with(this), recipient, quickContactEnabled);
  }

  public void setRecipient(@Nullable Recipient recipient) {
    setAvatarWithSelfProfileImage(recipient, false);
  }

  /** Shows no avatar: drops any pending picture load and the quick contact tap. */
  public void clear() {
    GlideApp.with(this).clear(this);
    setImageDrawable(null);
    setAvatarClickHandler(null, false);
  }

  /** A group call shows the group's picture (or its initial); a one-to-one call the recipient's avatar. */
  public void setCallLogAvatar(@Nullable Recipient recipient, @Nullable List<Recipient> groupRecipients, @Nullable Bitmap groupAvatar) {
    // A null member list marks a one-to-one call.
    if (groupRecipients == null) {
      setAvatarWithSelfProfileImage(recipient, false);
      return;
    }

    // Cleared here as well, so a pending load of a one-to-one avatar cannot land on top of the
    // group image.
    GlideApp.with(this).clear(this);
    if (groupAvatar != null) {
      RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), groupAvatar);
      drawable.setCircular(true);
      setImageDrawable(drawable);
    } else {
      setImageDrawable(new InitialsDrawable(recipient));
    }
  }

  /** The tap handler set from outside; it stands whenever quick contact is off. */
  @Override
  public void setOnClickListener(@Nullable OnClickListener listener) {
    // Also applied at once, replacing any quick contact handler until setAvatarClickHandler runs
    // again.
    this.listener = listener;
    super.setOnClickListener(listener);
  }

  public void setAvatarClickHandler(@Nullable Recipient recipient, boolean quickContactEnabled) {
    if (recipient == null || !quickContactEnabled) {
      super.setOnClickListener(listener);
      // Without an outside listener the view stops being clickable, so taps are not taken.
      setClickable(listener != null);
      return;
    }

    super.setOnClickListener(v -> {
      Intent intent = new Intent().setClassName(getContext(), "org.velreno.securesms.components.AvatarDialogActivity");
      intent.putExtra("recipientId", recipient.getAddress().serialize());
      // Starting an activity from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
      if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      getContext().startActivity(intent);
    });
  }

  /** The first letter of the recipient's name on a coloured circle. */
  private static class InitialsDrawable extends Drawable {

    private final Paint  circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint  text   = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String initial;

    InitialsDrawable(@Nullable Recipient recipient) {
      String name = recipient != null ? recipient.toShortString().trim() : "";

      // The first code point is taken rather than the first char, so a letter outside the basic
      // plane stays whole; an empty name or a non-letter start gives #, and "alice" gives A.
      this.initial = name.isEmpty() || !Character.isLetter(name.codePointAt(0)) ? "#" : new String(Character.toChars(name.codePointAt(0))).toUpperCase();
      // Math.abs is applied after the modulo, so a hash of -13 gives -13 % 8 = -5 and index 5;
      // with no recipient the circle is grey.
      circle.setColor(recipient != null ? COLORS[Math.abs(recipient.getAddress().serialize().hashCode() % COLORS.length)] : Color.GRAY);
      text.setColor(Color.WHITE);
      text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
      Rect  bounds = getBounds();
      // The circle fills the shorter side, and the letter's size equals the radius.
      float radius = Math.min(bounds.width(), bounds.height()) / 2f;

      canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circle);
      text.setTextSize(radius);
      // Subtracting half of descent plus ascent moves the baseline so the glyph is centred
      // vertically instead of sitting on the centre line.
      canvas.drawText(initial, bounds.exactCenterX(), bounds.exactCenterY() - (text.descent() + text.ascent()) / 2, text);
    }

    @Override
    public void setAlpha(int alpha) {
      circle.setAlpha(alpha);
      text.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
      // Only the circle takes the filter, so the letter stays white.
      circle.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
    }
  }
}
