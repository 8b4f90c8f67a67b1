/*
 * Handles incoming group and channel traffic. It decrypts message content and turns update
 * messages into GroupOperationDTO objects. It then applies each action to local state and records
 * a notice for it. processMessage and processUpdateMessageDecrypt work on raw bytes.
 * processUpdateMessage decodes the Base64 JSON body of an IncomingMessage, runs the error checks
 * of GroupErrorManager or ChannelErrorManager (chosen by isChannel), and dispatches on actionType
 * to one handler. Each handler takes the sender from the envelope, changes local data through the
 * caller's updateGroupInfo callback or localGroupCreate, and returns the Long from
 * createStoreMessage, or -1 when nothing is stored; the same SQLiteDatabase is passed along to
 * both.
 */
package org.velreno.securesms.groupsv2

import android.content.Context

import java.security.Key
import java.util.HashSet

import javax.crypto.BadPaddingException
import javax.crypto.spec.SecretKeySpec

import net.sqlcipher.database.SQLiteDatabase

import org.velreno.securesms.IncomingMessageComponets.IncomingDataMessage
import org.velreno.securesms.IncomingMessageComponets.IncomingMessage
import org.velreno.securesms.channel.ChannelErrorManager
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobs.DeleteChatJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.pinnedmessage.PinnedMessageManager
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.api.messages.SignalServiceContent
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.util.Base64

open class GroupIncomingMessageProcessor : GroupMessageProcessor() {
  companion object {
    private const val TAG = "GroupIncomingMessageProcessor"
  }

  //Decrypts group content with the group key; channel content is returned as is
  internal fun processMessage(context: Context, cipherContent: ByteArray, source: String?, isChannel:Boolean = false): ByteArray {
    // The error managers are consulted before any decryption. When one reports the content as
    // handled, an empty array comes back, so callers must read an empty result as nothing to
    // process.
    if(!isChannel &&  GroupErrorManager.handleErrorIncomingGroupMessage(context, cipherContent, source)){
      return byteArrayOf()
    }
    if(isChannel && ChannelErrorManager.handleErrorIncomingGroupMessage(context, cipherContent, source)){
      return byteArrayOf()
    }

    // Channel bytes are passed through unchanged; only group content goes through GroupEncryption,
    // which also receives the sender.
    if (isChannel) {
      return cipherContent
    } else return GroupEncryption.decryptContentWithGroupKey(context, cipherContent, source)
  }

  //It processes ciphercontent with updateGroupInfo()
  internal fun processUpdateMessage(
    context: Context,
    incomingMessage: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel: Boolean,
    transaction: SQLiteDatabase
  ): Long {
    // The updateGroupInfo callback and the transaction are forwarded unchanged to the chosen
    // handler, whose return value becomes the result here.
    try {
      // The data message, its group message and the body are each fetched with get() and cast. A
      // failed cast throws, and the catch below turns that into -1.
      val dataMessage = incomingMessage.dataMessage.get() as IncomingDataMessage;
      val message: String = (dataMessage.groupMessage.get() as IncomingDataMessage.GroupMessage).message.body.get() as String;
      // The body text is Base64 of the JSON form of a GroupOperationDTO; it is decoded to bytes
      // first and then parsed.
      val groupOperationDTO = JsonUtils.fromJson(Base64.decode(message),
        GroupOperationDTO::class.java)

      // The group check receives the whole incoming message, while the channel check sees only the
      // DTO. If either reports the update as handled, no handler runs and -1 is returned.
      if(!isChannel &&  GroupErrorManager.handleErrorIncomingGroupUpdate(context, groupOperationDTO, incomingMessage)){
        return -1
      }
      if(isChannel &&  ChannelErrorManager.handleErrorIncomingGroupUpdate(context, groupOperationDTO)){
        return -1
      }
      if (isChannel) {
        Log.d(TAG, "Channel update message received. Action type: ${groupOperationDTO.actionType}. Channel Id: ${groupOperationDTO.getExtendedId(true)}")
      }
      else {
        Log.d(TAG, "GroupV2 update message received. Action type: ${groupOperationDTO.actionType}. Group Id: ${groupOperationDTO.getExtendedId(false)}.")
      }
      // Dispatch compares the raw int with each enum value in turn. For example, an actionType
      // equal to GroupActionTypes.TITLE_UPDATE.value runs titleUpdate. Only the
      // UPDATE_ADMIN_PERMISSION branch is not given isChannel.
      val actionType: Int = groupOperationDTO.actionType
      return when {
        actionType == GroupActionTypes.CREATE.value -> {
          create(context, groupOperationDTO, incomingMessage, isChannel, transaction)
        }
        actionType == GroupActionTypes.ADD.value -> {
          addMembers(context, groupOperationDTO, incomingMessage, updateGroupInfo,isChannel, transaction)
        }
        actionType == GroupActionTypes.REMOVE.value -> {
          removeMembers(context, groupOperationDTO, incomingMessage, updateGroupInfo, isChannel, transaction)
        }
        actionType == GroupActionTypes.ADDED_ADMIN.value -> {
          addOrRemoveAdmins(context, groupOperationDTO, incomingMessage, true, updateGroupInfo, isChannel, transaction)
        }
        actionType == GroupActionTypes.REMOVED_ADMIN.value -> {
          addOrRemoveAdmins(context, groupOperationDTO, incomingMessage, false, updateGroupInfo, isChannel, transaction)
        }
        actionType == GroupActionTypes.TITLE_UPDATE.value -> {
          titleUpdate(context, groupOperationDTO, incomingMessage, updateGroupInfo, isChannel, transaction)
        }
        actionType == GroupActionTypes.PERMISSION_UPDATE.value -> {
          permissionUpdate(context, groupOperationDTO, incomingMessage, updateGroupInfo, isChannel, transaction)
        }
        actionType == GroupActionTypes.LEAVE_GROUP.value -> {
          leave(context, groupOperationDTO, incomingMessage, updateGroupInfo, isChannel, transaction)
        }
        actionType == GroupActionTypes.AVATAR_UPDATE.value -> {
          avatarUpdate(context, groupOperationDTO, incomingMessage, updateGroupInfo, isChannel, transaction)
        }
        actionType == GroupActionTypes.UPDATE_ADMIN_PERMISSION.value -> {
          adminPermissionUpdate(context, groupOperationDTO, incomingMessage, updateGroupInfo, transaction)
        }
        actionType == GroupActionTypes.CREATE_PIN.value -> {
          createPin(context, groupOperationDTO, incomingMessage, isChannel, updateGroupInfo, transaction)
        }
        actionType == GroupActionTypes.DELETE_PIN.value -> {
          deletePin(context, groupOperationDTO, incomingMessage, isChannel, updateGroupInfo, transaction)
        }
        else -> {
          // An unrecognised action type stores nothing and yields -1.
          return -1
        }
      }
    } catch (e: Exception) {
      // Any exception from parsing, the checks or a handler is logged and reported but not
      // rethrown. The update is dropped and the method falls through to -1.
      e.printStackTrace()
      Log.e(TAG, "GroupV2 process incoming message ignoring... ${Unit}")
      ExceptionHandlerUtil.captureException(e)
    }

    return -1;

  }

  //It processes ciphercontent
  internal fun processUpdateMessageDecrypt(context: Context, content: ByteArray, source: String, isChannel: Boolean): ByteArray {
    try {
      // The raw bytes are wrapped as a Base64 body of a SignalServiceContent and read straight
      // back. After the Base64 decode this gives the JSON of a GroupCipherDTO.
      val base64Content = Base64.encodeBytes(content)
      val signalServiceContent = SignalServiceContent(SignalServiceDataMessage(-1, base64Content, true, false, null))

      val dto: GroupCipherDTO =
        JsonUtils.fromJson(Base64.decode((signalServiceContent.dataMessage.get() as SignalServiceDataMessage).body.get() as String), GroupCipherDTO::class.java)

      val encryptedContent = dto.content

      // The DTO content is encrypted with the signaling key rather than a group key. Decrypting it
      // yields the GroupOperationDTO.
      val groupOperationDTO = GroupEncryption.decryptContentWithSignalingKey(encryptedContent)

      val actionType: Int = groupOperationDTO.actionType
      // Only CREATE and ADD operations for groups that carry myKey reach the key step. The string
      // key becomes an AES SecretKeySpec and goes to handleMyKey with a null source. A non-null
      // result is cached as a string under the extended group id before the JSON is returned.
      if (actionType == GroupActionTypes.CREATE.value || actionType == GroupActionTypes.ADD.value) {
        if (groupOperationDTO.myKey != null && !isChannel) {
          val key = GroupEncryption.stringToKey(groupOperationDTO.myKey)
          val secretKey = SecretKeySpec(key.encoded, "AES")
          val groupKey: Key? = GroupEncryption.handleMyKey(context, null, secretKey)
          if (groupKey != null)
            GroupCache.setGroupKey(
              GroupUtil.getExtendedGroupId(groupOperationDTO.groupId),
              GroupEncryption.keyToString(groupKey)
            )
        }
      }
      // The decrypted operation is re-serialised to JSON bytes, so the output holds plaintext.
      return JsonUtils.toJson(groupOperationDTO).toByteArray()

    } catch (e: BadPaddingException) {
      //handle bad decrypt event for group
      GroupErrorManager.handleBadDecryptForSignalingKey(context)
      // After the bad-decrypt notice, this failure is logged and reported the same way as any
      // other failure.
      e.printStackTrace()
      Log.e(TAG, "GroupV2 process incoming message ignoring... ${Unit}")
      ExceptionHandlerUtil.captureException(e)
    } catch (e: Exception) {
      e.printStackTrace()
      Log.e(TAG, "GroupV2 process incoming message ignoring... ${Unit}")
      ExceptionHandlerUtil.captureException(e)
    }

    // Every failure path ends here with an empty array, matching the empty result of
    // processMessage.
    return byteArrayOf()

  }


  /**
   * For a group, myKey is decoded to an AES key and passed to handleMyKey together with the
   * sender. A null result stops the method with -1 before anything is created. A channel is
   * created with a null key. The local group is created before createStoreMessage, so if source is
   * null the group already exists when the !! throws.
   */
  fun create(context: Context, dto: GroupOperationDTO, message: IncomingMessage, isChannel:Boolean, database: SQLiteDatabase): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    val groupKey: Key?
    if (!isChannel) {
      val secretKey = GroupEncryption.stringToKey(dto.myKey)
      val newGroupKey = SecretKeySpec(secretKey.encoded, "AES")
      groupKey = GroupEncryption.handleMyKey(context, source, newGroupKey)
      if (groupKey == null)
        return -1
    } else {
      groupKey = null
    }
    localGroupCreate(context, dto.avatar, dto.title, dto, dto.getExtendedId(isChannel), groupKey)
    return createStoreMessage(context, dto, source!!, null, GroupActionTypes.CREATE, database, isChannel)
  }

  /**
   * When the local number is in addedMemberList, this device is treated as joining. It then
   * follows the same key and localGroupCreate path as create, and the ADD notice has no
   * changed-member list. Otherwise the callback receives the avatar with a null title, and the
   * notice lists the changed members from getChangedMembers.
   */
  fun addMembers(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel:Boolean,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    // The list is compared with the local number from TextSecurePreferences, so the entries must
    // use that same format.
    if (dto.addedMemberList.contains(TextSecurePreferences.getLocalNumber(context))) {
      val groupKey: Key?
      if (!isChannel) {
        val secretKey = GroupEncryption.stringToKey(dto.myKey)
        val newGroupKey = SecretKeySpec(secretKey.encoded, "AES")
        groupKey = GroupEncryption.handleMyKey(context, source, newGroupKey)
        if (groupKey == null)
          return -1
      } else {
        groupKey = null
      }
      localGroupCreate(context, dto.avatar, dto.title, dto, dto.getExtendedId(isChannel), groupKey)
      return createStoreMessage(context, dto, source!!, null, GroupActionTypes.ADD, database, isChannel)
    }
    Log.i(TAG, "GroupV2 process add members size : ${dto.addedMemberList.size}")
    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, dto.avatar, database)
    return createStoreMessage(context, dto, source!!, getChangedMembers(GroupActionTypes.ADD.value, dto), GroupActionTypes.ADD, database, isChannel)
  }

  /**
   * When the local number is among the removed members, a DeleteChatJob is queued for the extended
   * id and -1 is returned. In that case the callback is not run and no notice is stored. Otherwise
   * the callback gets a null title and a null avatar.
   */
  fun removeMembers(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel: Boolean,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    if (dto.removedMemberList.contains(TextSecurePreferences.getLocalNumber(context))) {
      ApplicationDependencies.getJobManager().add(
        DeleteChatJob(
          HashSet<Long>(), true, 6,  HashSet<String>(), false,  HashSet<String>(), dto.getExtendedId(isChannel)
        )
      )
      return -1
    }
    Log.i(TAG, "GroupV2 process removed members size : ${dto.removedMemberList.size}")
    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, null, database)
    return createStoreMessage(context, dto, source!!, getChangedMembers(GroupActionTypes.REMOVE.value, dto), GroupActionTypes.REMOVE, database, isChannel)
  }

  /**
   * isAdded picks ADDED_ADMIN or REMOVED_ADMIN, but that choice only feeds getChangedMembers. The
   * notice itself is stored with GroupActionTypes.UNKNOWN.
   */
  fun addOrRemoveAdmins(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    isAdded: Boolean,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel: Boolean,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    val actionType = if (isAdded) GroupActionTypes.ADDED_ADMIN
    else GroupActionTypes.REMOVED_ADMIN

    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, null, database)

    // Runs after the callback has applied the admin change, with the same DTO and channel flag.
    sendCallSettings(dto, isChannel);

    return createStoreMessage(context, dto, source!!, getChangedMembers(actionType.value, dto), GroupActionTypes.UNKNOWN, database, isChannel)
  }

  /**
   * Of all the handlers, only this one hands dto.title to the callback.
   */
  fun titleUpdate(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel: Boolean,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    Log.i(TAG, "GroupV2 process title update Title : ${dto.title}")
    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, dto.title, null, database)
    return createStoreMessage(context, dto, source!!, getChangedMembers(GroupActionTypes.TITLE_UPDATE.value, dto), GroupActionTypes.TITLE_UPDATE, database, isChannel)
  }

  fun avatarUpdate(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel: Boolean,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    Log.i(TAG, "GroupV2 process avatar update")
    // A null avatar is replaced by an empty array, so the callback gets a non-null value here,
    // unlike the null that other handlers pass.
    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, dto.avatar ?: byteArrayOf(), database)
    return createStoreMessage(context, dto, source!!, getChangedMembers(GroupActionTypes.AVATAR_UPDATE.value, dto), GroupActionTypes.AVATAR_UPDATE, database, isChannel)
  }

  fun permissionUpdate(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel: Boolean,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    // The permission change is worked out from the extended id and dto.permission before the
    // callback runs. It is then handed to the createStoreMessage overload that takes one more
    // argument.
    val permissionChange = getPermissionChange(context, dto.getExtendedId(isChannel), dto.permission)
    Log.i(TAG, "GroupV2 process permission update")
    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, null, database)
    return createStoreMessage(context, dto, source!!, getChangedMembers(GroupActionTypes.PERMISSION_UPDATE.value, dto), GroupActionTypes.PERMISSION_UPDATE, database, permissionChange, isChannel)
  }

  /**
   * Unlike removeMembers, this handler has no special case for the local user. Every leave updates
   * group info and stores a LEAVE_GROUP notice with the changed members.
   */
  fun leave(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    isChannel: Boolean,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, null, database)
    return createStoreMessage(context, dto, source!!, getChangedMembers(GroupActionTypes.LEAVE_GROUP.value, dto), GroupActionTypes.LEAVE_GROUP, database, isChannel)
  }

  /**
   * There is no channel flag, so the id is always built with getExtendedId(false) and false is
   * passed to createStoreMessage. The change from getRestrictedGroupPermissionChange is computed
   * before the callback, and the notice is stored as UNKNOWN.
   */
  fun adminPermissionUpdate(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    val adminsPermissionChange = getRestrictedGroupPermissionChange(context, dto.getExtendedId(false), dto.adminsPermissions);
    updateGroupInfo(context, dto.getExtendedId(false), dto, null, null, database)
    return createStoreMessage(context, dto, source!!, getChangedMembers(GroupActionTypes.UPDATE_ADMIN_PERMISSION.value, dto), GroupActionTypes.UNKNOWN, database, false, adminsPermissionChange)
  }

  fun createPin(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    isChannel: Boolean,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    // The thread id comes from the envelope's group id, not from dto.groupId. That value then goes
    // to PinnedMessageManager alongside the thread id.
    val extendedId = GroupUtil.getExtendedId((message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.groupId, isChannel);
    val threadDatabase = DatabaseFactory.getThreadDatabase(context)
    val threadId = threadDatabase.getThreadIdForAddress(Address.fromSerialized(extendedId))
    // A null timestamp list is treated as empty, and an empty list leaves isAccessible false, so
    // the result is -1.
    val pinnedMessageTimestamps = dto.pinMessageTimestamp ?: emptyList()

    var isAccessible = false
    // The loop stops at the first timestamp found in either the SMS or the MMS store. For example,
    // with timestamps a and b where only b exists locally, isAccessible becomes true on the second
    // pass.
    for (timestamp in pinnedMessageTimestamps) {
      val isMessageExists = DatabaseFactory.getSmsDatabase(context).isMessageExists(timestamp) || DatabaseFactory.getMmsDatabase(context).isMessageExists(timestamp)
      if (isMessageExists){
        isAccessible = true
        break
      }
    }
    val newPinnedMessageManager = PinnedMessageManager()
    // The pin is passed to PinnedMessageManager before the accessibility check, so it is applied
    // even when none of the messages exist locally. Only the callback and the stored notice are
    // skipped in that case.
    newPinnedMessageManager.handleGroupPinnedMessage(threadId,pinnedMessageTimestamps,true,dto.groupId,isChannel, context)
    if(!isAccessible) return -1;

    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, null, database)
    return createStoreMessage(context, dto, source!!, null, GroupActionTypes.CREATE_PIN, database, isChannel, null)
  }

  fun deletePin(
    context: Context,
    dto: GroupOperationDTO,
    message: IncomingMessage,
    isChannel: Boolean,
    updateGroupInfo: (context: Context, groupId: String, groupOperationDTO: GroupOperationDTO, title: String?, avatar: ByteArray?, database: SQLiteDatabase) -> Unit,
    database: SQLiteDatabase
  ): Long {
    val source = (message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.source
    val extendedId = GroupUtil.getExtendedId((message.dataMessage.get() as IncomingDataMessage).groupMessage.get().envelope.groupId, isChannel);
    val threadDatabase = DatabaseFactory.getThreadDatabase(context)
    val threadId = threadDatabase.getThreadIdForAddress(Address.fromSerialized(extendedId))
    val pinnedMessageTimestamps = dto.pinMessageTimestamp ?: emptyList()

    var isAccessible = false
    // This is the same existence check as in createPin, over the SMS and MMS stores.
    for (timestamp in pinnedMessageTimestamps) {
      val isMessageExists = DatabaseFactory.getSmsDatabase(context).isMessageExists(timestamp) || DatabaseFactory.getMmsDatabase(context).isMessageExists(timestamp)
      if (isMessageExists){
        isAccessible = true
        break
      }
    }
    // Here the check comes before PinnedMessageManager, so an unpin is applied only when at least
    // one timestamp is found locally.
    if(!isAccessible) return -1;
    val newPinnedMessageManager = PinnedMessageManager()
    newPinnedMessageManager.handleGroupPinnedMessage(threadId,pinnedMessageTimestamps,false,dto.groupId,isChannel, context)
    updateGroupInfo(context, dto.getExtendedId(isChannel), dto, null, null, database)
    return createStoreMessage(context, dto, source!!, null, GroupActionTypes.DELETE_PIN, database, isChannel, null)
  }

}
