/*
 * Declares the data-binding type for one voter row under a poll option, holding an avatar view, a
 * recipient text view and a timestamp text view. It also declares two binding variables, a date
 * string and a Recipient, with public fields mDate and mRecipient and abstract setters setDate and
 * setRecipient. A concrete subclass must supply those setters, and inflate builds the row from
 * row_poll_detail_option_item.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.recipients.Recipient;

public abstract class RowPollDetailOptionItemBinding extends ViewDataBinding {
  @NonNull
  public final AvatarImageView rowPollDetailOptionRecipientAvatarView;

  @NonNull
  public final TextView rowPollDetailOptionRecipientTextView;

  @NonNull
  public final TextView rowPollDetailOptionTimestampTextView;

  /**
   * Date text for the row. The setter is nullable, so this may hold null.
   */
  public String mDate;

  /**
   * Recipient for the row; it may be null through setRecipient.
   */
  public Recipient mRecipient;

  public RowPollDetailOptionItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AvatarImageView rowPollDetailOptionRecipientAvatarView,
      TextView rowPollDetailOptionRecipientTextView, TextView rowPollDetailOptionTimestampTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowPollDetailOptionRecipientAvatarView = rowPollDetailOptionRecipientAvatarView;
    this.rowPollDetailOptionRecipientTextView = rowPollDetailOptionRecipientTextView;
    this.rowPollDetailOptionTimestampTextView = rowPollDetailOptionTimestampTextView;
  }

  /**
   * Both setters accept null, and their bodies are left to a subclass.
   */
  public abstract void setDate(@Nullable String Date);

  public abstract void setRecipient(@Nullable Recipient Recipient);

  @NonNull
  public static RowPollDetailOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the library's default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowPollDetailOptionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Returns the binding that inflateInternal builds for row_poll_detail_option_item.
    return ViewDataBinding.<RowPollDetailOptionItemBinding>inflateInternal(inflater, R.layout.row_poll_detail_option_item, root, attachToRoot, component);
  }
}
