/*
 * Keeps the pending and history lists of approval system messages for the UI. Each list is filled
 * first from the repository cache and then from a network refresh in viewModelScope. Approve and
 * reject send a decision and apply the returned snapshot to both lists. Every write to the pending
 * list goes through updatePendingMessages, which also recomputes the PENDING count and stores it
 * in preferences. Each public call rechecks the preference switch, and failures are logged and
 * emitted as one-shot error strings.
 */
package org.velreno.securesms.v2.scenes.approvalsystemmessages.presentation

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.SingleLiveEvent
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.scenes.approvalsystemmessages.domain.SystemMessagesRepository
import org.velreno.securesms.v2.scenes.approvalsystemmessages.domain.SystemMessagesSnapshot
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageStatus
import org.velreno.securesms.v2.scenes.approvalsystemmessages.model.SystemMessageUiModel

class PendingApprovalSystemMessageViewModel(
    private val repository: SystemMessagesRepository = SystemMessagesRepository()
) : ViewModel() {

  companion object {
    private const val TAG = "PendingApprovalSystemMessageViewModel"
  }

  private val applicationContext: Application = ApplicationDependencies.getApplication()

  private val _pendingMessages = MutableLiveData<List<SystemMessageUiModel>>(emptyList())
  val pendingMessages: LiveData<List<SystemMessageUiModel>> = _pendingMessages

  private val _historyMessages = MutableLiveData<List<SystemMessageUiModel>>(emptyList())
  val historyMessages: LiveData<List<SystemMessageUiModel>> = _historyMessages

  /**
   * Holds the last count computed by syncPendingCount; it is zero whenever the feature was
   * disabled at that moment.
   */
  private val pendingCount = MutableLiveData(0)

  private val _isPendingRefreshing = MutableLiveData(false)
  val isPendingRefreshing: LiveData<Boolean> = _isPendingRefreshing

  private val _isHistoryRefreshing = MutableLiveData(false)
  val isHistoryRefreshing: LiveData<Boolean> = _isHistoryRefreshing

  private val _errorEvents = SingleLiveEvent<String>()
  val errorEvents: LiveData<String> = _errorEvents

  fun refreshPendingMessages() {
    // viewModelScope launches on the main dispatcher immediately, so the flag is already true when
    // this returns, and a second call during a refresh does nothing.
    if (_isPendingRefreshing.value == true) return
    val featureEnabled = isFeatureEnabled()

    if (!featureEnabled) {
      // Going through updatePendingMessages also resets the stored count to 0, not just the
      // visible list.
      updatePendingMessages(emptyList())
      return
    }

    // Show cached messages right away while the network refresh runs
    repository.getCachedPendingMessages().takeIf { it.isNotEmpty() }?.let {
      // An empty cache leaves whatever is already shown in place rather than blanking it.
      updatePendingMessages(it)
    }

    viewModelScope.launch {
      setPendingRefreshing(true)
      try {
        updatePendingMessages(repository.refreshPendingMessages())

      } catch (e: Exception) {
        Log.e(TAG, "Failed to refresh pending system messages", e)
        // SingleLiveEvent hands each error to one observer delivery, so a rotation does not replay
        // an old message.
        _errorEvents.postValue(applicationContext.getString(R.string.system_messages__error_generic))
      } finally {
        // Cleared on success and failure alike; otherwise later refreshes and decisions would stay
        // blocked by the guards.
        setPendingRefreshing(false)
      }
    }
  }

  /**
   * Uses setValue, so it must run on the main thread, as the launch below does.
   */
  private fun setHistoryRefreshing(b: Boolean) {
    _isHistoryRefreshing.value = b
  }

  fun refreshHistoryMessages() {
    if (_isHistoryRefreshing.value == true) return
    val featureEnabled = isFeatureEnabled()

    if (!featureEnabled) {
      // Unlike the pending path, clearing history touches no count.
      _historyMessages.value = emptyList()
      return
    }
    repository.getCachedHistoryMessages().takeIf { it.isNotEmpty() }?.let {
      _historyMessages.value = it
    }

    viewModelScope.launch {
      setHistoryRefreshing(true)
      try {
        _historyMessages.value = repository.refreshHistoryMessages()

      } catch (e: Exception) {
        Log.e(TAG, "Failed to refresh system message history", e)
        _errorEvents.postValue(applicationContext.getString(R.string.system_messages__error_generic))
      } finally {
        setHistoryRefreshing(false)
      }
    }
  }

  fun approveMessage(messageId: Long) {
    val featureEnabled = isFeatureEnabled()

    if (!featureEnabled) return
    updateMessageStatus(messageId, SystemMessageStatus.APPROVED)
  }

  fun rejectMessage(messageId: Long) {
    val featureEnabled = isFeatureEnabled()

    if (!featureEnabled) return

    updateMessageStatus(messageId, SystemMessageStatus.REJECTED)
  }

  private fun updateMessageStatus(messageId: Long, status: SystemMessageStatus) {
    // Shares the pending flag with refreshPendingMessages, so a decision made while a refresh or
    // another decision runs is dropped, not queued.
    if (_isPendingRefreshing.value == true) return
    viewModelScope.launch {
      setPendingRefreshing(true)
      try {
        applySnapshot(repository.sendDecision(messageId, status))
      } catch (e: Exception) {
        Log.e(TAG, "Failed to update message status", e)
        _errorEvents.postValue(applicationContext.getString(R.string.system_messages__error_generic))
      } finally {
        setPendingRefreshing(false)
      }
    }
  }

  /**
   * Replaces both lists from one server snapshot, keeping them consistent with each other.
   */
  private fun applySnapshot(snapshot: SystemMessagesSnapshot) {
    updatePendingMessages(snapshot.pending)
    _historyMessages.value = snapshot.history
  }

  private fun updatePendingMessages(list: List<SystemMessageUiModel>) {
    _pendingMessages.value = list
    syncPendingCount(list)
  }

  private fun syncPendingCount(list: List<SystemMessageUiModel>) {
    val featureEnabled = isFeatureEnabled()
    // For statuses PENDING, PENDING, APPROVED the count is 2. When the feature is disabled, the
    // count is 0 whatever the list holds.
    val count =
        if (featureEnabled) list.count { it.status == SystemMessageStatus.PENDING } else 0
    pendingCount.value = count
    // Writes the same number to preferences, so it is kept beyond this ViewModel.
    TextSecurePreferences.setPendingSystemMessagesCount(applicationContext, count)
  }

  private fun isFeatureEnabled(): Boolean {
    return TextSecurePreferences.isPendingSystemMessagesEnabled(applicationContext)
  }

  private fun setPendingRefreshing(refreshing: Boolean) {
    _isPendingRefreshing.value = refreshing
  }
}
