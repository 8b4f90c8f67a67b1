/*
 * Loads, opens and deletes broadcast lists for the broadcast list screen, running every database
 * call on Dispatchers.IO inside coroutines that the public wrappers start. Results reach the UI
 * only through the two LiveData fields, which use postValue because they are written off the main
 * thread. Loading maps broadcast records to BroadcastListModel, opening resolves a thread id and
 * emits a BroadcastListViewDto, and deleting removes the record and queues a push job.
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
import org.velreno.securesms.v2.base.BaseViewModel

class BroadcastListViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Backing fields written with postValue from IO threads; observers should use the read-only
     * LiveData views below them.
     */
    val _broadcastListItems = MutableLiveData<List<BroadcastListModel>>()
    val _isBroadcastUpdate = MutableLiveData<BroadcastListViewDto>()
    val broadcastListItems: LiveData<List<BroadcastListModel>> get() = _broadcastListItems
    val isBroadcastUpdate: LiveData<BroadcastListViewDto> get() = _isBroadcastUpdate

    /**
     * Event sent to the screen when a broadcast is to be opened; getThreadIdInIO always sets
     * isBroadcastUpdate to false.
     */
    data class BroadcastListViewDto(
        val isBroadcastUpdate : Boolean,
        val broadcastId : String,
        val threadId : Long
    )

    fun getBroadcastLists(){
        launch {
            getBroadcastListInIO()
        }
    }

    suspend fun getBroadcastListInIO(){
        withContext(Dispatchers.IO){
            val broadcastRecordList = DatabaseFactory.getBroadcastDatabase(getApplication())
                .getBroadcasts()

            // A null result from getBroadcasts becomes an empty list, so observers always receive
            // a list and the empty check below still works.
            val broadcastListModel = broadcastRecordList?.map {
                it.convertToListModel()
            }?: emptyList()

            _broadcastListItems.postValue(broadcastListModel)

            // Looks up the shared broadcast thread when no broadcasts remain
            if(broadcastListModel.isEmpty()){
                DatabaseFactory.getThreadDatabase(getApplication())
                    .getThreadIdForAddress(Address.fromSerialized("broadcast_id_prefix__"))
            }
        }
    }

    fun getThreadId(broadcastId : String, title: String){
        launch {
            getThreadIdInIO(broadcastId = broadcastId, title = title)
        }
    }

    suspend fun getThreadIdInIO(broadcastId : String, title: String){
        withContext(Dispatchers.IO){
            // The thread id comes from the fixed serialized address, not from broadcastId;
            // broadcastId is only passed through into the event.
            val threadId = DatabaseFactory.getThreadDatabase(getApplication())
                .getThreadIdForAddress(Address.fromSerialized("broadcast_id_prefix__"))
            _isBroadcastUpdate.postValue(
                BroadcastListViewDto(
                isBroadcastUpdate = false,
                broadcastId = broadcastId,
                threadId = threadId
            ))
        }
    }

    fun deleteBroadcast(broadcastId: String){
        launch {
            deleteBroadcastInIO(broadcastId)
        }
    }

    /**
     * Removes the record before queueing the push job with isSyncUpdate false. It posts no new
     * list, so the screen must call getBroadcastLists again to refresh.
     */
    private suspend fun deleteBroadcastInIO(broadcastId: String){
        withContext(Dispatchers.IO){
            DatabaseFactory.getBroadcastDatabase(getApplication())
                .removeBroadcast(broadcastId)

            ApplicationDependencies.getJobManager().apply {
                PushBroadcastMessageSendJob.enqueue(this,
                    broadcastId = broadcastId,
                    isSyncUpdate = false)
            }
        }
    }

}
