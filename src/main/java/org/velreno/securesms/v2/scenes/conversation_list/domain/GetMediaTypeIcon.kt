/*
 * Maps a conversation list entry, or a bare content type, to a drawable resource id for a small
 * preview icon. Both methods test the content type through MediaUtil and return the first match.
 */
package org.velreno.securesms.v2.scenes.conversation_list.domain

import org.msb.vatan.R
import org.velreno.securesms.util.MediaUtil
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

object GetMediaTypeIcon {
    @JvmStatic
    fun execute(conversationListModel: ConversationListModel): Int {
        // Branch order decides ties: media content types are checked before any call flag, and
        // missed calls outrank incoming ones, which outrank outgoing ones.
        return when {
            MediaUtil.isVideoType(conversationListModel.contentType) -> R.drawable.ic_video_grey_16
            MediaUtil.isImageType(conversationListModel.contentType) -> R.drawable.ic_image_grey_16
            MediaUtil.isFileType(conversationListModel.contentType) -> R.drawable.ic_document_grey_16
            MediaUtil.isAudioType(conversationListModel.contentType) -> R.drawable.ic_mic_24
            conversationListModel.isMissedAudioCall -> R.drawable.ic_update_audio_call_missed_16
            conversationListModel.isMissedVideoCall -> R.drawable.ic_update_video_call_missed_16
            conversationListModel.isIncomingAudioCall -> R.drawable.ic_update_audio_call_incoming_16
            conversationListModel.isIncomingVideoCall -> R.drawable.ic_update_video_call_incoming_16
            conversationListModel.isOutgoingAudioCall -> R.drawable.ic_update_audio_call_outgoing_16
            conversationListModel.isOutgoingVideoCall -> R.drawable.ic_update_video_call_outgoing_16
            else -> R.drawable.ic_media_grey_16
        }
    }

    @JvmStatic
    fun forContentType(contentType: String?): Int {
        // A null type returns 0 rather than a drawable id.
        if (contentType == null) return 0
        if (MediaUtil.isVideoType(contentType)) {
            return R.drawable.ic_video_grey_16
        }
        if (MediaUtil.isImageType(contentType)) {
            return R.drawable.ic_image_grey_16
        }
        if (MediaUtil.isAudioType(contentType)) {
            return R.drawable.ic_mic_24
        }
        // Any other non-null type gets the document icon, while execute falls back to the generic
        // media icon.
        return R.drawable.ic_document_grey_16
    }
}
