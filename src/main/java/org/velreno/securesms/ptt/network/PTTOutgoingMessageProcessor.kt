/*
 * Builds, encrypts and sends push-to-talk channel operations through the account manager, then
 * copies the server's reply into the local PTT channel table. processUpdateMessage picks one
 * operation by action type. Each operation turns a DTO into JSON, encrypts it with
 * encryptContentWithSignalingKey, wraps it in a PTTCipherDTO and sends it. Sync and the member and
 * admin operations split the reply's allParticipants by admin flag into comma-separated member and
 * admin lists for the table. Creation is the one multi-step flow: create on the server, store a
 * new local channel key, encrypt that key for each participant, then send an activation message.
 */
package org.velreno.securesms.ptt.network

import android.content.Context
import android.widget.Toast
import java.io.IOException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import javax.crypto.Cipher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.msb.vatan.R
import org.velreno.securesms.crypto.Curve25519AsymmetricCipher
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.ptt.PTTChannelRecord
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.jobs.RetrieveProfileJob
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.model.PTTActivationDTO
import org.velreno.securesms.ptt.model.PTTAlertDTO
import org.velreno.securesms.ptt.model.PTTCipherDTO
import org.velreno.securesms.ptt.model.PTTMember
import org.velreno.securesms.ptt.model.PTTOperationDTO
import org.velreno.securesms.ptt.model.PTTRequestInfoDTO
import org.velreno.securesms.ptt.model.PTTSpeakingDTO
import org.velreno.securesms.ptt.model.PTTSyncChannelInfos
import org.velreno.securesms.ptt.model.PTTTokenDTO
import org.velreno.securesms.ptt.util.ErrorType
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.whispersystems.libsignal.util.Hex
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.logging.Log
import org.whispersystems.libsignal.util.ByteUtil
import org.whispersystems.signalservice.internal.push.exceptions.PTTMessageFailureException

/**
 * Has no fields, so each method works only through ApplicationDependencies, DatabaseFactory and
 * its arguments.
 */
class PTTOutgoingMessageProcessor {

    companion object {
        private const val TAG = "PTTOutgoingMessageProcessor"
    }

    /**
     * Runs the operation chosen by actionType, then notifies PTT channel observers. Only the
     * arguments that operation uses must be non-null. A missing one fails its !! with a
     * NullPointerException, which the catch below only logs. An action type that no branch matches
     * does nothing but still triggers the notification.
     */
    fun processUpdateMessage(
        context: Context,
        actionType: PTTActionType,
        title: String? = null,
        participantsToBeAdded: HashMap<String, PTTMember?>? = null,
        pttId: String? = null,
        isMute: Boolean? = null,
        participantTobeRemove: List<String>? = null,
        participantTobeMakeAdmin: List<String>? = null,
        participantTobeRevokeAdmin: List<String>? = null,
        participantTobeAdd: List<PTTMember?>? = null
    ) {
        try {

            Log.d(TAG, "${actionType.value} message sending for $pttId")

            when (actionType.value) {
                PTTActionType.CREATE.value -> {
                    // create catches and logs all of its own exceptions, so a failed creation
                    // still reaches the notification below.
                    create(context, title!!, participantsToBeAdded!!)
                }

                PTTActionType.REMOVED_MEMBERS.value -> {
                    removeMembers(context, pttId!!, participantTobeRemove!!)
                }

                // Admin changes and member removals all end in updateAllParticipants with the
                // participant list from the server's reply.
                PTTActionType.ADDED_ADMINS.value -> {
                    addAdmins(context, pttId!!, participantTobeMakeAdmin!!)
                }

                PTTActionType.REMOVED_ADMINS.value -> {
                    removeAdmins(context, pttId!!, participantTobeRevokeAdmin!!)
                }

                PTTActionType.LEAVE.value -> {
                    // leave rethrows a channel failure as an IOException whose cause is the
                    // PTTMessageFailureException, which is the shape the catch below tests for.
                    leave(context, pttId!!)
                }

                PTTActionType.TITLE_CHANGED.value -> {
                    titleChanged(context, title!!, pttId!!)
                }

                PTTActionType.MUTE.value -> {
                    mute(context, pttId!!, isMute!!)
                }

                PTTActionType.ADDED_MEMBERS.value -> {
                    addMembers(context, pttId!!, participantTobeAdd!!)
                }

                PTTActionType.SYNC.value -> {
                    sync(context, pttId!!)
                }
            }

            // Skipped when any step above throws; after a failure observers are notified only
            // when the catch below deletes the channel.
            ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()

        } catch (e: Exception) {
            // Only exceptions whose cause is a PTTMessageFailureException are handled. An
            // exception that is itself a PTTMessageFailureException, like any other error, is only
            // logged.
            if (e.cause is PTTMessageFailureException) {
                try {
                    val pttMessageFailureException = e.cause as PTTMessageFailureException
                    // The channel is gone or no longer accessible: drop it locally and tell the user.
                    for (errorType in pttMessageFailureException.errorType) {
                        // errorType holds integer codes compared with ErrorType ordinals, so
                        // reordering the ErrorType constants would change which codes match.
                        if (errorType == ErrorType.PTT_DOES_NOT_EXIST.ordinal || errorType == ErrorType.UN_AUTHORIZED_ATTEMPT.ordinal) {
                            DatabaseFactory.getPttChannelTable(context).deletePTTChannel(pttMessageFailureException.pttId)
                            ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
                            Log.e(TAG, "Channel deleted by ${e.message}")
                            // Android toasts must be shown on the main thread, so the toast is
                            // posted there and shown later, after this method has moved on.
                            CoroutineScope(Dispatchers.Main).launch {
                                Toast.makeText(context, context.getString(R.string.PTT__no_channel_error), Toast.LENGTH_LONG).show()
                            }
                            // One matching code is enough; the break keeps the channel from being
                            // deleted and announced twice.
                            break
                        }
                    }
                } catch (ex: Exception) {
                    Log.e(TAG, ex.message)
                }
            } else {
                Log.e(TAG, e.message)
            }
        }
    }

    /**
     * The order is fixed. The server create comes first and the local record with its new key
     * second. The per-member key step comes third because getKeyGenerateChannelMembers reads that
     * key back from the table. If the key or any member key cannot be produced, generatedKeys is
     * null, no activation is sent and the local record stays. If activation is rejected, the local
     * record is deleted.
     */
    fun create(
        context: Context,
        pttName: String,
        participantsToBeAdded: HashMap<String, PTTMember?>
    ) {
        try {
            val localNumber = TextSecurePreferences.getLocalNumber(context)
            // Mutates the caller's map so that the create request also includes the local number.
            participantsToBeAdded[localNumber] = PTTMember(localNumber, true, null)
            // Sixteen random bytes, written as a condensed hex string, become the new channel id.
            val newPTTChannelID = Hex.toStringCondensed(allocateChannelId())!!
            val pttCreateDto = getCipherCreateMessage(newPTTChannelID, pttName, participantsToBeAdded)
            val createResponse = sendCreateMessage(PTTCipherDTO(pttCreateDto))
            createLocalPTTChannel(context, pttName, newPTTChannelID, createResponse)
            Log.d(TAG, "Channel created for: $newPTTChannelID")
            // Keys are encrypted for the participants the server returns, not for the ones
            // requested.
            val generatedKeys = getKeyGenerateChannelMembers(context, createResponse.allParticipants?.values?.toList(), newPTTChannelID)
            if (generatedKeys != null) {
                val pttActivationMessage = getCipherActivationMessage(newPTTChannelID, generatedKeys)
                val isPTTActivated = sendActivationMessage(PTTCipherDTO(pttActivationMessage))
                // A rejected activation removes the local record, so the channel is not kept
                // locally without activation.
                if (!isPTTActivated) {
                    DatabaseFactory.getPttChannelTable(context).deletePTTChannel(newPTTChannelID)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    /**
     * The stored title changes only when the reply carries one; a reply without a title leaves the
     * local record unchanged.
     */
    @Throws(Exception::class)
    fun titleChanged(
        context: Context,
        title: String,
        pttId: String
    ) {
        val titleChangedMessage = getCipherTitleChangedMessage(pttId, title)
        val response = sendUpdateMessage(PTTCipherDTO(titleChangedMessage))
        response.title?.let {
            DatabaseFactory.getPttChannelTable(context).updateChannelTitle(it, pttId)
            Log.d(TAG, "Title changed for $pttId")
        }
    }

    /**
     * The local mute flag follows the server's reply, not the requested isMute. A null muted field
     * leaves the flag unchanged.
     */
    @Throws(Exception::class)
    fun mute(
        context: Context,
        pttId: String,
        isMute: Boolean
    ) {
        val muteMessage = getCipherMuteMessage(pttId, isMute)
        val response = sendUpdateMessage(PTTCipherDTO(muteMessage))
        response.muted?.let {
            DatabaseFactory.getPttChannelTable(context).updateChannelMuteState(it, pttId)
            Log.d(TAG, "Channel muted for $pttId")
        }
    }

    /**
     * Replaces the local title and the member and admin lists with the server's view. A reply
     * without a title fails the !! before anything is written.
     */
    @Throws(Exception::class)
    fun sync(
        context: Context,
        pttId: String
    ) {
        val syncMessage = getCipherSyncMessage(pttId)
        val response = sendSyncMessage(PTTCipherDTO(syncMessage))

        // Example: allParticipants {A: admin, B: member, C: member} gives members "B, C" and
        // admins "A", in the map's iteration order.
        val members = response.allParticipants?.filter {
            !it.value.admin
        }?.keys

        val admins = response.allParticipants?.filter {
            it.value.admin
        }?.keys

        DatabaseFactory.getPttChannelTable(context).updatePTTChannel(
            channelId = pttId,
            title = response.title!!,
            participants = members?.joinToString(", "),
            admins = admins?.joinToString(", ")
        )
        Log.d(TAG, "Sync fetched for $pttId")
    }

    /**
     * Sends a leave request naming at most one replacement, then deletes the local channel once
     * the send returns without error.
     */
    @Throws(IOException::class)
    fun leave(
        context: Context,
        pttId: String
    ) {
        // True when the stored admins include anyone other than the local number. False when they
        // hold only the local number or are empty. Null when the channel or its admin list is
        // absent.
        var notContainLocalNumber: Boolean? = null
        val pttChannel: PTTChannelRecord? = DatabaseFactory.getPttChannelTable(context).getPTTChannel(pttId)
        pttChannel?.admins?.let {
            notContainLocalNumber = it.filter { it != TextSecurePreferences.getLocalNumber(context) }.isNotEmpty()
        }
        // Without another admin, the first member is proposed as replacement.
        val replacements = arrayListOf<String>()
        // Example: admins [local] gives false, so the first stored member, if non-empty, is
        // proposed. Admins [local, X] gives true, and replacements stays empty. A missing channel
        // also leaves it empty.
        if (notContainLocalNumber != true) {
            pttChannel?.members?.firstOrNull()?.let {
                if (it.isNotEmpty()) {
                    replacements.add(it)
                }
            }
        }

        val leaveMessage = getCipherLeaveMessage(pttId, replacements)

        val pttChannelDTO = PTTCipherDTO(leaveMessage)

        // The local record is deleted only after the server accepts the leave; a send failure is
        // logged, and a channel failure is passed on to the caller as the cause of an IOException.
        // Building the message above lies outside this try and can still throw.
        try {
            sendLeaveMessage(pttChannelDTO)
            DatabaseFactory.getPttChannelTable(context).deletePTTChannel(pttId)
            Log.d(TAG, "Leaved from $pttId")
        } catch (e: Exception) {
            Log.e(TAG, e.message)
            // The failure may arrive directly or as the cause of another exception; both forms are
            // unwrapped so the rethrown IOException always has it as its direct cause.
            val failure = e as? PTTMessageFailureException ?: e.cause as? PTTMessageFailureException
            if (failure != null) {
                throw IOException(failure)
            }
        }
    }

    /**
     * Returns without sending when no channel key is stored locally, since every new member needs
     * an encrypted copy of it.
     */
    @Throws(Exception::class)
    fun addMembers(
        context: Context,
        pttId: String,
        participantTobeAdd: List<PTTMember?>
    ) {
        val key = DatabaseFactory.getPttChannelTable(ApplicationDependencies.getApplication()).getPTTChannelKey(pttId) ?: return
        // Each new member's memberKey is set before the message is built, so the request carries
        // it. Null entries are skipped, because a safe-call assignment does not evaluate its right
        // side. A member with a null number throws.
        participantTobeAdd.forEach {
            it?.memberKey = generatePTTMemberKey(context, it?.number!!, key)
        }

        val addMemberMessage = getCipherAddMembersMessage(pttId, participantTobeAdd)
        val response = sendAddMembersMessage(PTTCipherDTO(addMemberMessage))
        // The reply holds the full participant set, so the local lists are replaced, not merged.
        val members = response.allParticipants?.filter {
            !it.value.admin
        }?.keys
        val admins = response.allParticipants?.filter {
            it.value.admin
        }?.keys
        DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
            channelId = pttId,
            participants = members?.joinToString(", "),
            admins = admins?.joinToString(", ")
        )
        Log.d(TAG, "Members added ${participantTobeAdd.joinToString(", ")} in $pttId")
    }

    @Throws(Exception::class)
    fun removeMembers(
        context: Context,
        pttId: String,
        participantTobeRemove: List<String>
    ) {
        val removeMemberMessage = getCipherRemoveMemberMessage(pttId, participantTobeRemove)
        // Member and admin changes all end in the same updatePTTChannel call; the action type
        // inside the encrypted payload tells them apart.
        val response = sendRemoveMemberMessage(PTTCipherDTO(removeMemberMessage))
        val members = response.allParticipants?.filter {
            !it.value.admin
        }?.keys
        val admins = response.allParticipants?.filter {
            it.value.admin
        }?.keys
        DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
            channelId = pttId,
            participants = members?.joinToString(", "),
            admins = admins?.joinToString(", ")
        )
        Log.d(TAG, "Members removed ${participantTobeRemove.joinToString(", ")} in $pttId")
    }

    @Throws(Exception::class)
    fun addAdmins(
        context: Context,
        pttId: String,
        participantTobeMakeAdmin: List<String>
    ) {
        val makeAdminMessage = getCipherAddAdminMessage(pttId, participantTobeMakeAdmin)
        // sendRemoveMemberMessage makes the same updatePTTChannel call as sendUpdateMessage, so
        // only ADDED_ADMINS in the payload identifies this request.
        val response = sendRemoveMemberMessage(PTTCipherDTO(makeAdminMessage))
        val members = response.allParticipants?.filter {
            !it.value.admin
        }?.keys
        val admins = response.allParticipants?.filter {
            it.value.admin
        }?.keys
        DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
            channelId = pttId,
            participants = members?.joinToString(", "),
            admins = admins?.joinToString(", ")
        )

        Log.d(TAG, "Admins added ${participantTobeMakeAdmin.joinToString(", ")} in $pttId")
    }

    @Throws(Exception::class)
    fun removeAdmins(
        context: Context,
        pttId: String,
        participantTobeRevokeAdmin: List<String>
    ) {
        val removeAdminMessage = getCipherRemoveAdminMessage(pttId, participantTobeRevokeAdmin)
        // Same update call as addAdmins; REMOVED_ADMINS in the payload marks the request.
        val response = sendRemoveMemberMessage(PTTCipherDTO(removeAdminMessage))
        val members = response.allParticipants?.filter {
            !it.value.admin
        }?.keys
        val admins = response.allParticipants?.filter {
            it.value.admin
        }?.keys
        DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
            channelId = pttId,
            participants = members?.joinToString(", "),
            admins = admins?.joinToString(", ")
        )

        Log.d(TAG, "Admins removed ${participantTobeRevokeAdmin.joinToString(", ")} in $pttId")
    }

    /**
     * Only creation uses createPTTChannel. Its reply's allParticipants feeds both the local record
     * and the member key step.
     */
    @Throws(IOException::class, Exception::class)
    fun sendCreateMessage(content: PTTCipherDTO): PTTOperationDTO {
        return ApplicationDependencies.getSignalServiceAccountManager().createPTTChannel(content)
    }

    /**
     * sendUpdateMessage, sendSyncMessage, sendRemoveMemberMessage and sendAddMembersMessage all
     * make the same updatePTTChannel call and differ only in name.
     */
    @Throws(IOException::class, Exception::class)
    fun sendUpdateMessage(content: PTTCipherDTO): PTTOperationDTO {
        return ApplicationDependencies.getSignalServiceAccountManager().updatePTTChannel(content)
    }

    @Throws(IOException::class, Exception::class)
    fun sendSyncMessage(content: PTTCipherDTO): PTTOperationDTO {
        return ApplicationDependencies.getSignalServiceAccountManager().updatePTTChannel(content)
    }

    /**
     * Unlike the other senders, it takes no encrypted content and returns the account manager's
     * pttPeriodicInfo.
     */
    @Throws(IOException::class, Exception::class)
    fun sendSyncInfoMessage(): PTTSyncChannelInfos {
        return ApplicationDependencies.getSignalServiceAccountManager().pttPeriodicInfo
    }

    /**
     * Returns nothing, so success is shown only by not throwing; leave relies on this before it
     * deletes the local record.
     */
    @Throws(IOException::class, Exception::class)
    fun sendLeaveMessage(content: PTTCipherDTO) {
        ApplicationDependencies.getSignalServiceAccountManager().leavePTTChannel(content)
    }

    @Throws(IOException::class, Exception::class)
    fun sendRemoveMemberMessage(content: PTTCipherDTO): PTTOperationDTO {
        return ApplicationDependencies.getSignalServiceAccountManager().updatePTTChannel(content)
    }

    @Throws(IOException::class, Exception::class)
    fun sendAddMembersMessage(content: PTTCipherDTO): PTTOperationDTO {
        return ApplicationDependencies.getSignalServiceAccountManager().updatePTTChannel(content)
    }

    /**
     * The participant map, which includes the local number added by create, goes in the third
     * constructor position. The encrypted JSON is returned as raw bytes for the caller to wrap.
     */
    @Throws(IOException::class)
    fun getCipherCreateMessage(
        channelId: String,
        channelTitle: String,
        participants: HashMap<String, PTTMember?>
    ): ByteArray {
        // A null from toJson fails the !! below with a NullPointerException, as in every builder
        // here.
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, channelTitle, participants, null, PTTActionType.CREATE.value, null, null, null
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    @Throws(IOException::class)
    fun getCipherTitleChangedMessage(
        channelId: String,
        newTitle: String
    ): ByteArray {
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, newTitle, null, null, PTTActionType.TITLE_CHANGED.value, null, null, null
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    @Throws(IOException::class)
    fun getCipherMuteMessage(
        channelId: String,
        isMute: Boolean
    ): ByteArray {
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, null, null, isMute, PTTActionType.MUTE.value, null, null, null
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    @Throws(IOException::class)
    fun getCipherSyncMessage(
        channelId: String
    ): ByteArray {
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, null, null, null, PTTActionType.SYNC.value, null, null, null
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    /**
     * Unlike the operation builders, the channel list, alert, token and speaking builders return a
     * finished PTTCipherDTO rather than bytes.
     */
    @Throws(IOException::class)
    fun getCipherChannelListMessage(pttIds: List<String>): PTTCipherDTO {
        val json = JsonUtils.toJson(
            PTTRequestInfoDTO(pttIds)
        )
        return PTTCipherDTO(encryptContentWithSignalingKey(json!!))
    }

    @Throws(IOException::class)
    fun getCipherAlertMessage(channelId: String): PTTCipherDTO {
        val json = JsonUtils.toJson(
            PTTAlertDTO(channelId)
        )
        return PTTCipherDTO(encryptContentWithSignalingKey(json!!))
    }

    @Throws(IOException::class)
    fun getCipherTokenMessage(channelId: String): PTTCipherDTO {
        // Only the channel id is filled in; the other two token fields are sent as null.
        val json = JsonUtils.toJson(
            PTTTokenDTO(channelId, null, null)
        )
        return PTTCipherDTO(encryptContentWithSignalingKey(json!!))
    }

    @Throws(IOException::class)
    fun getCipherSpeakingMessage(
        channelId: String,
        isSpeaking: Boolean
    ): PTTCipherDTO {
        val json = JsonUtils.toJson(
            PTTSpeakingDTO(channelId, isSpeaking)
        )
        return PTTCipherDTO(encryptContentWithSignalingKey(json!!))
    }

    @Throws(IOException::class)
    fun getCipherLeaveMessage(
        channelId: String,
        memberNumbers: ArrayList<String>
    ): ByteArray {
        // The replacement numbers go in the sixth constructor position, the one
        // getCipherAddAdminMessage uses for new admins.
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, null, null, null, PTTActionType.LEAVE.value, memberNumbers, null, null
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    @Throws(IOException::class)
    fun getCipherAddMembersMessage(
        channelId: String,
        participantTobeAdd: List<PTTMember?>
    ): ByteArray {
        // Members travel as whole PTTMember objects, each carrying the memberKey set by
        // addMembers, in a ninth argument that the other operations leave out.
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, null, null, null, PTTActionType.ADDED_MEMBERS.value, null, null, null, participantTobeAdd
            )

        )
        return encryptContentWithSignalingKey(json!!)
    }

    @Throws(IOException::class)
    fun getCipherRemoveMemberMessage(
        channelId: String,
        participantTobeRemove: List<String>
    ): ByteArray {
        // Removed numbers go in the eighth position, while getCipherRemoveAdminMessage uses the
        // seventh. The position of each list is what gives it its meaning.
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, null, null, null, PTTActionType.REMOVED_MEMBERS.value, null, null, participantTobeRemove
            )

        )
        return encryptContentWithSignalingKey(json!!)
    }

    /**
     * Stores the channel with the given key, or with a newly generated one when channelKey is
     * null, encoded as Base64. Members and admins come from the reply, split by admin flag.
     * Failures are logged and swallowed, so callers see them only when a later key lookup returns
     * null.
     */
    fun createLocalPTTChannel(context: Context, name: String, pttId: String, createResponse: PTTOperationDTO, channelKey: Key? = null) {
        try {
            val key = channelKey ?: generateChannelKey()

            val admins = createResponse.allParticipants?.filter {
                it.value.admin
            }?.keys

            val members = createResponse.allParticipants?.filter {
                !it.value.admin
            }?.keys

            DatabaseFactory.getPttChannelTable(context).createPTTChannel(
                channelId = pttId,
                title = name,
                key = keyToString(key),
                membersList = members?.joinToString(", "),
                adminsList = admins?.joinToString(", ")
            )

        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    @Throws(IOException::class)
    fun getCipherAddAdminMessage(
        channelId: String,
        participantTobeMakeAdmin: List<String>
    ): ByteArray {
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, null, null, null, PTTActionType.ADDED_ADMINS.value, participantTobeMakeAdmin, null, null
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    @Throws(IOException::class)
    fun getCipherRemoveAdminMessage(
        channelId: String,
        participantTobeRevokeAdmin: List<String>
    ): ByteArray {
        val json = JsonUtils.toJson(
            PTTOperationDTO(
                channelId, null, null, null, PTTActionType.REMOVED_ADMINS.value, null, participantTobeRevokeAdmin, null
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    /**
     * The result is the cipher's IV followed by the ciphertext, so a receiver reads the IV first.
     * Any failure goes to ExceptionHandlerUtil and returns an empty array instead of throwing.
     */
    fun encryptContentWithSignalingKey(content: String): ByteArray {
        return try {
            // A new SymmetricCipher is made for each call, and its iv is read from that same
            // instance after encryption.
            val symCipher = SymmetricCipher()
            val encryptedPTTData = symCipher.encryptedData(content.toByteArray(), Cipher.ENCRYPT_MODE)
            ByteUtil.combine(symCipher.iv, encryptedPTTData)
        } catch (e: Exception) {
            ExceptionHandlerUtil.captureException(e)
            ByteArray(0)
        }
    }

    /**
     * Returns sixteen random bytes. A missing SHA1PRNG provider becomes an AssertionError, an
     * Error that passes through catch (e: Exception) blocks such as the one in create.
     */
    fun allocateChannelId(): ByteArray {
        try {
            val bytes = ByteArray(16)
            val random = SecureRandom.getInstance("SHA1PRNG")
            random.nextBytes(bytes)
            return bytes
        } catch (e: NoSuchAlgorithmException) {
            throw AssertionError(e)
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun generateChannelKey(): Key {
        val symCipher = SymmetricCipher()
        return symCipher.generateSymmetricKey
    }

    fun keyToString(channelKey: Key): String {
        return Base64.encodeBytes(channelKey.encoded)
    }

    /**
     * Returns null when participants is null, when no key is stored for pttId, or when any
     * member's key fails, so it never returns a partial map. The PTTMember objects passed in are
     * mutated. The map is keyed by number, so a repeated number keeps its last entry.
     */
    fun getKeyGenerateChannelMembers(context: Context, participants: List<PTTMember>?, pttId: String): HashMap<String, PTTMember?>? {
        participants ?: return null
        try {
            val membersWithEncryptedKey: HashMap<String, PTTMember?> = hashMapOf()
            val key = DatabaseFactory.getPttChannelTable(context).getPTTChannelKey(pttId) ?: return null
            participants.forEach {
                it.memberKey = generatePTTMemberKey(context, it.number!!, key)
                membersWithEncryptedKey[it.number] = it
            }
            return membersWithEncryptedKey
        } catch (e: Exception) {
            Log.e(TAG, e.message)
            return null
        }
    }

    @Throws(IOException::class)
    fun generatePTTMemberKey(context: Context, memberNumber: String, channelKeyStr: String): String {
        val encryptedPTTMemberKeyForMember = getEncryptedKey(context, memberNumber, GroupEncryption.stringToKey(channelKeyStr))
        return Base64.encodeBytes(encryptedPTTMemberKeyForMember)
    }

    @Throws(IOException::class)
    fun getEncryptedKey(context: Context, memberNumber: String, channelKey: Key): ByteArray {
        val identityKeyPair = IdentityKeyUtil.getIdentityKeyPair(context)
        val member = Recipient.from(context, Address.fromSerialized(memberNumber), false)

        RetrieveProfileJob(member, true).handleProfileFetch(
            member,
            context,
            true,
            emptyList(),
            false
        )
        val memberPublicKey = DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromExternal(context, memberNumber)).get().identityKey.publicKey

        val pttMemberKey = Curve25519AsymmetricCipher()
            .encryptBytesForEphemeral(
                channelKey.encoded,
                memberPublicKey,
                identityKeyPair.privateKey,
                identityKeyPair.publicKey.publicKey,
                identityKeyPair.publicKey.publicKey
            )

        return pttMemberKey
    }

    /**
     * The activation payload pairs the channel id with the map from getKeyGenerateChannelMembers,
     * each entry carrying that member's encrypted channel key.
     */
    @Throws(IOException::class)
    fun getCipherActivationMessage(
        channelId: String,
        membersWithKeys: HashMap<String, PTTMember?>
    ): ByteArray {
        val json = JsonUtils.toJson(
            PTTActivationDTO(
                channelId, membersWithKeys
            )
        )
        return encryptContentWithSignalingKey(json!!)
    }

    @Throws(IOException::class)
    fun sendActivationMessage(content: PTTCipherDTO): Boolean {
        return try {
            ApplicationDependencies.getSignalServiceAccountManager().setActivePTTChannel(content)
            Log.d(TAG, "Activation message success.")
            true
        } catch (e: Exception) {
            Log.d(TAG, "Activation message failed.")
            false
        }
    }
}
