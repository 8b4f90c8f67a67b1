package org.velreno.securesms.v2.scenes.call_log.presentation.adapter

import android.view.View
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel
import org.velreno.securesms.v2.scenes.call_log.data.JoinCallModel

/**
 * What the call log's rows report to their screen: taps, long presses, the call and info buttons
 * of a row, and joining a running call.
 */
interface CallLogListItemClickListener {
    fun isInSelectionMode(): Boolean
    fun callLogListItemShortClick(callLogListItem: CallLogListModel)
    fun callLogListItemLongClick(callLogListItem: CallLogListModel)
    fun callLogListItemInfoClick(callLogListItem: CallLogListModel)
    fun callLogListItemButtonOnClick(
        view: View,
        recipient: Recipient,
        isVideoCall: Boolean,
        recipients: List<Recipient>?,
        title: String?,
        isDeleted: Boolean
    )
    fun onJoinCallClicked(joinCallModel: JoinCallModel)
}
