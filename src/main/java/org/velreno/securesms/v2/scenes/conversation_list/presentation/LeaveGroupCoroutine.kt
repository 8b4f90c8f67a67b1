/*
 * Leaves the group behind each selected conversation and removes it from the device. Each thread
 * goes through these steps in order: reload the stored members and admins, hand the admin role to
 * another participant if the local user is the last admin, send the leave request, mark the group
 * inactive, send a QUIT message, then clear local membership, drafts and the thread. A failure in
 * one thread is logged and the loop moves on to the next thread.
 */
package org.velreno.securesms.v2.scenes.conversation_list.presentation

import com.google.protobuf.ByteString
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.groups.GroupManager
import org.velreno.securesms.logging.Log
import org.velreno.securesms.mms.OutgoingGroupMediaMessage
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.sms.MessageSender
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel
import org.whispersystems.signalservice.internal.push.SignalServiceProtos

suspend fun leaveGroupCoroutine(
    selectedThreads: List<ConversationListModel>,
    viewModel: ConversationListViewModel
) {
    for (thread in selectedThreads) {
        // Threads without a recipient are skipped without any logging.
        val recipient = thread.recipient ?: continue
        try {
            val groupId = recipient.address.toGroupString()
            val groupRecord = DatabaseFactory.getGroupDatabase(viewModel.application)
                .getGroup(groupId)

            // A missing group record is only logged, and this thread is left untouched.
            if (groupRecord == null) {
                Log.e("ConversationListViewModel", "ConversationListViewModel_Error_Leaving_Group")
                continue
            }
            // Copies the stored member and admin lists into the cached group recipient for this
            // address before the admin checks below read membership.
            Recipient.applyCached(Address.fromSerialized(groupId)) { groupRecipient ->
                groupRecipient.participants =
                    groupRecord.get().members.map { Recipient.from(viewModel.application, it, true) }
                groupRecipient.admins =
                    groupRecord.get().admins.map { Recipient.from(viewModel.application, it, true) }
            }
            // An empty string means no successor admin is passed to leaveGroup.
            var newAdmin = ""
            if (viewModel.isLastGroupAdmin(recipient)) {
                val newAdmins = recipient.getParticipantsWithoutYou(viewModel.application)
                if (newAdmins.isNotEmpty()) {
                    // The first other participant becomes the sole admin, e.g. participants [A, B]
                    // besides you give admin A and members {A, B}, so the update already omits the
                    // local user.
                    newAdmin = newAdmins[0].address.serialize()
                    val groupImage = BitmapUtil.fromByteArray(groupRecord.get().avatar)
                    val groupTitle = groupRecord.get().title
                    val admins: MutableSet<Recipient> = HashSet()
                    admins.add(newAdmins[0])
                    val members: MutableSet<Recipient> = HashSet(
                        newAdmins
                    )
                    try {
                        // The handover runs before leaveGroup, so the update is made while the
                        // local user can still make it. A failure here goes to the outer catch and
                        // skips every later step for this thread.
                        GroupManager.updateGroup(
                            viewModel.application,
                            groupId,
                            members,
                            groupImage,
                            groupTitle,
                            admins,
                            true
                        )
                    } catch (e: Throwable) {
                        throw e
                    }
                }
            }
            try {
                // If the leave request fails, the group stays active and the conversation is kept.
                GroupManagerFactory.createManager(viewModel.application).leaveGroup(groupId, newAdmin)
            } catch (e: Throwable) {
                throw e
            }

            DatabaseFactory.getGroupDatabase(viewModel.application)
                .setActive(groupId, false)

            try {
                // Builds a QUIT context from the decoded group id. Failures while building or
                // sending it are swallowed, so local cleanup still runs.
                val leaveMessage = SignalServiceProtos.GroupContext.newBuilder()
                    .setId(
                        ByteString.copyFrom(
                            GroupUtil.getDecodedId(
                                groupId
                            )
                        )
                    )
                    .setType(SignalServiceProtos.GroupContext.Type.QUIT)
                    .build()

                val outgoingLeaveMessage = OutgoingGroupMediaMessage(
                    recipient, leaveMessage,
                    null,
                    System.currentTimeMillis(),
                    0,
                    null,
                    null
                )
                MessageSender.send(
                    viewModel.application,
                    outgoingLeaveMessage,
                    thread.threadID,
                    null
                )
            } catch (e: Throwable) {}

            // Removes the local number from the stored member list of this group.
            DatabaseFactory.getGroupDatabase(viewModel.application)
                .remove(
                    groupId,
                    Address.fromSerialized(
                        TextSecurePreferences.getLocalNumber(
                            viewModel.application
                        )
                    )
                )

            DatabaseFactory.getDraftDatabase(viewModel.application)
                .clearDrafts(null, thread.threadID)

            // When the cached recipient has no participants left, the whole group record is
            // deleted as well.
            if (recipient.participants.size < 1) {
                DatabaseFactory.getGroupDatabase(viewModel.application).removeGroup(groupId)
            }
            DatabaseFactory.getThreadDatabase(viewModel.application)
                .deleteConversation(thread.threadID)
        } catch (exception: Exception) {
            // Exceptions are logged and the loop continues; Throwables that are not Exceptions
            // escape the function.
            Log.e("ConversationListViewModel", exception.localizedMessage)
        }
    }
}
