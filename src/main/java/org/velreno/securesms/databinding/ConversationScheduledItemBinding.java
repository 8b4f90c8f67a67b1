/*
 * Binds the conversation_scheduled_item layout: a message bubble, body and date text, an info
 * holder and an edit button under a ConstraintLayout root. inflate builds the tree, and bind
 * resolves six children by id, throwing on the first one that is missing. The root is exposed
 * twice, as rootView and as conversationScheduledItem, and both point to the same object.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.msb.vatan.R;
import org.velreno.securesms.components.emoji.EmojiTextView;

public final class ConversationScheduledItemBinding implements ViewBinding {
  /**
   * Same object as conversationScheduledItem; getRoot returns this field.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bodyBubble;

  @NonNull
  public final RelativeLayout bubbleContainer;

  @NonNull
  public final EmojiTextView conversationItemBody;

  @NonNull
  public final TextView conversationItemDate;

  /**
   * Never looked up by id, since bind fills it with the root view itself, so it cannot be missing.
   * bind does cast the root to ConstraintLayout, which throws ClassCastException for any other
   * root type.
   */
  @NonNull
  public final androidx.constraintlayout.widget.ConstraintLayout conversationScheduledItem;

  @NonNull
  public final LinearLayout messageInfoItemsHolder;

  @NonNull
  public final AppCompatImageView scheduledEditButton;

  /**
   * Takes the root twice because rootView and conversationScheduledItem are separate fields for
   * the same view.
   */
  public ConversationScheduledItemBinding(
      @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
      @NonNull LinearLayout bodyBubble, @NonNull RelativeLayout bubbleContainer,
      @NonNull EmojiTextView conversationItemBody, @NonNull TextView conversationItemDate,
      @NonNull androidx.constraintlayout.widget.ConstraintLayout conversationScheduledItem,
      @NonNull LinearLayout messageInfoItemsHolder,
      @NonNull AppCompatImageView scheduledEditButton) {
    this.rootView = rootView;
    this.bodyBubble = bodyBubble;
    this.bubbleContainer = bubbleContainer;
    this.conversationItemBody = conversationItemBody;
    this.conversationItemDate = conversationItemDate;
    this.conversationScheduledItem = conversationScheduledItem;
    this.messageInfoItemsHolder = messageInfoItemsHolder;
    this.scheduledEditButton = scheduledEditButton;
  }

  @Override
  @NonNull
  public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationScheduledItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. This class has no overload without a parent, but
    // null is accepted when attachToParent is false.
    View root = inflater.inflate(R.layout.conversation_scheduled_item, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationScheduledItemBinding bind(@NonNull View rootView) {
    // Remembers the id being looked up so a missing view can be reported by name.
    int id;
    // A null lookup jumps past the return to the throw with id still set to the missing view, and
    // the lookups after it are skipped.
    missingId: {
      id = R.id.body_bubble;
      LinearLayout bodyBubble = ViewBindings.findChildViewById(rootView, id);
      if (bodyBubble == null) {
        break missingId;
      }

      id = R.id.bubble_container;
      RelativeLayout bubbleContainer = ViewBindings.findChildViewById(rootView, id);
      if (bubbleContainer == null) {
        break missingId;
      }

      id = R.id.conversation_item_body;
      // If the view under this id is not an EmojiTextView, the assignment fails with
      // ClassCastException instead of the missing-view message.
      EmojiTextView conversationItemBody = ViewBindings.findChildViewById(rootView, id);
      if (conversationItemBody == null) {
        break missingId;
      }

      id = R.id.conversation_item_date;
      TextView conversationItemDate = ViewBindings.findChildViewById(rootView, id);
      if (conversationItemDate == null) {
        break missingId;
      }

      // The root view itself is the scheduled item container.
      ConstraintLayout conversationScheduledItem = (ConstraintLayout) rootView;

      id = R.id.message_info_items_holder;
      LinearLayout messageInfoItemsHolder = ViewBindings.findChildViewById(rootView, id);
      if (messageInfoItemsHolder == null) {
        break missingId;
      }

      id = R.id.scheduled_edit_button;
      AppCompatImageView scheduledEditButton = ViewBindings.findChildViewById(rootView, id);
      if (scheduledEditButton == null) {
        break missingId;
      }

      // The first and sixth arguments are the same root instance, and they fill rootView and
      // conversationScheduledItem.
      return new ConversationScheduledItemBinding(conversationScheduledItem, bodyBubble,
          bubbleContainer, conversationItemBody, conversationItemDate, conversationScheduledItem,
          messageInfoItemsHolder, scheduledEditButton);
    }
    // If bubble_container were missing, id would hold that id here and the message would carry its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
