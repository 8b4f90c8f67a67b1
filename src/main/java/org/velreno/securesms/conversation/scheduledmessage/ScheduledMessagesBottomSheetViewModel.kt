/*
 * Holds the scheduled messages of one destination for a bottom sheet, plus a busy flag, and
 * changes them through a ScheduledMessageManager. loadScheduledMessages must come first: it stores
 * the destination that every later refresh reloads. Delete, send-now and reschedule each raise
 * isProcessing, call the manager, ask for a fresh list and lower the flag in finally, so the flag
 * drops even when the call throws. Failures are only logged, never surfaced to observers.
 */
package org.velreno.securesms.conversation.scheduledmessage

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.database.model.ScheduleMessageRecord
import org.velreno.securesms.v2.base.BaseViewModel

class ScheduledMessagesBottomSheetViewModel(application: Application) : BaseViewModel(application) {

    private val TAG = "ScheduledMessagesBottomSheetViewModel"
    private val scheduledMessageManager = ScheduledMessageManager(application)

    private val _scheduledMessages = MutableLiveData<List<ScheduleMessageRecord>>()
    val scheduledMessages: LiveData<List<ScheduleMessageRecord>> = _scheduledMessages

    private val _isProcessing = MutableLiveData<Boolean>(false)
    val isProcessing: LiveData<Boolean> = _isProcessing

    /**
     * Null until loadScheduledMessages runs; kept so that refresh after any action reloads the
     * same destination.
     */
    private var currentDestination: String? = null

    fun loadScheduledMessages(destination: String) {
        currentDestination = destination
        refresh()
    }

    fun refresh() {
        // Before any destination is loaded, refresh quietly does nothing.
        val dest = currentDestination ?: return
        viewModelScope.launch {
            val messages = withContext(Dispatchers.IO) {
                scheduledMessageManager.getScheduledMessagesForDestination(dest)
            }
            // After withContext the coroutine is back on viewModelScope's main dispatcher, so the
            // list can be set directly with value.
            _scheduledMessages.value = messages
        }
    }

    fun deleteScheduledMessage(uuid: String) {
        viewModelScope.launch {
            _isProcessing.postValue(true)
            try {
                scheduledMessageManager.cancelScheduledMessage(uuid)
                // refresh launches its own coroutine, so isProcessing can turn false before the
                // reloaded list arrives.
                refresh()
            } catch (e: Exception) {
                Log.e(TAG, "deleteScheduledMessage", e)
            } finally {
                _isProcessing.postValue(false)
            }
        }
    }

    fun sendMessageNow(uuid: String) {
        viewModelScope.launch {
            _isProcessing.postValue(true)
            try {
                // Send-now is a reschedule to the current clock time in milliseconds.
                scheduledMessageManager.rescheduleMessage(uuid, System.currentTimeMillis())
                refresh()
            } catch (e: Exception) {
                Log.e(TAG, "sendMessageNow", e)
            } finally {
                _isProcessing.postValue(false)
            }
        }
    }

    fun rescheduleMessage(uuid: String, scheduledTimestamp: Long) {
        viewModelScope.launch {
            _isProcessing.postValue(true)
            try {
                scheduledMessageManager.rescheduleMessage(uuid, scheduledTimestamp)
                refresh()
            } catch (e: Exception) {
                Log.e(TAG, "rescheduleMessage", e)
            } finally {
                _isProcessing.postValue(false)
            }
        }
    }
}
