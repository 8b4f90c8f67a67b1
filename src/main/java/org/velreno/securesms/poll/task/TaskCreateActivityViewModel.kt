/*
 * Turns the task form into a poll message. createTask checks the thread address, then launches
 * sendCreateTaskMessage, which runs on the IO dispatcher and passes the trimmed title and
 * description, assignees and due date to PollMessageManager. The Boolean that call returns becomes
 * SUCCESS or NETWORK_ERROR in returnMessageToView.
 */
package org.velreno.securesms.poll.task

import android.app.Application
import android.content.Context

import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.velreno.securesms.database.Address
import org.velreno.securesms.poll.PollMessageManager
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.v2.base.BaseViewModel

/**
 * ViewModel for TaskCreateActivity.
 */
class TaskCreateActivityViewModel(application: Application) : BaseViewModel(application) {

  /**
   * Observers receive either SUCCESS or NETWORK_ERROR, and a missing thread address is also
   * reported as NETWORK_ERROR.
   */
  val returnMessageToView = MutableLiveData<String>()

  fun createTask(
    context: Context,
    address: Address?,
    title: String,
    description: String,
    assignedAddresses: List<String>,
    dueDate: Long,
    onlyone: Boolean
  ) {
    // With no thread address nothing is sent, and the error is set at once without starting a
    // coroutine.
    if (address == null) {
      returnMessageToView.value = NETWORK_ERROR
    } else {
      launch {
        val result = sendCreateTaskMessage(context, address, title.trim(), description.trim(), assignedAddresses, dueDate, onlyone)
        if (result) returnMessageToView.value = SUCCESS else returnMessageToView.value = NETWORK_ERROR
      }
    }
  }

  suspend fun sendCreateTaskMessage(
    context: Context,
    threadAddress: Address,
    taskTitle: String,
    taskDetail: String,
    assignLists: List<String>,
    dueDate: Long,
    isSingleSelect: Boolean
  ): Boolean = withContext(Dispatchers.IO) {
    val groupId = GroupUtil.getReducedGroupOrChannelId(threadAddress.serialize())
    val isChannel = threadAddress.isChannel
    // A task is a poll with the single option Completed, single-select and anonymous votes.
    val options = listOf("Completed")
    PollMessageManager.createPollMessages(
      context = context,
      groupId = groupId!!,
      question = taskTitle,
      options = options,
      multiSelect = false,
      isPlain = isChannel,
      anonymous = true,
      assignedAddresses = assignLists,
      endTime = dueDate,
      description = taskDetail,
      hidden = isSingleSelect
    )
  }

  companion object {
    private const val SUCCESS = "SUCCESS"
    private const val NETWORK_ERROR = "NETWORK_ERROR"
  }
}
