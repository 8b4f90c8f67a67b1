package org.prisanex.call.database

import android.graphics.Bitmap

/**
 * The app's groups for the call module.
 */
interface GroupDatabaseProvider {

    /** The title and avatar of the group [groupId]; null for a group the app does not hold. */
    fun getGroupTitleAndImage(groupId: String): Pair<String?, Bitmap?>?
}
