/*
 * Backs a RecyclerView grid of media items that shows the newest entry first, by reversing adapter
 * positions onto four parallel lists of slides, message records, favorite flags and pinned flags.
 * Each view holder binds one record's thumbnail, date, reactions, favorite and pinned badges, and
 * video overlay, and forwards clicks to a listener. Multi-selection is kept in a shared set of
 * records plus a list of tinted image views so the tint can be cleared later. A timed pulse
 * highlight marks one adapter position for 1.5 seconds.
 */
package org.velreno.securesms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import j$.util.DesugarCollections;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.msb.vatan.R;
import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.database.model.MessageRecord;
import org.velreno.securesms.database.model.MmsMessageRecord;
import org.velreno.securesms.mms.DecryptableStreamUriLoader;
import org.velreno.securesms.mms.GlideRequest;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.mms.PartAuthority;
import org.velreno.securesms.mms.Slide;
import org.velreno.securesms.util.DateUtils;
import org.velreno.securesms.util.MediaUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.v2.reactions.ReactionsConversationView;

public class GroupedMediaPreviewAdapter
    extends RecyclerView.Adapter<GroupedMediaPreviewAdapter.GroupedMediaPreviewViewHolder> {

  public final GroupedMediaPreviewClickListener listener;
  public final GlideRequests glideRequests;
  public final Context context;
  /**
   * Selected records are held in a synchronized set; bind reads it on every rebind so that
   * recycled views show the right tint.
   */
  public final Set<MessageRecord> batchSelected = DesugarCollections.synchronizedSet(new HashSet<>());
  /**
   * The slides, messageRecords, isFavoriteList and isPinnedList lists are read by the same index,
   * so all four must have the same length and order.
   */
  public List<Slide> slides;
  public List<MessageRecord> messageRecords;
  public List<Boolean> isFavoriteList;
  public List<Boolean> isPinnedList;
  /**
   * Holds the image views that are currently tinted, so clearSelection can remove the tint without
   * looking up view holders.
   */
  public List<ImageView> selectedImages;
    /**
     * Holds an adapter position rather than a list index, and -1 means that no item is
     * highlighted.
     */
    public int highlightedPosition = -1;

    public GroupedMediaPreviewAdapter(GroupedMediaPreviewClickListener listener,
                                    GlideRequests glideRequests,
                                    Context context,
                                    List<Slide> slides,
                                    List<MessageRecord> messageRecords,
                                    List<Boolean> isFavoriteList,
                                    List<Boolean> isPinnedList) {
        this.listener = listener;
        this.glideRequests = glideRequests;
        this.context = context;
        this.slides = slides;
        this.messageRecords = messageRecords;
        this.isFavoriteList = isFavoriteList;
        this.isPinnedList = isPinnedList;
        this.selectedImages = new ArrayList<>();
    }

  @Override
  public GroupedMediaPreviewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.grouped_media_preview_item_view, parent, false);

    return new GroupedMediaPreviewViewHolder(view, listener);
  }

  @SuppressLint("RecyclerView")
  @Override
  public void onBindViewHolder(@NonNull GroupedMediaPreviewViewHolder holder, int position) {
    // Adapter positions run in reverse, so with 5 items, position 0 reads list index 4.
    final int pos = getPositionForPreview(position);
    final MessageRecord messageRecord = messageRecords.get(pos);
    final Slide slide = slides.get(pos);
    // Outgoing messages show their sent time and incoming ones show their received time.
    final Long date =
        messageRecord.isOutgoing() ? messageRecord.getDateSent() : messageRecord.getDateReceived();
    final boolean isFavorite = isFavoriteList.get(pos);
    final boolean isPinned = isPinnedList.get(pos);

    holder.bind(context, glideRequests, batchSelected, messageRecord, slide, date, isFavorite, isPinned);
  }

  @Override
  public int getItemCount() {
    return slides.size();
  }

  /**
   * Each call flips membership in both collections. If the record was absent, remove returns false
   * and it is added, and the tint then follows the set's new state.
   */
  public void toggleSelection(ImageView imageView, MessageRecord messageRecord) {
    if (!batchSelected.remove(messageRecord)) {
      batchSelected.add(messageRecord);
    }

    if (!selectedImages.remove(imageView)) {
        selectedImages.add(imageView);
    }

    if (batchSelected.contains(messageRecord)) {
      imageView.setColorFilter(context.getResources().getColor(R.color.signal_primary), PorterDuff.Mode.SRC_ATOP);
    } else {
      imageView.clearColorFilter();
    }
  }

  /**
   * Clears the tint from the tracked views first, and then empties both collections, so that no
   * view keeps a stale highlight.
   */
  public void clearSelection() {
    for (ImageView i : selectedImages) {
        i.clearColorFilter();
    }
    selectedImages.clear();
    batchSelected.clear();
  }

  public Set<MessageRecord> getSelectedItems() {
    // Returns a copy of the selection, so callers don't see later changes or hit concurrent edits.
    return DesugarCollections.unmodifiableSet(new HashSet<>(batchSelected));
  }

    @SuppressLint("NotifyDataSetChanged")
    public void setModifiedList(
        List<Slide> slideList,
        List<MessageRecord> messageRecordList,
        List<Boolean> favoriteList,
        List<Boolean> pinnedList) {
        this.slides = slideList;
        this.messageRecords = messageRecordList;
        this.isFavoriteList = favoriteList;
        this.isPinnedList = pinnedList;
        notifyDataSetChanged();
    }

    public interface GroupedMediaPreviewClickListener {
        void onItemClick(ImageView imageView, MessageRecord messageRecord);
        void onItemLongClick(ImageView imageView, MessageRecord messageRecord);
    }

    public static class GroupedMediaPreviewViewHolder extends RecyclerView.ViewHolder {

        public final ImageView mediaPreview;
        public final TextView dateTextView;
        public final ReactionsConversationView reactionsView;
        public final ImageView favoriteIcon;
        public final ImageView pinnedIcon;
        /**
         * Set in bind and read by the click lambdas, so a recycled holder always reports the
         * record that is bound to it now.
         */
        public MessageRecord messageRecord;
        public final ImageView playOverlay;


        public GroupedMediaPreviewViewHolder(@NonNull View itemView, GroupedMediaPreviewClickListener listener) {
            super(itemView);
            mediaPreview = itemView.findViewById(R.id.grouped_media_preview_item);
            favoriteIcon = itemView.findViewById(R.id.grouped_media_favorite);
            pinnedIcon = itemView.findViewById(R.id.grouped_media_pinned);
            dateTextView = itemView.findViewById(R.id.grouped_media_preview_date);
            reactionsView = itemView.findViewById(R.id.reactions_view);
            playOverlay = itemView.findViewById(R.id.grouped_media_preview_play_overlay);

            itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(mediaPreview, messageRecord);
                }
            });

            itemView.setOnLongClickListener(v -> {
                if (listener != null) {
                    listener.onItemLongClick(mediaPreview, messageRecord);
                }
                // Returning true consumes the long press, so a normal click doesn't fire after it.
                return true;
            });
            itemView.setHapticFeedbackEnabled(false);
        }

        public void bind(Context         context,
                         GlideRequests   glideRequests,
                         Set<MessageRecord> selectedItems,
                         MessageRecord      messageRecord,
                         Slide              slide,
                         Long               datetime,
                         boolean            isFavorite,
                         boolean            isPinned) {

            this.messageRecord = messageRecord;
            // Set favorite icon
            if (isFavorite) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.GONE);
            }

            // The pinned badge needs both the record's flag and the pinned-message preference to
            // be on.
            if (isPinned && TextSecurePreferences.isPinnedMessageEnabled(context)) {
                pinnedIcon.setVisibility(View.VISIBLE);
            } else {
                pinnedIcon.setVisibility(View.GONE);
            }

            // Selected item
            if (selectedItems.contains(messageRecord)) {
                mediaPreview.setColorFilter(context.getResources().getColor(R.color.signal_primary), PorterDuff.Mode.SRC_ATOP);
            } else {
                mediaPreview.clearColorFilter();
            }

            // Emoji Reactions
            if (!messageRecord.getReactions().isEmpty()) {
                reactionsView.setReactions(messageRecord.getReactions(),
                                           messageRecord.getId(),
                                           messageRecord.isOutgoing());
            } else {
                // Clearing here removes reactions left over from the record this view showed
                // before.
                reactionsView.clear();
            }

            // Play button
            if (isVideo()) {
                playOverlay.setVisibility(View.VISIBLE);
            } else {
                playOverlay.setVisibility(View.GONE);
            }

            // A remote thumbnail URI loads directly, while local part URIs are wrapped in
            // DecryptableUri so they go through the decrypting loader. With no thumbnail, the
            // preview URI is always wrapped, and with neither URI the image request is cleared.
            if (slide.getThumbnailUri() != null) {
                if (!PartAuthority.isLocalUri(slide.getThumbnailUri())) {
                    buildGlideRequest(glideRequests.load(slide.getThumbnailUri()), slide)
                            .into(mediaPreview);
                } else {
                    buildGlideRequest(glideRequests.load(new DecryptableStreamUriLoader.DecryptableUri(slide.getThumbnailUri())), slide)
                            .into(mediaPreview);
                }
            } else if (slide.getPreviewUri() != null) {
                buildGlideRequest(glideRequests.load(new DecryptableStreamUriLoader.DecryptableUri(slide.getPreviewUri())), slide)
                        .into(mediaPreview);
            } else {
                glideRequests.clear(mediaPreview);
            }

            // Date/Time
            String dateStr = DateUtils.getExtendedRelativeTimeSpanString(context, context.getResources().getConfiguration().locale, datetime);
            dateTextView.setText(dateStr);

            // Pulse highlight
            if (((GroupedMediaPreviewAdapter) getBindingAdapter()).isHighlighted(getBindingAdapterPosition())) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.touch_highlight));
                // Dims the item to 70% opacity over 100 ms and then restores full opacity over 300
                // ms.
                itemView.animate()
                        .alpha(0.7f)
                        .setDuration(100)
                        .withEndAction(() -> {
                            itemView.animate()
                                    .alpha(1f)
                                    .setDuration(300)
                                    .start();
                        })
                        .start();
            } else {
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Requires the bound record to be an MmsMessageRecord with at least one attachment, and
         * only the first attachment decides the result.
         */
        public final boolean isVideo() {
            final Attachment attachment = ((MmsMessageRecord) messageRecord).getSlideDeck().asAttachments().get(0);
            return MediaUtil.isVideo(attachment);
        }

        public final GlideRequest buildGlideRequest(GlideRequest request, Slide slide) {
            // Skips the disk cache and transformations and limits decoding to 768 by 1024.
            GlideRequest glideRequest = request.diskCacheStrategy(DiskCacheStrategy.NONE)
                    .dontTransform()
                    .override(768, 1024);

            // Slides that are still in progress get no error drawable, so the missing-thumbnail
            // image appears only for finished slides that fail to load.
            if (slide.isInProgress()) return glideRequest;
            else return glideRequest.apply(RequestOptions.errorOf(R.drawable.ic_missing_thumbnail_picture));
        }
    }
  /**
   * The reversal is its own inverse, so it maps adapter positions to list indices and back. With a
   * size of 5, index 1 maps to position 3, and position 3 maps back to index 1.
   */
  public final int getPositionForPreview(int position) {
      return messageRecords.size() - position - 1;
    }

    public void pulseHighlightItem(int position) {
        // Positions outside the range 0 to getItemCount()-1 are ignored.
        if (position >= 0 && position < getItemCount()) {
            // Store previous position to clear it
            final int oldPosition = highlightedPosition;
            highlightedPosition = position;

            // Trigger updates
            notifyItemChanged(oldPosition);
            notifyItemChanged(highlightedPosition);

            // Set a delay to clear and update affected items
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                int previousPosition = highlightedPosition;
                highlightedPosition = -1;
                notifyItemChanged(previousPosition);
            }, 1500);
        }
    }

    public boolean isHighlighted(int position) {
        return position == highlightedPosition;
    }

    /**
     * Here position is a list index, which is converted to an adapter position only for the change
     * notification.
     */
    public void updateFavoriteMessage(int position, boolean isFavorite) {
        isFavoriteList.set(position, isFavorite);
        notifyItemChanged(getPositionForPreview(position));
    }

    public void updatePinnedMessage(int position, boolean isPinned) {
        isPinnedList.set(position, isPinned);
        notifyItemChanged(getPositionForPreview(position));
    }

    /**
     * Replaces the stored record so that the rebind picks up its new reactions. The index is a
     * list index, as in the favorite and pinned updates.
     */
    public void updateReactionEmoji(int position, MessageRecord messageRecord) {
        messageRecords.set(position, messageRecord);
        notifyItemChanged(getPositionForPreview(position));
    }
}
