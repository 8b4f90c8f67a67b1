/*
 * Applies broadcast-list sync envelopes to the local broadcast database. handleSyncBroadcastList
 * parses the envelope content with getBroadcastMessage on the calling thread, then starts an IO
 * coroutine. An update action resolves member addresses, starts a profile fetch and creates or
 * updates the matching broadcast record. A delete action removes the record by id. A parse failure
 * yields null, and the coroutine then does nothing.
 */
package org.velreno.securesms.broadcastMessaging

import android.content.Context

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.model.BroadcastDatabase
import org.velreno.securesms.jobs.RetrieveProfileJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.JsonUtils
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.internal.push.BroadcastListInfoActionType
import org.whispersystems.signalservice.internal.push.http.BroadcastListDto

object BroadcastMessageManager {
    private const val TAG = "BroadcastMessageManager"

    /**
     * The lock covers only parsing and launching the coroutine, so the database work runs after
     * the lock is released.
     */
    @JvmStatic
    @Synchronized
    fun handleSyncBroadcastList(envelope: SignalServiceEnvelope, context: Context) {
        val broadcastMessage = getBroadcastMessage(envelope)
        // A new scope is built on each call and is not tied to any lifecycle.
        CoroutineScope(
            Dispatchers.IO
        ).launch {
            broadcastMessage?.let {
                val broadcastDatabase: BroadcastDatabase = DatabaseFactory.getBroadcastDatabase(context)
                Log.i(
                    TAG,
                    "BroadcastSyncMessage: title = ${it.title} broadcastId = ${it.uuid} type= ${it.type} members = ${it.recipients}"
                )

                // The integer type is matched against enum ordinal positions, and any other value
                // falls through with no change.
                when (it.type) {
                    BroadcastListInfoActionType.UPDATE.ordinal -> {
                        val addresses: List<Address> =
                            it.recipients.map { element -> Address.fromSerialized(element) }
                        val members: List<Recipient> =
                            addresses.map { address ->
                                Recipient.from(
                                    context,
                                    address,
                                    false
                                )
                            }

                        // The first recipient is fetched directly, the rest are passed along as members
                        val list = members.toMutableList()
                        // With members [A, B, C], A is fetched as the recipient and [B, C] is
                        // passed as the list. An empty member list skips the fetch, but the record
                        // is still written.
                        if (list.isNotEmpty()) {
                            val recipient = list.removeAt(0)
                            RetrieveProfileJob(
                                recipient,
                                true
                            ).handleProfileFetch(
                                recipient,
                                context,
                                true,
                                list,
                                true
                            )
                        }
                        val broadcast: BroadcastDatabase.BroadcastRecord?
                        val broadcastList: List<BroadcastDatabase.BroadcastRecord>? =
                            broadcastDatabase.getBroadcasts()
                        // Records are matched by broadcastId against the DTO's uuid. If
                        // getBroadcasts returns null, the match is also null and a new record is
                        // created.
                        broadcast = broadcastList?.find { record ->
                            record.broadcastId == it.uuid
                        }
                        if (broadcast != null) {
                            // update takes the uuid before the title, while create takes the title
                            // first.
                            broadcastDatabase.update(
                                null,
                                it.uuid,
                                it.title,
                                addresses
                            )
                        } else {
                            broadcastDatabase.create(
                                null,
                                it.title,
                                it.uuid,
                                addresses
                            )
                        }
                    }

                    BroadcastListInfoActionType.DELETE.ordinal -> {
                        // Deletion uses only the uuid, and the title and recipients are ignored.
                        broadcastDatabase.removeBroadcast(it.uuid)
                    }
                }
            }
        }
    }

    /**
     * Only IOException is caught; it is logged and reported before null is returned. Any other
     * exception reaches the caller of handleSyncBroadcastList.
     */
    fun getBroadcastMessage(envelope: SignalServiceEnvelope): BroadcastListDto? {
        try {
            return JsonUtils.fromJson(
                    envelope.content,
                    BroadcastListDto::class.java
                )
        } catch (exception: IOException) {
            Log.e(TAG, exception)
            ExceptionHandlerUtil.captureException(exception)
        }
        return null
    }
}
