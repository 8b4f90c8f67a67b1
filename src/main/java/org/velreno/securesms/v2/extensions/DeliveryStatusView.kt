/*
 * The list rows' delivery tick for the conversation's last message: only an outgoing message has
 * one; pending, then read, delivered or sent by its receipts.
 */
package org.velreno.securesms.v2.extensions

import org.velreno.securesms.components.DeliveryStatusView
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

fun setDeliveryStatusInConversationList(view: DeliveryStatusView, model: ConversationListModel?) {
    when {
        model == null || !model.isOutgoing || model.isFailed -> view.setNone()
        model.isPending -> view.setPending()
        model.isRemoteRead -> view.setRead()
        model.isDelivered -> view.setDelivered()
        else -> view.setSent()
    }
}
