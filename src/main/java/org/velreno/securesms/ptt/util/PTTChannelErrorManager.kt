/*
 * Checks an incoming PTT channel update before it is applied: one without a channel id, or about
 * a channel this device doesn't keep (other than the one that adds it), is dropped.
 */
package org.velreno.securesms.ptt.util

import android.content.Context
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.logging.Log
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.model.PTTOperationDTO

class PTTChannelErrorManager {

    /** True when the update was handled here and must not be applied. */
    fun handleErrorIncomingPTTUpdateMessage(context: Context, updateMessage: PTTOperationDTO): Boolean {
        val id = updateMessage.id
        if (id.isNullOrEmpty()) {
            Log.w(TAG, "PTT update without a channel id dropped.")
            return true
        }
        val addsThisChannel = updateMessage.actionType == PTTActionType.CREATE.value || updateMessage.actionType == PTTActionType.ADDED_MEMBERS.value
        if (!addsThisChannel && DatabaseFactory.getPttChannelTable(context).isUnknownChannel(id)) {
            Log.w(TAG, "PTT update for unknown channel $id dropped.")
            return true
        }
        return false
    }

    companion object {
        private const val TAG = "PTTChannelErrorManager"
    }
}
