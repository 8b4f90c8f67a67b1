/*
 * Builds the list for the call log screen. It loads call history rows from a cursor, adds each
 * row's group title and avatar, merges runs of matching one-to-one calls into single entries, and
 * puts joinable conference calls at the top. The merged list lives in callLogList. setCallLogTab
 * derives the list for the all or missed tab from it and keeps that list as the base that
 * searchInCallLogList filters by recipient name. Selection is stored as the selected flag on row
 * copies swapped into the live list, and deletion reads those rows. Loads run one at a time, and a
 * pending flag adds one more load after the current cursor closes.
 */
package org.velreno.securesms.v2.scenes.call_log.presentation

import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.prisanex.call.ActiveCallRoom
import org.prisanex.call.CallDirection
import org.prisanex.call.CallManager
import org.velreno.securesms.call.CallDatabaseProviderImpl
import org.velreno.securesms.call.CallNotificationProviderImpl
import org.velreno.securesms.call.CallPreferencesProviderImpl
import org.velreno.securesms.call.RecipientProviderImpl
import org.velreno.securesms.call.encryption.CallV3EncryptionProvider
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.notifications.MessageNotifier
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.velreno.securesms.v2.base.BaseViewModel
import org.velreno.securesms.v2.dal.CallLogListCursorLoader
import org.velreno.securesms.v2.dal.CallLogListReader
import org.velreno.securesms.v2.scenes.call_log.data.CallLogListModel
import org.velreno.securesms.v2.scenes.call_log.data.JoinCallModel

class CallLogListViewModel(application: Application) : BaseViewModel(application) {
    private val _callLogListItems = MutableLiveData<List<Any>>(ArrayList())
    private val _loadCallLogListFinished = MutableLiveData<Boolean>()
    /**
     * True means the missed-calls tab is shown; each reload passes it back to setCallLogTab so a
     * refresh keeps the tab.
     */
    var lastSwitchPosition = false
    val callLogListItems: LiveData<List<Any>>
        get() = _callLogListItems

    val loadCallLogListFinished: LiveData<Boolean>
        get() = _loadCallLogListFinished


    var selectedCallLog = MutableLiveData<CallLogListModel>()

    /**
     * Load guard read by loadCallLogList. It holds the open state of the last cursor, or null
     * before any load has started.
     */
    val isCursorClosed = MutableLiveData<Boolean?>(null)

    /**
     * Any number of load requests made during a running load collapse into this one flag, so only
     * one extra reload follows.
     */
    private var reloadPending = false

    /**
     * The tab-filtered list before search; clearing the search text restores exactly this list.
     */
    private val originalCallLogListItems = ArrayList<Any>()
    /**
     * Full merged list from the last load, with active calls first; both tabs are derived from it.
     */
    private var callLogList: List<Any> = ArrayList()
    /**
     * setCallLogTab applies this text again, so a reload or tab switch keeps the current filter.
     */
    var lastSearchText = ""

    init {
        loadCallLogList()
    }

    fun loadCallLogList() {
        launch {
            // Loads are serialized through isCursorClosed: null means no load has run yet and true
            // means the last cursor was closed. A false value means a load is still reading, so
            // this call only asks for another load once the current one has finished.
            if (isCursorClosed.value != null && isCursorClosed.value != true) {
                reloadPending = true
                return@launch
            }
            val newList = ArrayList<Any>()
            // A null cursor from the loader throws here before the guard is set.
            val cursor = CallLogListCursorLoader(application).getCursor()!!
            // An open cursor reports false, which marks a load as running for later calls.
            isCursorClosed.value = cursor.isClosed
            val items = ArrayList<CallLogListModel>()
            CallLogListReader(application, cursor).use { reader ->
                while (reader.getNext()) {
                    val callLogListModel = reader.getCurrent()
                    val groupInfo =
                        if (callLogListModel.groupId != null) getGroupTitleAndAvatar(callLogListModel.groupId!!) else null
                    callLogListModel.groupName = groupInfo?.first
                    callLogListModel.groupAvatarBitmap = groupInfo?.second
                    // Rows without a group id get false; the lookup returns true only when the
                    // group is not found.
                    callLogListModel.isDeletedGroup = groupInfo?.third ?: false
                    items.add(callLogListModel)
                }
            }
            val callLogListModels = LinkedHashMap<Long, List<CallLogListModel>>()
            // Index of the first row of the run that is still open.
            var uniqueGroupStart = 0
            for (i in items.indices) {
                // consecutive identical one-to-one calls are merged into one entry
                if (items[i].groupId.isNullOrEmpty()  && items[i].groupRecipients.isNullOrEmpty() && i < items.size - 1 && items[i + 1].groupId.isNullOrEmpty() && items[i+1].groupRecipients.isNullOrEmpty() && (items[i].recipient == items[i + 1].recipient && items[i].callDirection == items[i + 1].callDirection && (items[i].callStartedAt == null) == (items[i + 1].callStartedAt == null) && items[i].isVideoCall == items[i + 1].isVideoCall && items[i].details == items[i + 1].details)
                ) {
                    continue
                }
                // A run ends at i and is stored under its first row's id. Example: A, A2, B where
                // A2 matches A: i=0 is skipped, i=1 stores [A, A2] under A's id and sets start to
                // 2, i=2 stores [B]. The last row always closes a run because of the i < size - 1
                // check.
                callLogListModels[items[uniqueGroupStart].id] = items.subList(uniqueGroupStart, i + 1)
                uniqueGroupStart = i + 1
            }

            for (item in callLogListModels.keys) {
                callLogListModels[item]?.get(0)?.let {
                    // The first row of each run stands for the run; details holds every row in it,
                    // so deletion can reach all of them.
                    it.details = callLogListModels[item]!!
                    // Example: three merged missed calls from one contact give count 3. Rows with
                    // group recipients get 0.
                    it.count = if (it.groupRecipients == null) callLogListModels[it.id]!!.size else 0
                    // Selection is matched by id against the currently shown list, so checked rows
                    // stay checked after a reload.
                    it.selected =
                        selectedItems.any { x -> x.id == it.id }
                    newList.add(it)
                }
            }
            newList.addAll(
                0,
                getActiveCalls(ApplicationDependencies.getApplication())
            )
            callLogList = newList
            // This suspends through setCallLogTab's 100 ms delay, so the cursor stays open
            // meanwhile and new load requests are deferred.
            setCallLogTab(lastSwitchPosition)
            cursor.close()
            isCursorClosed.value = cursor.isClosed
            // Runs the deferred load only after the cursor is closed, so the guard lets it
            // through.
            if (reloadPending) {
                reloadPending = false
                loadCallLogList()
            }
        }
    }

    /**
     * The isFinished value is published after a 100 ms delay. loadCallLogList passes no value, so
     * it publishes false.
     */
    suspend fun setCallLogTab(isMissedCalls: Boolean,isFinished: Boolean? = false) {
        val newList = ArrayList<Any>()
        // Cleared first so the search base always matches the tab just chosen.
        originalCallLogListItems.clear()
        if (isMissedCalls) {
             newList.addAll(callLogList.filter { it !is CallLogListModel }) // keep entries that are not call log rows
            //add the missed calls
            newList.addAll(callLogList.filterIsInstance<CallLogListModel>().filter {
                it.callDirection == CallDirection.INCOMING && it.callStartedAt == null
            })
            _callLogListItems.value = newList
            originalCallLogListItems.addAll(newList)
        } else {
            _callLogListItems.value = callLogList
            originalCallLogListItems.addAll(callLogList)
        }
        lastSwitchPosition = isMissedCalls
        // With empty text and an unchanged list, this call does nothing.
        searchInCallLogList(lastSearchText)
        delay(100L)
        _loadCallLogListFinished.value = isFinished
    }

    /**
     * Keyed by room id: a repeated room replaces the earlier model but keeps its first position in
     * the LinkedHashMap.
     */
    private fun getActiveCalls(context: Context): Collection<Any> {
        val calls = LinkedHashMap<String, JoinCallModel>()
        val activeCalls = DatabaseFactory.getCallTable(context).activeCalls
        CallLogListReader(application, activeCalls).use { reader ->
            while (reader.getNext()) {
                val callLogListModel = reader.getCurrent()
                // Skips rows that lack any value needed to join, and the room already active on
                // this device.
                if (callLogListModel.roomId == null || callLogListModel.e2eeKey == null || callLogListModel.token == null || callLogListModel.callServerUrl == null || callLogListModel.roomId == ActiveCallRoom.currentRoomId) continue
                // Skips rows whose participant list is unknown or already includes the local user.
                if (callLogListModel.activeParticipants == null || callLogListModel.activeParticipants!!.any { it?.isLocalNumber(application) == true }) continue
                if (!callLogListModel.isConferenceCall) continue
                val groupInfo =
                    if (callLogListModel.groupId != null) getGroupTitleAndAvatar(callLogListModel.groupId!!) else null
                val item = JoinCallModel(
                    callLogListModel.roomId!!,
                    callLogListModel.e2eeKey,
                    callLogListModel.token!!,
                    callLogListModel.callServerUrl!!,
                    callLogListModel.isConferenceCall,
                    callLogListModel.isVideoCall,
                    callLogListModel.activeParticipants,
                    callLogListModel.callParticipants,
                    callLogListModel.groupId,
                    callLogListModel.caller,
                    callLogListModel.callerName,
                    groupInfo?.first,
                    groupInfo?.second,
                    callLogListModel.recipient,
                    callLogListModel.groupRecipients
                )
                calls[callLogListModel.roomId!!] = item
            }
        }
        activeCalls.close()
        return calls.values
    }


    private fun updateCallListItems(
        item: CallLogListModel,
        newItem: CallLogListModel
    ) {
        // Edits a copy and assigns a new list so observers receive a change. The item must be in
        // the list, otherwise index is -1 and removeAt throws.
        val list = _callLogListItems.value!!.toMutableList()

        val index = list.indexOf(list.firstOrNull { it is CallLogListModel && it.id == item.id })
        list.removeAt(index)
        list.add(index, newItem)
        _callLogListItems.value = list
    }

    fun selectItem(callLogListItem: CallLogListModel) {
        val list = _callLogListItems.value!!.toMutableList()
        val selectedItem =
            list.firstOrNull { it is CallLogListModel && it.id == callLogListItem.id } as CallLogListModel?
        if (selectedItem != null) {
            // Toggles a copy and swaps it in, leaving the object held by the old list unchanged.
            val newItem = selectedItem.copy()
            newItem.selected = !newItem.selected
            updateCallListItems(selectedItem, newItem)
        }
    }

    /**
     * Reads the visible list, so rows hidden by a search are not counted.
     */
    val selectedItems: List<CallLogListModel>
        get() {
            return _callLogListItems.value!!.toMutableList().filterIsInstance<CallLogListModel>()
                .filter { it.selected }
        }

    fun unselectAllItems() {
        val selectedItems =
            _callLogListItems.value!!.toMutableList().filterIsInstance<CallLogListModel>()
                .filter { it.selected }
        if (selectedItems.isNotEmpty()) {
            // Each swap assigns the LiveData again, so there is one update per changed row.
            selectedItems.forEach {
                updateCallListItems(it, it.copy().also { item ->
                    item.selected = false
                })
            }
        }

    }

    fun selectAllItems() {
        val selectedItems =
            _callLogListItems.value!!.toMutableList().filterIsInstance<CallLogListModel>()
                .filter { !it.selected && it.id > -1L }
        if (selectedItems.isNotEmpty()) {
            selectedItems.forEach {
                updateCallListItems(it, it.copy().also { item ->
                    item.selected = true
                })
            }
        }
    }

    fun deleteSelectedItemsFromDb(selectedThreads: List<CallLogListModel>, progressDialog: ProgressDialog) {
        launch {
            // The dialog is dismissed only after all deletions have been joined.
            clearChat(selectedThreads)
            progressDialog.dismiss()
        }
    }

    private suspend fun clearChat(threads: List<CallLogListModel>) {
        withContext(Dispatchers.IO) {
            val db = DatabaseFactory.getCallTable(application)
            val roomList = ArrayList<String>()
            threads.forEach { thread ->
                thread.details?.mapNotNull { it.roomId }?.let { roomList.addAll(it) }
            }
            // Deletions run concurrently on the IO dispatcher and all are joined before observers
            // are notified.
            roomList.map {
                async { db.deleteCallRecord(it)}
            }.forEach { it.join() }
            ApplicationDependencies.getDatabaseObserver().notifyCallLogList()
            MessageNotifier.updateSilentNotification(application, false)
        }
    }

    fun searchInCallLogList(searchText: String) {
        // An empty search restores the tab list when a filter is showing.
        if (searchText.isEmpty() && _callLogListItems.value != originalCallLogListItems) {
            _callLogListItems.value = originalCallLogListItems
            return
        }
        if (searchText.isEmpty()) {
            return
        }
        // Only call log rows are kept, so active-call entries drop out of results. Matching is a
        // case-insensitive substring test: "bo" matches a short name "BOB".
        val cloneList = originalCallLogListItems.toMutableList().filterIsInstance<CallLogListModel>()
        _callLogListItems.value = cloneList.filter {
            it.recipient?.toShortString()?.lowercase(Locale.getDefault())?.contains(searchText.lowercase(Locale.getDefault())) == true
        }
    }

    fun clearDismissCallCount() {
        launch {
            setDismissCallCount()
        }
    }

    fun joinCall(model: JoinCallModel) {
        // Any call already running is ended before joining another.
        if (ActiveCallRoom.hasActiveCall()) {
            ActiveCallRoom.endCall()
        }
        PTTCurrentRoom.detachForCall()
        // Serialized addresses of active participants, with empty ones dropped; its size is passed
        // as the participant count.
        val recipients = model.activeParticipants?.mapNotNull { it?.address?.serialize() }?.filter { it.isNotEmpty() } ?: emptyList()
        CallManager.getInstance(
            application,
            CallV3EncryptionProvider(),
            CallDatabaseProviderImpl(),
            RecipientProviderImpl(),
            CallNotificationProviderImpl(),
            CallPreferencesProviderImpl()
        ).joinCall(
            model.roomId,
            model.token,
            model.callServerUrl,
            model.e2eeKey,
            model.isConference,
            model.isVideoCall,
            recipients,
            model.callerName,
            model.caller,
            model.groupAvatarBitmap,
            recipients.size,
            model.groupId,
            TextSecurePreferences.isConferenceCallActive(application)
        )
    }

    suspend fun setDismissCallCount() {
        withContext(Dispatchers.IO) {
            // Resets the stored count to 0 off the main thread.
            TextSecurePreferences.setDismissCallCount(application, 0)
        }
    }

    /**
     * Returns title, avatar and a deleted flag. Returns null for an empty id, and the
     * deleted-group string with true when the group is not found.
     */
    private fun getGroupTitleAndAvatar(groupId: String): Triple<String, Bitmap?, Boolean>? {
        if (groupId.isEmpty()) return null
        val group =
            DatabaseFactory.getGroupDatabase(ApplicationDependencies.getApplication()).getGroup(
                GroupUtil.getExtendedGroupId(groupId)
            )
        if (group != null && group.isPresent) {
            // A fixed fallback title is used when the group has no title.
            var groupCallTitle = group.get().title ?:  "Grup Aramas\u0131"
            val groupBitmap = BitmapUtil.fromByteArray(group.get().avatar)
            return Triple(groupCallTitle, groupBitmap, false)
        } else {
            return Triple(
                application.getString(R.string.call_log_deleted_group),
                null,
                true
            )
        }
    }
}
