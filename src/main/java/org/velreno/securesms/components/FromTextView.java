/*
 * Shows who a conversation or message is from: the recipient's name, in bold while unread.
 */
package org.velreno.securesms.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.velreno.securesms.components.emoji.EmojiTextView;
import org.velreno.securesms.recipients.Recipient;

/**
 * Both setters end in the inherited setText with the recipient's short string, after choosing the
 * weight.
 */
public class FromTextView extends EmojiTextView {

  public FromTextView(@NonNull Context context) {
    super(context);
  }

  public FromTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setText(@NonNull Recipient recipient) {
    // Without a read flag the name is shown as read, in normal weight.
    setText(recipient, true);
  }

  public void setText(@NonNull Recipient recipient, boolean read) {
    // A null typeface makes Android use the default family in the given style.
    setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
    setText(recipient.toShortString());
  }
}
