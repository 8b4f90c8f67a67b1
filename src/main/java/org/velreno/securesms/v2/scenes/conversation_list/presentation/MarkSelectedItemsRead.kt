package org.velreno.securesms.v2.scenes.conversation_list.presentation

import org.velreno.securesms.broadcast.notification.MarkReadReceiver
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.v2.scenes.conversation_list.data.ConversationListModel

/**
 * Only threads counted as unread are touched, so already-read selections trigger no database
 * write, notification refresh or receipt.
 */
fun markSelectedItemsRead(viewModel: ConversationListViewModel, selectedThreads: MutableList<ConversationListModel>) {
    // An unread count of -99 also counts as unread
    val unreadThreads = selectedThreads.filter { (it.unreadCount > 0) || (it.unreadCount == -99) }
    val threadDatabase = DatabaseFactory.getThreadDatabase(viewModel.application)
    unreadThreads.forEach {
        // The reports returned here are passed to MarkReadReceiver below, and only for non-channel
        // threads.
        val markedReadReports = threadDatabase.setRead(null, it.threadID, false, true)
        MessageNotifier.updateNotification(viewModel.application)
        /*
            We don't want to send a read receipt for a channel message.
         */
        if (it.recipient?.isChannel == false)
            MarkReadReceiver.process(viewModel.application, markedReadReports)
    }
}
