/*
 * Gives typed references to the seven required views of the mention messages layout, whose root is
 * a FrameLayout. inflate builds R.layout.activity_mention_message and hands the root to bind. bind
 * looks up each child by id and throws a NullPointerException naming the first one absent. Several
 * fields use the app's own view classes (DarkButtonToolbar, InputAwareLayout, EmojiTextView), so
 * the views under those ids must be of those classes or their subclasses, or the lookup fails with
 * a class cast.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import org.msb.vatan.R;
import org.velreno.securesms.components.DarkButtonToolbar;
import org.velreno.securesms.components.InputAwareLayout;
import org.velreno.securesms.components.emoji.EmojiTextView;

public final class ActivityMentionMessageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final LinearLayout conversationContainer;

  @NonNull
  public final FrameLayout fragmentContents;

  @NonNull
  public final InputAwareLayout layoutContainer;

  @NonNull
  public final ImageView mentionMessagesBackgroundImage;

  @NonNull
  public final EmojiTextView title;

  @NonNull
  public final DarkButtonToolbar toolbar;

  /**
   * Stores the views without checks; bind calls it only once every lookup has returned a view.
   */
  public ActivityMentionMessageBinding(@NonNull FrameLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull LinearLayout conversationContainer,
      @NonNull FrameLayout fragmentContents, @NonNull InputAwareLayout layoutContainer,
      @NonNull ImageView mentionMessagesBackgroundImage, @NonNull EmojiTextView title,
      @NonNull DarkButtonToolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.conversationContainer = conversationContainer;
    this.fragmentContents = fragmentContents;
    this.layoutContainer = layoutContainer;
    this.mentionMessagesBackgroundImage = mentionMessagesBackgroundImage;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMentionMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root comes back detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMentionMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the inflater returns the layout root, not the parent; addView
    // below attaches it only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_mention_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMentionMessageBinding bind(@NonNull View rootView) {
    // The labeled block sends every failed lookup to one shared error path, with id still naming
    // the view that failed.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.conversation_container;
      LinearLayout conversationContainer = ViewBindings.findChildViewById(rootView, id);
      if (conversationContainer == null) {
        break missingId;
      }

      id = R.id.fragment_contents;
      FrameLayout fragmentContents = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContents == null) {
        break missingId;
      }

      id = R.id.layout_container;
      InputAwareLayout layoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (layoutContainer == null) {
        break missingId;
      }

      id = R.id.mention_messages_background_image;
      ImageView mentionMessagesBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (mentionMessagesBackgroundImage == null) {
        break missingId;
      }

      // findChildViewById returns the first descendant with the id, so these short ids must be
      // unique within this layout's tree for the right view to be bound.
      id = R.id.title;
      EmojiTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      DarkButtonToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to FrameLayout to match getRoot's return type; a layout with another root
      // type fails here.
      return new ActivityMentionMessageBinding((FrameLayout) rootView, appBarLayout,
          conversationContainer, fragmentContents, layoutContainer, mentionMessagesBackgroundImage,
          title, toolbar);
    }
    // Converts the failing id to its resource name so the exception message identifies the view
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
