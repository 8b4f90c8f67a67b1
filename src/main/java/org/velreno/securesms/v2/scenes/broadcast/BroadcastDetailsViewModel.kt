/*
 * Loads a broadcast's detail rows and a count label and deletes broadcasts, doing all database
 * work on Dispatchers.IO. Each public method starts a coroutine with launch, which calls a
 * suspending helper that reads from or writes to the broadcast database. After loading, both
 * LiveData fields are filled from the same list, so the count label matches the rows shown.
 */
package org.velreno.securesms.v2.scenes.broadcast

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.PushBroadcastMessageSendJob
import org.velreno.securesms.util.ResourceUtil
import org.velreno.securesms.v2.base.BaseViewModel

class BroadcastDetailsViewModel(application: Application): BaseViewModel(application) {
    private val _broadcastDetailListItems: MutableLiveData<List<BroadcastDetailModel>> = MutableLiveData()
    private val _broadcastMemberCount: MutableLiveData<String> = MutableLiveData()

    val broadcastDetailListItems: LiveData<List<BroadcastDetailModel>>
        get() = _broadcastDetailListItems
    val broadcastMemberCount: LiveData<String>
        get() = _broadcastMemberCount

    fun loadBroadcastDetailItems(broadcastId: String?) {
        launch {
            // A null result, from a null id or no stored broadcast, leaves both LiveData values
            // unchanged, so observers keep their earlier data.
            loadBroadcastDetailItemsInIO(broadcastId)?.let { broadcastList ->
                _broadcastDetailListItems.value = broadcastList
                // The count is the size of the returned list, so three rows give "3" formatted
                // into the Broadcast_recipient_count string.
                _broadcastMemberCount.value = ResourceUtil.getResources(getApplication()).getString(
                    R.string.Broadcast_recipient_count, broadcastList.size.toString())
            }
        }
    }

    suspend fun loadBroadcastDetailItemsInIO(broadcastId: String?): List<BroadcastDetailModel>? = withContext(Dispatchers.IO) {
        val database = DatabaseFactory.getBroadcastDatabase(getApplication())

        broadcastId?.let {
            return@withContext database.getBroadcast(it)?.convertToDetailListModel(getApplication())
        }
        return@withContext null
    }

    /**
     * Deletes the broadcast and enqueues a job that sends a message to its recipients
     */
    fun deleteBroadcast(broadcastId: String) {
        launch {
            deleteBroadcastInIO(broadcastId)
        }
    }

    /**
     * The broadcast is removed before the send job is enqueued. deleteBroadcast returns at once,
     * before either step finishes.
     */
    private suspend fun deleteBroadcastInIO(broadcastId: String): Unit = withContext(Dispatchers.IO) {
        val database = DatabaseFactory.getBroadcastDatabase(getApplication())
        database.removeBroadcast(broadcastId)

        PushBroadcastMessageSendJob.enqueue(ApplicationDependencies.getJobManager(), broadcastId, false)
    }
}
