/*
 * Removes the selected conversations while a progress dialog is shown. With baseAction true it
 * leaves their groups: V2 groups in one batched call on the IO dispatcher, and every other item
 * through the view model. Otherwise it clears the chats' history. The finally block dismisses the
 * dialog even if a step throws.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.velreno.securesms.components.AppProgressDialog
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

suspend fun deleteSelectedItemsFromDb(
    progressDialog: AppProgressDialog,
    baseAction: Boolean,
    chatItems: List<ConversationListModel>,
    model: ConversationListViewModel,
    hasFavoriteMessage: Boolean,
    deleteFavoriteMessage: Boolean,
    deletePersonalThreadToo: Boolean
) {

    progressDialog.show()
    try {
    if (baseAction) {
        // Every item needs a non-null recipient, or the !! throws before any group is left.
        val groupsV2 = chatItems.filter { it.recipient!!.isGroupV2 }
        val toLeave = arrayListOf<String>()
        groupsV2.forEach {
            toLeave.add(it.recipient!!.address.toGroupString())
        }
        if (toLeave.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                // All V2 groups are left in one call, with the first group string as the primary
                // target; the restricted flag comes from the first V2 group only.
                GroupManagerV2.processOutgoingUpdateMessageBase(
                    model.application,
                    toLeave[0],
                    toLeave,
                    GroupActionTypes.LEAVE_GROUP,
                    groupsV2[0].recipient?.isRestricted ?: false,
                )
            }
        }
        // This takes every item that is not a V2 group, including chats that are not groups.
        val toLeaveV1 = chatItems.filter { !it.recipient!!.isGroupV2 }.toList()
        model.leaveGroup(toLeaveV1)
        progressDialog.dismiss()

    } else {
        // With no favorite message the first flag is forced to true, so deleteFavoriteMessage only
        // matters when hasFavoriteMessage is set.
        if (hasFavoriteMessage)
            model.clearChat(chatItems, deleteFavoriteMessage, deletePersonalThreadToo)
        else
            model.clearChat(chatItems, true, deletePersonalThreadToo)
        progressDialog.dismiss()
    }
    } finally {
        progressDialog.dismiss()
    }
}
