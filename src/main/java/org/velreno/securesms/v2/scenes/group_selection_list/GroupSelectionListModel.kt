/*
 * Wraps a recipient with a mutable selection flag. Two items are the same when their addresses
 * match, and have the same contents when recipient and flag are both equal.
 */
package org.velreno.securesms.v2.scenes.group_selection_list

import org.velreno.securesms.recipients.Recipient

data class GroupSelectionListModel(
    val recipient: Recipient,
    var selected: Boolean = false
) {

    fun areItemsTheSame(newItem: GroupSelectionListModel): Boolean {
        return newItem.recipient.address == this.recipient.address
    }

    fun areContentsTheSame(newItem: GroupSelectionListModel): Boolean {
        return (newItem.recipient == this.recipient
                && newItem.selected == this.selected)

    }
}
