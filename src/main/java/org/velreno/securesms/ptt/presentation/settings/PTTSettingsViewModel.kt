package org.velreno.securesms.ptt.presentation.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.util.SingleLiveEvent

/**
 * The PTT channel settings screen's state: the channel with its members, read from the channel
 * table. Each action goes to the server on the IO dispatcher and the channel is read again after
 * it, so the screen shows what the server answered.
 */
class PTTSettingsViewModel : ViewModel() {

    val _settingsLiveData = MutableLiveData<PTTSettingsUiModel>()
    val settingsLiveData: LiveData<PTTSettingsUiModel> = _settingsLiveData
    val leftChannel = SingleLiveEvent<Boolean>()

    fun getPTTChannel(channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            getPTTChannel(channelId, this@PTTSettingsViewModel)
        }
    }

    /** Brings the channel up to date with the server, then shows it. */
    fun syncPTTChannel(channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            org.velreno.securesms.ptt.presentation.settings.syncPTTChannel(channelId)
            getPTTChannel(channelId, this@PTTSettingsViewModel)
        }
    }

    fun makeAdmin(channelId: String, memberId: String) {
        update(channelId) {
            PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(), PTTActionType.ADDED_ADMINS,
                pttId = channelId, participantTobeMakeAdmin = listOf(memberId))
        }
    }

    fun removeAdmin(channelId: String, memberId: String) {
        update(channelId) { removeAdmin(memberId, this) }
    }

    fun removeMember(channelId: String, memberId: String) {
        update(channelId) { removeMember(memberId, this) }
    }

    fun changeTitle(channelId: String, title: String) {
        update(channelId) {
            PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(), PTTActionType.TITLE_CHANGED,
                title = title, pttId = channelId)
        }
    }

    fun setMuted(channelId: String, muted: Boolean) {
        update(channelId) {
            PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(), PTTActionType.MUTE,
                pttId = channelId, isMute = muted)
        }
    }

    /** Leaves the channel on the server and, when its room is the current one, the room too. */
    fun leaveChannel(channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(), PTTActionType.LEAVE, pttId = channelId)
            withContext(Dispatchers.Main) {
                if (PTTCurrentRoom.isThisChannelConnected(channelId)) endCurrentRoom()
            }
            leftChannel.postValue(true)
        }
    }

    private fun update(channelId: String, action: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            action()
            getPTTChannel(channelId, this@PTTSettingsViewModel)
        }
    }
}
