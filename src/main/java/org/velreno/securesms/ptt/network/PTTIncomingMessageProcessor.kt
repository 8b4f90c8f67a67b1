/*
 * Handles incoming push-to-talk channel messages: it applies channel updates to the local channel
 * table, forwards speaking and alert messages, and decrypts raw PTT content. processUpdateMessage
 * Base64-decodes the message body into a PTTOperationDTO, lets the error manager drop it,
 * dispatches on actionType, then notifies channel observers. Channel creation finds the local
 * user's entry in allParticipants, decrypts that member key with the local identity private key,
 * and stores the channel with the key as Base64. Most other actions rewrite the stored members and
 * admins as comma-separated keys of allParticipants, split by the admin flag.
 * processUpdateMessageDecrypt unwraps raw bytes into a PTTCipherDTO and decrypts its content
 * symmetrically, returning an empty array on any failure.
 */
package org.velreno.securesms.ptt.network

import android.content.Context
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec
import org.velreno.securesms.IncomingMessageComponets.IncomingDataMessage
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.crypto.Curve25519AsymmetricCipher
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupErrorManager
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.model.PTTAlertDTO
import org.velreno.securesms.ptt.model.PTTCipherDTO
import org.velreno.securesms.ptt.model.PTTOperationDTO
import org.velreno.securesms.ptt.model.PTTSpeakingDTO
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom
import org.velreno.securesms.ptt.util.PTTAlertProcessor
import org.velreno.securesms.ptt.util.PTTChannelAddedNotifier
import org.velreno.securesms.ptt.util.PTTChannelErrorManager
import org.velreno.securesms.ptt.util.PTTSpeakingProcessor
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.InvalidMessageException
import org.whispersystems.libsignal.logging.Log
import org.whispersystems.signalservice.api.messages.SignalServiceContent
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.internal.util.Base64

/**
 * Holds no fields, so any instance behaves the same and calls can come in any order.
 */
class PTTIncomingMessageProcessor {

    fun processUpdateMessage(context: Context, incomingMessage: IncomingMessage, source: Recipient) {
        try {
            // Each get() along this chain throws if a part is absent; the catch below then logs
            // it, and no handler or observer notification runs.
            val updateMessage: PTTOperationDTO = JsonUtils.fromJson(Base64.decode((incomingMessage.dataMessage.get() as IncomingDataMessage).pttMessage.get().message.body.get()), PTTOperationDTO::class.java)

            val pttErrorHandler = PTTChannelErrorManager()
            // When the error manager returns true, the message is dropped before dispatch and
            // observers are not notified.
            if (pttErrorHandler.handleErrorIncomingPTTUpdateMessage(context, updateMessage)) return

            Log.d(TAG, "${updateMessage.actionType} message received.")

            // actionType is compared with each enum's value; a value that matches no branch
            // changes nothing but still reaches the notification below.
            when (updateMessage.actionType) {
                PTTActionType.CREATE.value -> {
                    create(context, updateMessage, source)
                }

                PTTActionType.REMOVED_MEMBERS.value -> {
                    removeMembers(context, updateMessage)
                }

                PTTActionType.ADDED_ADMINS.value -> {
                    addAdmins(context, updateMessage)
                }

                PTTActionType.REMOVED_ADMINS.value -> {
                    removeAdmins(context, updateMessage)
                }

                PTTActionType.LEAVE.value -> {
                    leave(context, updateMessage, incomingMessage)
                }

                PTTActionType.TITLE_CHANGED.value -> {
                    titleChanged(context, updateMessage)
                }

                PTTActionType.MUTE.value -> {
                    mute(context, updateMessage)
                }

                PTTActionType.ADDED_MEMBERS.value -> {
                    addedMembers(context, updateMessage, source)
                }
            }
            // Runs after every dispatched action, so handlers that never notify on their own, such
            // as addAdmins or titleChanged, still refresh listeners.
            ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    /**
     * When PTT is not active in preferences, the message is dropped without any log.
     */
    fun processSpeakingMessage(context: Context, incomingMessage: IncomingMessage) {
        if (TextSecurePreferences.isPTTActive(context)) {
            PTTSpeakingProcessor.processMessage(context, incomingMessage)
        }
    }

    fun processAlertMessage(context: Context, incomingMessage: IncomingMessage) {
        if (TextSecurePreferences.isPTTActive(context)) {
            PTTAlertProcessor.processMessage(context, incomingMessage)
        }
    }

    /**
     * Delegates with isJoinByCode left false, so a channel-added notification stays possible.
     */
    @Throws(IOException::class, InvalidMessageException::class)
    fun create(context: Context, updateMessage: PTTOperationDTO?, recipient: Recipient?) {
        handleCreatePTT(context, updateMessage, recipient)
    }

    @Throws(IOException::class, InvalidMessageException::class)
    fun handleCreatePTT(
            context: Context,
            updateMessage: PTTOperationDTO?,
            recipient: Recipient?,
            isJoinByCode: Boolean = false
    ) {
        // Looks up the local user by phone number in the participant map; the first match wins. If
        // nothing matches, or the DTO or map is null, the key is null and nothing is stored.
        val encodedMemberKeyString: String? = updateMessage?.allParticipants?.values?.find { it.number == TextSecurePreferences.getLocalNumber(context) }?.memberKey

        if (encodedMemberKeyString == null) {
            Log.e(TAG, "Member key not found.")
            return
        }

        // The SecretKeySpec only carries the decoded ciphertext bytes; .encoded hands them
        // straight back for decryption, so this spec is never used as an AES key.
        val encodedMemberKeySpec = SecretKeySpec(stringToKey(encodedMemberKeyString).encoded, "AES")
        // Null when the asymmetric decryption yields null; the channel is then not created.
        val decodedMemberKeySpec = handleMyKey(context, encodedMemberKeySpec)

        if (decodedMemberKeySpec == null) {
            Log.e(TAG, "Member key not found.")
            return
        }
        // title and id are force-unwrapped, so a DTO missing either throws out to the catch in
        // processUpdateMessage.
        createLocalPTTChannel(context, updateMessage!!.title!!, updateMessage.id!!, updateMessage, decodedMemberKeySpec, recipient, isJoinByCode)
    }

    fun createLocalPTTChannel(context: Context, title: String, id: String, updateMessage: PTTOperationDTO, decodedMemberKeySpec: Key?, recipient: Recipient?, isJoinByCode: Boolean){
        try {
            // handleCreatePTT always passes a non-null key, so a fresh key is generated only when
            // some other caller passes null.
            val channelKey = decodedMemberKeySpec ?: generateChannelKey()
            // Example: participants a (admin), b and c (not admin) give admins "a" and members "b,
            // c". A null participant map gives null for both.
            val admins = updateMessage.allParticipants?.filter { it.value.admin }?.keys?.joinToString(", ")
            val members = updateMessage.allParticipants?.filter { !it.value.admin }?.keys?.joinToString(", ")
            // A channel already stored is left as it is, and the user is not told again.
            val isNewChannel = DatabaseFactory.getPttChannelTable(context).isUnknownChannel(id)

            // Called whether or not the channel is new; isNewChannel was read first, so it
            // reflects the table before this write.
            DatabaseFactory.getPttChannelTable(context).createPTTChannel(id, title, keyToString(channelKey), members, admins)
            ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
            Log.d(TAG, "$id channel created.")
            // Notifies only for a channel not stored before and not joined by code, and only when
            // the sender is unknown or is not the local user.
            if (isNewChannel && !isJoinByCode){
                if (recipient == null || !recipient.isLocalNumber(context)) {
                    PTTChannelAddedNotifier.notify(context, id, title, recipient?.getDisplayName(context))
                }
            }
        } catch (e: Exception) {
            // The exception is logged and swallowed, so callers cannot tell that the channel was
            // not stored.
            Log.e("PTTOutgoingMessageProcessor", e.message)
        }
    }

    fun removeMembers(context: Context, updateMessage: PTTOperationDTO?) {
        // If the local number is among the removed members, the channel is deleted locally;
        // otherwise only the stored participant lists are refreshed.
        if (updateMessage?.removedMembers != null && updateMessage.removedMembers!!.contains(TextSecurePreferences.getLocalNumber(context))
        ) {
            DatabaseFactory.getPttChannelTable(context).deletePTTChannel(updateMessage.id!!)
            val currentRoom = PTTCurrentRoom
            // The room is exited only when it is initialized and connected to this very channel,
            // so removal from another channel leaves an ongoing call alone.
            if (currentRoom.isInitialize() && currentRoom.isThisChannelConnected(updateMessage.id!!)) {
                currentRoom.exitChannel()
            }
            ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
        } else {
            // These are key sets, joined into strings only when passed; a null DTO makes the id
            // unwrap below throw.
            val members = updateMessage?.allParticipants
                    ?.filter { !it.value.admin }
                    ?.keys
            val admins = updateMessage?.allParticipants
                    ?.filter { it.value.admin }
                    ?.keys
            DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
                    updateMessage!!.id!!,
                    members?.joinToString(", "),
                    admins?.joinToString(", ")
            )
        }
    }

    /**
     * Rebuilds both columns from the full allParticipants snapshot rather than applying a delta;
     * removeAdmins below does exactly the same.
     */
    fun addAdmins(context: Context, updateMessage: PTTOperationDTO?) {
        val members = updateMessage?.allParticipants
                ?.filter { !it.value.admin }
                ?.keys?.joinToString(", ")
        val admins = updateMessage?.allParticipants
                ?.filter { it.value.admin }
                ?.keys?.joinToString(", ")
        DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
                updateMessage!!.id!!,
                members,
                admins
        )
    }

    fun removeAdmins(context: Context, updateMessage: PTTOperationDTO?) {
        val members = updateMessage?.allParticipants
                ?.filter { !it.value.admin }
                ?.keys?.joinToString(", ")
        val admins = updateMessage?.allParticipants
                ?.filter { it.value.admin }
                ?.keys?.joinToString(", ")
        DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
                updateMessage!!.id!!,
                members,
                admins
        )
    }

    fun leave(context: Context, updateMessage: PTTOperationDTO?, message: IncomingMessage) {
        // Compares the envelope source with the local number; a missing data or PTT message makes
        // get() throw, which processUpdateMessage catches.
        val isMessageSentByUs = (message.dataMessage.get() as IncomingDataMessage)
                .pttMessage.get().envelope.source == TextSecurePreferences.getLocalNumber(context)

        if (isMessageSentByUs) {
            val currentRoom = PTTCurrentRoom
            // The id is checked for null or empty before it is unwrapped, so an empty id skips the
            // exit check.
            if (currentRoom.isInitialize() &&
                    !updateMessage?.id.isNullOrEmpty() &&
                    currentRoom.isThisChannelConnected(updateMessage!!.id!!)) {
                currentRoom.exitChannel()
            }

            // The channel is deleted whether or not the room was connected; a null id throws here.
            DatabaseFactory.getPttChannelTable(context).deletePTTChannel(updateMessage!!.id!!)
            ApplicationDependencies.getDatabaseObserver().notifyPTTChannels()
        } else {
            val members = updateMessage?.allParticipants
                    ?.filter { !it.value.admin }
                    ?.keys?.joinToString(", ")
            val admins = updateMessage?.allParticipants
                    ?.filter { it.value.admin }
                    ?.keys?.joinToString(", ")
            DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
                    updateMessage!!.id!!,
                    members,
                    admins
            )
        }
    }

    fun titleChanged (context: Context, updateMessage: PTTOperationDTO?) {
        // A null title changes nothing; note that the title is passed before the id.
        updateMessage?.title?.let {
            DatabaseFactory.getPttChannelTable(context).updateChannelTitle(
                    it,
                    updateMessage.id!!
            )
        }
    }

    fun mute (context: Context, updateMessage: PTTOperationDTO?) {
        // A null mute flag changes nothing; otherwise the flag is stored for this channel id.
        updateMessage?.muted?.let {
            DatabaseFactory.getPttChannelTable(context).updateChannelMuteState(
                    it,
                    updateMessage.id!!
            )
        }
    }

    @Throws(IOException::class, InvalidMessageException::class)
    fun addedMembers(context: Context, updateMessage: PTTOperationDTO?, recipient: Recipient?) {
        // The == true comparison treats a null added list as false. If the local user was added,
        // the full create path runs, including member key decryption; otherwise only the lists are
        // refreshed.
        if (updateMessage?.addedMembers?.any { it.number == TextSecurePreferences.getLocalNumber(context) } == true) {
            create(context, updateMessage, recipient)
        } else {
            val members = updateMessage?.allParticipants
                    ?.filter { !it.value.admin }
                    ?.keys?.joinToString(", ")
            val admins = updateMessage?.allParticipants
                    ?.filter { it.value.admin }
                    ?.keys?.joinToString(", ")
            DatabaseFactory.getPttChannelTable(context).updateAllParticipants(
                    updateMessage!!.id!!,
                    members,
                    admins
            )
        }
    }


    @Throws(NoSuchAlgorithmException::class)
    fun generateChannelKey(): Key {
        return SymmetricCipher().generateSymmetricKey
    }

    fun keyToString(key: Key): String {
        // The stored key string is the Base64 of the key's raw encoded bytes.
        return Base64.encodeBytes(key.encoded)
    }

    @Throws(IOException::class)
    fun stringToKey(key: String): Key {
        // Decodes with the app's own Base64 class and wraps the bytes as an AES SecretKeySpec.
        return SecretKeySpec(org.velreno.securesms.util.Base64.decode(key), "AES")
    }

    @Throws(IOException::class, InvalidMessageException::class)
    fun handleMyKey(context: Context, key: Key): Key? {
        val groupKey = key.encoded
        return getDecryptedKey(context, groupKey)
    }

    @Throws(
            InvalidMessageException::class,
            IOException::class
    )
    fun getDecryptedKey(
            context: Context,
            cipherKey: ByteArray
    ): Key? {
        val asymmetricCipher = Curve25519AsymmetricCipher()
        val myIdentity = IdentityKeyUtil.getIdentityKeyPair(context)
        // The ciphertext is re-encoded as Base64 because the cipher takes a string, and it is
        // decrypted with the local identity private key; a null result returns null instead of a
        // key.
        val decodedKeyString = asymmetricCipher.decryptStringForEphemeral(
                org.velreno.securesms.util.Base64.encodeBytes(cipherKey),
                null,
                myIdentity.privateKey
        ) ?: return null

        // The decrypted string is Base64 and decodes to the AES channel key bytes.
        return SecretKeySpec(org.velreno.securesms.util.Base64.decode(decodedKeyString), "AES")
    }

    /**
     * The raw bytes are Base64-encoded as the body of a SignalServiceDataMessage, read back out of
     * a SignalServiceContent wrapper, and decoded as the JSON of a PTTCipherDTO.
     */
    fun processUpdateMessageDecrypt(
            context: Context,
            content: ByteArray,
            isSpeaking: Boolean,
            isAlert: Boolean
    ): ByteArray {
        return try {
            val signalServiceDataMessage = SignalServiceDataMessage(
                    -1,
                    Base64.encodeBytes(content),
                    false,
                    true,
                    null,
            )
            val signalServiceContent = SignalServiceContent(signalServiceDataMessage)
            val pttCipher: PTTCipherDTO = JsonUtils.fromJson(
                    Base64.decode((signalServiceContent.getDataMessage()
                            .get() as SignalServiceDataMessage)
                            .body.get() as String),
                    PTTCipherDTO::class.java
            )

            // isSpeaking is checked before isAlert, so when both are true the content is parsed as
            // speaking data.
            decryptContentWithSignalingKey(pttCipher.content, isSpeaking, isAlert)
        } catch (e: BadPaddingException) {
            GroupErrorManager.handleBadDecryptForSignalingKey(context)
            e.printStackTrace()
            Log.e(TAG, "PTT process incoming message ignoring... ${Unit}")
            ExceptionHandlerUtil.captureException(e)
            ByteArray(0)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "PTT process incoming message ignoring... ${Unit}")
            ExceptionHandlerUtil.captureException(e)
            ByteArray(0)
        }
    }

    @Throws(
            IOException::class,
            InvalidAlgorithmParameterException::class,
            InvalidKeyException::class,
            NoSuchAlgorithmException::class,
            BadPaddingException::class,
            IllegalBlockSizeException::class,
            NoSuchPaddingException::class
    )
    /**
     * The decrypted bytes are parsed into the DTO type chosen by the flags and serialized again,
     * so callers receive the re-serialized DTO rather than the raw plaintext; malformed JSON
     * throws to the caller.
     */
    fun decryptContentWithSignalingKey(cipherContent: ByteArray, isSpeaking: Boolean, isAlert: Boolean): ByteArray {
        return if(isSpeaking){
            JsonUtils.toJson(
                    JsonUtils.fromJson(
                            SymmetricCipher().decryptData(cipherContent, null, null, 1),
                            PTTSpeakingDTO::class.java)
            ).toByteArray()
        } else if(isAlert) {
            JsonUtils.toJson(
                    JsonUtils.fromJson(
                            SymmetricCipher().decryptData(cipherContent, null, null, 1),
                            PTTAlertDTO::class.java)
            ).toByteArray()
        } else{
            JsonUtils.toJson(
                    JsonUtils.fromJson(
                            SymmetricCipher().decryptData(cipherContent, null, null, 1),
                            PTTOperationDTO::class.java)).toByteArray()
        }
    }

    companion object {
        /**
         * Log tag for this class; createLocalPTTChannel logs its errors under a different literal
         * tag.
         */
        private val TAG = PTTIncomingMessageProcessor::class.java.simpleName
    }
}
