/*
 * Fetches PTT channels this device doesn't keep from the server (the given ids, or all of the
 * account's, as after a backup is restored) and keeps each with the channel key the creator
 * sealed for this account's identity.
 */
package org.velreno.securesms.ptt.util

import android.content.Context
import org.velreno.securesms.crypto.Curve25519AsymmetricCipher
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.ptt.model.PTTOperationDTO
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.util.TextSecurePreferences

class PTTFetchChannelsManager {

    /**
     * Lets Java callers pass only the context and ids, with fetchAll false.
     */
    @JvmOverloads
    fun fetchPTTChannelsAndCreate(context: Context, channelIds: List<String>, fetchAll: Boolean = false) {
        // An empty id list with fetchAll false sends no request. With fetchAll true, the request
        // carries an empty id list.
        if (!fetchAll && channelIds.isEmpty()) return
        val request = PTTOutgoingMessageProcessor().getCipherChannelListMessage(if (fetchAll) emptyList() else channelIds)
        // The channels are returned directly, so the network call runs on the caller's thread.
        val channels = ApplicationDependencies.getSignalServiceAccountManager().getPTTChannels(request, PTTOperationDTO::class.java)
        val localNumber = TextSecurePreferences.getLocalNumber(context)
        val identity = IdentityKeyUtil.getIdentityKeyPair(context)
        val table = DatabaseFactory.getPttChannelTable(context)
        for (channel in channels) {
            val id = channel.id ?: continue
            // Each participant entry carries its own sealed copy of the channel key. This
            // account's copy is found under the local number.
            val sealedKey = channel.allParticipants?.get(localNumber)?.memberKey
            // The key is opened with this device's identity private key.
            val key = sealedKey?.let { Curve25519AsymmetricCipher().decryptStringForEphemeral(it, null, identity.privateKey) }
            if (key == null) {
                Log.w(TAG, "No key of ours for channel $id")
                continue
            }
            // Channels that are already stored are skipped, so their stored title and key stay as
            // they were.
            if (table.isUnknownChannel(id)) {
                // Participants are split by their admin flag into comma-joined lists. For example,
                // {A admin, B member} stores members "B" and admins "A". A missing title is stored
                // as empty.
                table.createPTTChannel(id, channel.title ?: "", key,
                    channel.allParticipants?.filter { !it.value.admin }?.keys?.joinToString(", "),
                    channel.allParticipants?.filter { it.value.admin }?.keys?.joinToString(", "))
            }
        }
        // Observers are told once after the loop, even when nothing was created.
        ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
    }

    companion object {
        private const val TAG = "PTTFetchChannelsManager"
    }
}
