/*
 * Backs a push-to-talk call screen. It loads a channel record from the local PTT channel table
 * into channelRecord, exposes room state shared through PTTCurrentRoom, and sends speaking and
 * alert messages built by PTTOutgoingMessageProcessor through the account manager. Each action
 * except the audio device getters runs on viewModelScope with Dispatchers.IO and publishes through
 * postValue, so observers see results only after the main thread applies them. sendSpeakingMessage
 * and alertChannel read channelRecord.value, so they do nothing until a record posted by
 * getPttChannel or refreshChannelMembers has been applied.
 */
package org.velreno.securesms.ptt.presentation.call

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.twilio.audioswitch.AudioDevice

import io.livekit.android.audio.AudioSwitchHandler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.ptt.PTTChannelRecord
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor
import org.velreno.securesms.ptt.util.ErrorType
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.SingleLiveEvent
import org.whispersystems.libsignal.logging.Log
import org.whispersystems.signalservice.internal.push.exceptions.PTTMessageFailureException

class PTTCallViewModel(application: Application) : AndroidViewModel(application) {

    val TAG = "PTTCallViewModel"

    var channelRecord = MutableLiveData<PTTChannelRecord?>(null)
    var selectedAudioDevice = MutableLiveData<AudioDevice?>(null)
    /**
     * These three streams come from PTTCurrentRoom rather than being created here, so they reflect
     * whichever room is current and are shared with every other holder.
     */
    val connectionQualityLiveData = PTTCurrentRoom.connectionQualityLiveData
    val activeSpeakerName = PTTCurrentRoom.activeSpeakerName
    val floorYieldEvent = PTTCurrentRoom.floorYieldEvent
    val alertChannelError = SingleLiveEvent<Boolean>()
    val memberCount = MutableLiveData<String>()
    val activeParticipantsList = SingleLiveEvent<List<ActiveParticipant>>()
    val isUnknownChannelLiveData = MutableLiveData<Boolean>(false)

    fun getPttChannel(channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val channelRecordTmp =
                DatabaseFactory.getPttChannelTable(getApplication()).getPTTChannel(channelId)
            // The cached row is posted first so the screen can render before the sync call; a
            // missing row posts nothing at this stage.
            channelRecordTmp?.let {
                channelRecord.postValue(it)
            }
            val pttOutgoingMessageProcessor = PTTOutgoingMessageProcessor()
            pttOutgoingMessageProcessor.processUpdateMessage(
                ApplicationDependencies.getApplication(),
                PTTActionType.SYNC,
                null,
                null,
                channelId
            )
            // The table is read again after the SYNC call returns, so any change written during
            // that call is picked up; this second post happens even when the row is null, which
            // clears the record.
            val channelRecordUpdated =
                DatabaseFactory.getPttChannelTable(getApplication()).getPTTChannel(channelId)
            channelRecord.postValue(channelRecordUpdated)
        }
    }

    fun refreshChannelMembers(channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // A missing row ends the coroutine without posting, leaving the current record
            // untouched.
            val freshRecord =
                DatabaseFactory.getPttChannelTable(getApplication()).getPTTChannel(channelId) ?: return@launch
            // This value is read off the main thread, so a record still pending from an earlier
            // postValue is not seen here. When a record exists, only members and admins are
            // replaced and its other fields are kept.
            val existing = channelRecord.value
            if (existing != null) {
                channelRecord.postValue(existing.copy(
                    members = freshRecord.members,
                    admins = freshRecord.admins
                ))
            } else {
                channelRecord.postValue(freshRecord)
            }
        }
    }

    /**
     * Callers that omit the argument send a not-speaking message. A null cipher message sends
     * nothing. Any exception is logged and dropped, so callers get no failure signal.
     */
    fun sendSpeakingMessage(isSpeaking: Boolean = false) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                channelRecord.value?.channelId?.let {
                    val pttOutgoingMessageProcessor = PTTOutgoingMessageProcessor()
                    pttOutgoingMessageProcessor.getCipherSpeakingMessage(it, isSpeaking)
                        ?.let { cipherSpeakingMessage ->
                            ApplicationDependencies.getSignalServiceAccountManager()
                                .sendSpeakingMessage(cipherSpeakingMessage)
                        }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message)
            }
        }
    }

    fun setMicEnable() {
        viewModelScope.launch(Dispatchers.IO) {
            // With no current room the safe calls make this a no-op, and the same holds for
            // setMicDisable.
            PTTCurrentRoom.currentRoom?.localParticipant?.setMicrophoneEnabled(true)
        }
    }

    fun setMicDisable() {
        viewModelScope.launch(Dispatchers.IO) {
            PTTCurrentRoom.currentRoom?.localParticipant?.setMicrophoneEnabled(false)
        }
    }

    /**
     * Retorna la lista de dispositivos de audio disponibles en la llamada actual.
     * Utiliza AudioSwitchHandler para obtener los dispositivos disponibles.
     * @return Lista de AudioDevice disponibles, o lista vacía si no hay llamada activa.
     */
    fun getAvailableAudioDevices(): List<AudioDevice> {
        val audioHandler = PTTCurrentRoom.currentRoom?.audioHandler
        if (audioHandler is AudioSwitchHandler) {
            // A null device list from the handler is returned as an empty list, so callers never
            // receive null.
            return audioHandler.availableAudioDevices ?: emptyList()
        }
        return emptyList()
    }

    /**
     * Retorna el dispositivo de audio actualmente seleccionado.
     * @return AudioDevice actualmente seleccionado, o null si no hay ninguno.
     */
    fun getCurrentAudioDevice(): AudioDevice? {
        val audioHandler = PTTCurrentRoom.currentRoom?.audioHandler
        if (audioHandler is AudioSwitchHandler) {
            return audioHandler.selectedAudioDevice
        }
        return null
    }

    /**
     * Selecciona el dispositivo de audio especificado.
     * @param device Dispositivo de audio a seleccionar.
     */
    fun selectAudioDevice(device: AudioDevice) {
        viewModelScope.launch(Dispatchers.IO) {
            val audioHandler = PTTCurrentRoom.currentRoom?.audioHandler
            if (audioHandler is AudioSwitchHandler) {
                audioHandler.selectDevice(device)
            }
            // The device is posted whether or not an AudioSwitchHandler was present to apply it.
            selectedAudioDevice.postValue(device)
        }
    }

    fun alertChannel() {
        viewModelScope.launch(Dispatchers.IO) {
            channelRecord.value?.channelId?.let {
                try {
                    val pttOutgoingMessageProcessor = PTTOutgoingMessageProcessor()
                    val cipherAlert = pttOutgoingMessageProcessor.getCipherAlertMessage(it)
                    ApplicationDependencies.getSignalServiceAccountManager()
                        .sendAlertMessage(cipherAlert)
                } catch (e: Exception) {
                    // The rate-limit failure is detected on the exception's cause, whose errorType
                    // holds integers compared against the enum ordinal. If any entry matches, the
                    // error event fires and the coroutine ends without logging. Every other
                    // failure is only logged.
                    val cause = e.cause
                    if (cause is PTTMessageFailureException) {
                        cause.errorType.forEach { errorType ->
                            if (errorType == ErrorType.ALERT_RATE_LIMIT_EXCEEDED.ordinal) {
                                alertChannelError.postValue(true)
                                return@launch
                            }
                        }
                    }
                    Log.e(TAG, e.message)
                }
            }
        }
    }

    fun getActiveParticipantsList() {
        viewModelScope.launch(Dispatchers.IO) {
            // The list is copied before iterating so later changes to the shared value do not
            // affect this pass. With no value, an empty list is still posted.
            val listActiveParticipants = PTTCurrentRoom.activeParticipants.value?.toMutableList()
            val activeParticipantsList = mutableListOf<ActiveParticipant>()
            listActiveParticipants?.forEach { activeParticipant ->
                // Entries have the form "<user>.<level>"; level "2" marks an admin
                val activeParticipantDataList = activeParticipant?.split(".")
                // Null entries and entries without a dot are skipped. Only the first two parts are
                // used: "alice.2" gives an admin, "bob.1" a non-admin, and "carol" is dropped.
                if (activeParticipantDataList != null && activeParticipantDataList.size >= 2) {
                    val user = activeParticipantDataList[0]
                    val channelLevel = activeParticipantDataList[1]
                    val isAdmin = channelLevel == "2"
                    val memberRecipient = Recipient.from(
                        ApplicationDependencies.getApplication(),
                        Address.fromExternal(
                            ApplicationDependencies.getApplication(),
                            user
                        ), false
                    )
                    activeParticipantsList.add(ActiveParticipant(memberRecipient, isAdmin))
                }
            }
            // The qualifier is needed because the local list shadows the property of the same
            // name.
            this@PTTCallViewModel.activeParticipantsList.postValue(activeParticipantsList)
        }
    }

    /**
     * Verifica en una coroutina si un canal es desconocido para el usuario.
     *
     * El resultado se publica en [isUnknownChannelLiveData].
     *
     * @param channelId Identificador único del canal a verificar.
     */
    fun isUnknownChannel(channelId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The table's answer is posted unchanged, so observers keep the initial false until
            // this lookup completes.
            val isUnknown = DatabaseFactory.getPttChannelTable(getApplication()).isUnknownChannel(channelId)
            isUnknownChannelLiveData.postValue(isUnknown)
        }
    }
}
