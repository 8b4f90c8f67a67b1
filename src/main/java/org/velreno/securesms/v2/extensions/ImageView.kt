/*
 * Helpers that fill ImageViews from nullable data: a decrypted link thumbnail through Glide, mute
 * or block badges, unread counters, call-direction icons and emoji drawables. Each checks its
 * input for null itself, and several set nothing when there is nothing to show, so a reused view
 * keeps the image it had.
 */
package org.velreno.securesms.v2.extensions

import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import org.msb.vatan.R
import org.prisanex.call.CallDirection
import org.velreno.securesms.mms.DecryptableStreamUriLoader
import org.velreno.securesms.mms.GlideApp
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.ViewUtil
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

fun setMediaThumbnailInLink(view: ImageView, uri: Uri?) {
    // A present URI is read through DecryptableStreamUriLoader, cached on disk as the transformed
    // resource, rounded with a 30-pixel radius and center-cropped; a null URI shows the gray
    // default link icon.
    if (uri != null) {
        GlideApp.with(view.context)
            .load(DecryptableStreamUriLoader.DecryptableUri(uri))
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .transform(RoundedCorners(30))
            .centerCrop()
            .into(view)
    } else {
        view.setImageResource(R.drawable.ic_default_link_thumbnail_gray_24dp)
    }
}

fun setRecipientMuteBlockIconInConversationList(view: ImageView, recipient: Recipient?) {
    // Muted is tested first, so a recipient both muted and blocked gets the volume-off icon; a
    // null or unflagged recipient sets nothing.
    if (recipient != null && recipient.isMuted) {
        view.setImageResource(R.drawable.ic_volume_off)
    }else if(recipient != null && recipient.isBlocked){
        view.setImageResource(R.drawable.ic_block_grey600_18dp)
    }
}


fun setUnreadIndicatorInConversationList(view: ImageView, model : ConversationListModel?){

    // -99: show the indicator without a count
    if(model?.unreadCount == -99) {
        view.visibility = View.VISIBLE
        setUnreadDrawable(view)
    }else if (model == null || model.unreadCount == 0){
        // A null model or a zero count hides the view.
        view.visibility = View.GONE
    }else{
        // Any other count, negatives besides -99 included, is drawn as its decimal text, so 7
        // becomes "7".
        view.visibility = View.VISIBLE
        setUnreadDrawable(view, model.unreadCount.toString())
    }

}

fun setUnreadDrawable(view: ImageView? = null, text: String? = null) {
    if (view != null) {
        // A null view does nothing; a null text becomes an empty string, which is how the -99 case
        // draws the indicator with no number.
        ViewUtil.setUnreadDrawable(view.context, view, text ?: "")
    }
}

fun setCallTypeImageInCallLogList(view: ImageView, model: CallLogListModel?) {

    if (model != null) {
        // An incoming call with no start time counts as missed, other incoming calls get the
        // received icon, and every non-incoming direction gets the outgoing icon; a null model
        // sets nothing.
        if (model.callDirection == CallDirection.INCOMING && model.callStartedAt == null) {
            view.setImageResource(R.drawable.ic_call_missed_red_24dp)
        } else if (model.callDirection == CallDirection.INCOMING) {
            view.setImageResource(R.drawable.ic_call_received_green_24dp)
        } else {
            view.setImageResource(R.drawable.ic_call_made_green_24dp)
        }
    }
}

fun setCallTypeImageInCallLogDetailList(view: ImageView, model: CallLogListModel?) {

    if (model != null) {
        // Same icon choice as the call log list, applied to the detail list.
        if (model.callDirection == CallDirection.INCOMING && model.callStartedAt == null) {
            view.setImageResource(R.drawable.ic_call_missed_red_24dp)
        } else if (model.callDirection == CallDirection.INCOMING) {
            view.setImageResource(R.drawable.ic_call_received_green_24dp)
        } else {
            view.setImageResource(R.drawable.ic_call_made_green_24dp)
        }
    }
}

fun setReactWithAnyEmojiDisplayItemImage(view: ImageView, drawable: Drawable?){
    // A null drawable keeps the current image.
    if(drawable != null) {
        view.setImageDrawable(drawable)
    }
}
