package org.velreno.securesms.v2.scenes.group_selection_list

/**
 * A tap on a group of the group selection list (the screen selects or unselects it).
 */
interface GroupSelectionClickListener {
    fun onGroupSelectionItemClick(item: GroupSelectionListModel)
}
