/*
 * Builds and saves broadcast recipient lists for a screen through LiveData. A caller loads
 * serialized addresses into a list that starts with a header row for the own recipient, followed
 * by one row per address, and may remove rows from it. Saving or updating reads that current list,
 * keeps only the address rows and writes them to the broadcast database on the IO dispatcher. It
 * then enqueues a send job and posts a result object that says which path ran. The title is shown
 * either from the caller or from the stored broadcast.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.PushBroadcastMessageSendJob
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.v2.base.BaseViewModel

class NewBroadcastViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Result posted after a save or update; isBroadcastUpdate is false after create and true after
     * update, and threadId is looked up on the same IO pass.
     */
    data class NewBroadcastIntentDto(
        val isBroadcastUpdate: Boolean,
        val broadcastId: String,
        val threadId: Long
    )

    /**
     * Holds the header row plus address rows; the save and update methods read this list, so
     * deletions change what gets stored.
     */
    private val _newBroadcastDetailListItems = MutableLiveData<List<BroadcastDetailModel>>()
    val newBroadcastDetailListItems: LiveData<List<BroadcastDetailModel>> get() = _newBroadcastDetailListItems

    private val _isBroadcastUpdate = MutableLiveData<NewBroadcastIntentDto>()
    val isBroadcastUpdate: LiveData<NewBroadcastIntentDto> get() = _isBroadcastUpdate

    private val _broadcastTitle = MutableLiveData<String>()
    val broadcastTitle: LiveData<String> get() = _broadcastTitle

    /**
     * A null argument leaves the list untouched; for two serialized addresses, for example, the
     * posted list has three rows: the self header, then two ITEM rows in input order.
     */
    fun loadBroadcastContactList(serializedAddresses: String?) {
        launch {
            serializedAddresses?.let {
                val newBroadcastDetailModelList = mutableListOf<BroadcastDetailModel>()
                newBroadcastDetailModelList.add(
                    BroadcastDetailModel(
                        "",
                        Recipient.self(),
                        "",
                        BroadcastAdapterType.HEADER
                    )
                )

                // Addresses are split on commas.
                val addressList = Address.fromSerializedList(it, ',')

                newBroadcastDetailModelList.addAll(addressList.map { address ->
                    BroadcastDetailModel(
                        "",
                        Recipient.from(getApplication(), address, false),
                        "",
                        BroadcastAdapterType.ITEM
                    )
                })

                _newBroadcastDetailListItems.value = newBroadcastDetailModelList
            }
        }
    }

    /**
     * A non-null title from the caller wins; only a null one triggers the database lookup.
     */
    fun setBroadcastTitle(broadcastId: String, broadcastTitle: String?) {
        launch {
            _broadcastTitle.value = broadcastTitle ?: getBroadcastTitle(broadcastId)
        }
    }

    /**
     * Falls back to an empty string when no broadcast with this id is found or its title is null.
     */
    suspend fun getBroadcastTitle(broadcastId: String): String {
        return withContext(Dispatchers.IO) {
            DatabaseFactory.getBroadcastDatabase(getApplication()).getBroadcast(broadcastId)?.title
                ?: ""
        }
    }

    fun saveBroadcastList(broadcastTitle: String, broadcastId: String) {
        launch {
            // Does nothing if no list has been loaded yet.
            newBroadcastDetailListItems.value?.let {
                val serializedAddresses = it
                    .filter { detailModel -> detailModel.type == BroadcastAdapterType.ITEM }
                    .map {
                        it.recipient.address.serialize()
                    }
                saveBroadcastListInIO(serializedAddresses, broadcastTitle, broadcastId)
            }
        }
    }

    fun deleteBroadcastItem(broadcastDetailModel: BroadcastDetailModel) {
        // Removes every row equal to the given one; a list that was never loaded stays null.
        _newBroadcastDetailListItems.value = _newBroadcastDetailListItems.value?.filter { it != broadcastDetailModel }
    }

    suspend fun saveBroadcastListInIO(
        serializedAddresses: List<String>,
        broadcastTitle: String,
        broadcastId: String
    ) {
        withContext(Dispatchers.IO) {
            val broadcastDb = DatabaseFactory.getBroadcastDatabase(getApplication())
            val jobManager = ApplicationDependencies.getJobManager()
            // The thread id is resolved from a fixed serialized address, not from broadcastId.
            val threadId = DatabaseFactory.getThreadDatabase(getApplication()).getThreadIdFor(
                Recipient.from(
                    getApplication(),
                    Address.fromSerialized("broadcast_id_prefix__"),
                    false
                )
            )

            val addresses = serializedAddresses.map { address -> Address.fromSerialized(address) }

            // create takes the title before the id, while update takes the id before the title;
            // swapping them would store the values in the wrong columns.
            broadcastDb.create(
                null,
                broadcastTitle,
                broadcastId,
                addresses.toMutableList()
            )

            // The record is written before the send job is enqueued, and the result is posted only
            // after both succeed.
            PushBroadcastMessageSendJob.enqueue(
                jobManager,
                broadcastId,
                true
            )

            // postValue is used because this runs on an IO thread, where LiveData setValue is not
            // allowed.
            _isBroadcastUpdate.postValue(
                NewBroadcastIntentDto(
                    isBroadcastUpdate = false,
                    broadcastId = broadcastId,
                    threadId = threadId
                )
            )
        }
    }

    /**
     * Mirrors saveBroadcastList but writes through update and reports isBroadcastUpdate as true.
     */
    fun updateBroadcastList(broadcastId: String, broadcastTitle: String) {
        launch {
            newBroadcastDetailListItems.value?.let {
                val serializedAddresses = it
                    .filter { detailModel -> detailModel.type == BroadcastAdapterType.ITEM }
                    .map {
                        it.recipient.address.serialize()
                    }
                updateBroadcastListInIO(serializedAddresses, broadcastId, broadcastTitle)
            }
        }
    }

    suspend fun updateBroadcastListInIO(
        serializedAddresses: List<String>,
        broadcastId: String,
        broadcastTitle: String
    ) {
        withContext(Dispatchers.IO) {
            val broadcastDb = DatabaseFactory.getBroadcastDatabase(getApplication())
            val jobManager = ApplicationDependencies.getJobManager()
            val threadId = DatabaseFactory.getThreadDatabase(getApplication()).getThreadIdFor(
                Recipient.from(
                    getApplication(),
                    Address.fromSerialized("broadcast_id_prefix__"),
                    false
                )
            )

            val addresses = serializedAddresses.map { address -> Address.fromSerialized(address) }

            broadcastDb.update(
                null,
                broadcastId,
                broadcastTitle,
                addresses
            )

            PushBroadcastMessageSendJob.enqueue(
                jobManager,
                broadcastId,
                true
            )

            _isBroadcastUpdate.postValue(
                NewBroadcastIntentDto(
                    isBroadcastUpdate = true,
                    broadcastId = broadcastId,
                    threadId = threadId
                )
            )
        }
    }
}
