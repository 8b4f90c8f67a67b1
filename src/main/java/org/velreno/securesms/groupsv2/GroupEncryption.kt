/*
 * The group crypto. Group and channel operations travel to the server sealed with this account's
 * signaling key (16-byte IV, then AES-CBC). Group messages are sealed with the group's own AES key
 * (same layout). The group key is made by the group's creator and handed to each member as that
 * member's own copy, sealed for the member's identity key (Curve25519AsymmetricCipher); the server
 * passes each member its copy as myKey, and handleMyKey opens it.
 */
package org.velreno.securesms.groupsv2

import android.content.Context
import android.graphics.Bitmap
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.Key
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import org.velreno.securesms.crypto.Curve25519AsymmetricCipher
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.crypto.SymmetricCipher
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.jobs.RetrieveProfileJob
import org.velreno.securesms.logging.Log
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.BitmapUtil
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.JsonUtils
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.ecc.Curve
import org.whispersystems.libsignal.ecc.ECPublicKey
import org.whispersystems.libsignal.util.ByteUtil
import org.whispersystems.signalservice.internal.push.GroupMember
import org.whispersystems.signalservice.internal.push.GroupMemberKeys
import org.whispersystems.signalservice.internal.push.GroupOperationDTO
import org.whispersystems.signalservice.internal.push.GroupPermission
import org.whispersystems.signalservice.internal.push.GroupV2SyncInfo

object GroupEncryption {

  private const val TAG = "GroupEncryption"

  @JvmStatic
  @Throws(NoSuchAlgorithmException::class)
  fun generateGroupKey(): Key = SymmetricCipher().generateSymmetricKey

  @JvmStatic
  fun keyToString(key: Key): String = Base64.encodeBytes(key.encoded)

  @JvmStatic
  @Throws(IOException::class)
  fun stringToKey(key: String?): Key = SecretKeySpec(Base64.decode(key ?: throw IOException("No key")), "AES")

  /** The operation as JSON, sealed with the signaling key: IV followed by the ciphertext. */
  @JvmStatic
  fun encryptContentWithSignalingKey(content: String): ByteArray {
    return try {
      val cipher = SymmetricCipher()
      ByteUtil.combine(cipher.iv, cipher.encryptedData(content.toByteArray(), Cipher.ENCRYPT_MODE))
    } catch (e: Exception) {
      ExceptionHandlerUtil.captureException(e)
      ByteArray(0)
    }
  }

  /** Opens a server answer; a payload not sealed with this account's key throws BadPaddingException. */
  @JvmStatic
  @Throws(IOException::class, GeneralSecurityException::class)
  fun decryptContentWithSignalingKey(content: ByteArray?): GroupOperationDTO =
    JsonUtils.fromJson(SymmetricCipher().decryptData(content ?: throw IOException("No content"), null, null, 1), GroupOperationDTO::class.java)

  @JvmStatic
  @Throws(IOException::class, GeneralSecurityException::class)
  fun decryptContentWithSignalingKeyForSync(content: ByteArray?): GroupV2SyncInfo =
    JsonUtils.fromJson(SymmetricCipher().decryptData(content ?: throw IOException("No content"), null, null, 1), GroupV2SyncInfo::class.java)

  @JvmStatic
  @Throws(IOException::class)
  fun getCipherCreateMessage(groupId: String, title: String, image: Bitmap?, members: HashMap<String, GroupMember>,
                             admins: List<String>, existingId: String, isChannel: Boolean, isRestricted: Boolean): ByteArray {
    val adminsPermissions = if (isRestricted) {
      HashMap(admins.associateWith { members[it]?.permission ?: GroupPermission(true, true, true, true) })
    } else null
    val dto = GroupOperationDTO.Builder(groupId, GroupActionTypes.CREATE.value)
      .withTitle(title)
      .withAvatar(BitmapUtil.toByteArray(image))
      .withAllMembers(members)
      .withAdmins(admins)
      .withRestricted(isRestricted)
      .build()
    dto.adminsPermissions = adminsPermissions
    Log.i(TAG, "Create message for " + (if (isChannel) "channel" else "group") + (if (existingId.isNotEmpty()) " from an existing one" else ""))
    return encryptContentWithSignalingKey(JsonUtils.toJson(dto))
  }

  @JvmStatic
  @Throws(IOException::class)
  fun getCipherUpdateMessage(dto: GroupOperationDTO): ByteArray = encryptContentWithSignalingKey(JsonUtils.toJson(dto))

  /** Hands the server each member's copy of the group key, which makes the group live. */
  @JvmStatic
  @Throws(IOException::class)
  fun getCipherActivationMessage(groupId: String, keys: HashMap<String, GroupMemberKeys>): ByteArray =
    encryptContentWithSignalingKey(JsonUtils.toJson(GroupOperationDTO.Builder(groupId, GroupActionTypes.CREATE.value).withKeys(keys).build()))

  /**
   * Each member's copy of the group's key, sealed for that member's identity key (fetched from the
   * server when not yet stored). Members the server knows no identity for get no copy.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun getKeyGenerateGroupMembers(context: Context, members: HashMap<String, GroupMember>, groupId: String): HashMap<String, GroupMemberKeys> {
    val groupKey = getGroupKey(context, GroupUtil.getExtendedGroupId(groupId)) ?: throw IOException("No key for the group")
    val localNumber = TextSecurePreferences.getLocalNumber(context)
    val identityKeyPair = IdentityKeyUtil.getIdentityKeyPair(context)
    val others = members.keys.filter { it != localNumber }.map { Recipient.from(context, Address.fromSerialized(it), false) }

    if (others.isNotEmpty()) {
      RetrieveProfileJob(others[0], false).handleProfileFetch(others[0], context, false, others, true)
    }

    val keys = HashMap<String, GroupMemberKeys>()
    for (number in members.keys) {
      val memberKey = identityKeyOf(context, number)
      if (memberKey == null) {
        Log.w(TAG, "No identity for a member, no key copy made.")
        continue
      }
      val sealed = Curve25519AsymmetricCipher().encryptBytesForEphemeral(groupKey.encoded, memberKey, identityKeyPair.privateKey,
                                                                         identityKeyPair.publicKey.publicKey, identityKeyPair.publicKey.publicKey)
      keys[number] = GroupMemberKeys(Base64.encodeBytes(sealed))
    }
    return keys
  }

  /**
   * Opens this account's copy of a group key. With a [source], the copy must have been sealed by
   * that account. Gives null when the copy is not ours or not from the source.
   */
  @JvmStatic
  @Throws(IOException::class)
  fun handleMyKey(context: Context, source: String?, key: Key): Key? {
    val senderKey: ECPublicKey? = if (source.isNullOrEmpty()) {
      null
    } else {
      identityKeyOf(context, source) ?: run {
        val sender = Recipient.from(context, Address.fromSerialized(source), false)
        RetrieveProfileJob(sender, false).handleProfileFetch(sender, context, false, emptyList(), false)
        identityKeyOf(context, source) ?: return null
      }
    }
    val opened = Curve25519AsymmetricCipher().decryptStringForEphemeral(Base64.encodeBytes(key.encoded), senderKey,
                                                                        IdentityKeyUtil.getIdentityKeyPair(context).privateKey) ?: return null
    return SecretKeySpec(Base64.decode(opened), "AES")
  }

  /**
   * Seals content with the group's key (IV, then ciphertext). [groupId] is the group's reduced or
   * extended id. When [signed], the ciphertext is followed by its 64-byte signature made with this
   * account's identity key, which a scheduled message's receivers check. Empty when the group has no key.
   */
  @JvmStatic
  @JvmOverloads
  fun encryptContentWithGroupKey(context: Context, content: ByteArray, groupId: String?, signed: Boolean = false): ByteArray {
    return try {
      val key = getGroupKey(context, GroupUtil.getExtendedGroupId(groupId ?: return ByteArray(0))) ?: run {
        Log.w(TAG, "No key for the group.")
        return ByteArray(0)
      }
      val cipher = SymmetricCipher()
      val sealed = cipher.encryptedData(content, Cipher.ENCRYPT_MODE, key)
      val signature = if (signed) Curve.calculateSignature(IdentityKeyUtil.getIdentityKeyPair(context).privateKey, sealed) else ByteArray(0)
      ByteUtil.combine(cipher.iv, sealed, signature)
    } catch (e: Exception) {
      Log.w(TAG, e)
      ExceptionHandlerUtil.captureException(e)
      ByteArray(0)
    }
  }

  /** Opens what encryptContentWithGroupKey sealed; empty when there is no key or it does not open. */
  @JvmStatic
  fun decryptContentWithGroupKey(context: Context, content: ByteArray?, groupId: String?): ByteArray {
    return try {
      if (content == null || groupId == null) return ByteArray(0)
      val key = getGroupKey(context, GroupUtil.getExtendedGroupId(groupId)) ?: run {
        Log.w(TAG, "No key for the group.")
        return ByteArray(0)
      }
      SymmetricCipher().decryptData(content, key, null, 1)
    } catch (e: Exception) {
      Log.w(TAG, e)
      ByteArray(0)
    }
  }

  /** The group's opened key: from the cache, else from the group table (then cached). */
  private fun getGroupKey(context: Context, groupId: String?): Key? {
    val cached = GroupCache.getGroupKey(groupId)
    if (cached != null) return stringToKey(cached)

    val group = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)
    val stored = if (group.isPresent) group.get().key else null
    if (stored.isNullOrEmpty()) return null

    GroupCache.setGroupKey(groupId, stored)
    return stringToKey(stored)
  }

  private fun identityKeyOf(context: Context, number: String): ECPublicKey? {
    if (number == TextSecurePreferences.getLocalNumber(context)) {
      return IdentityKeyUtil.getIdentityKeyPair(context).publicKey.publicKey
    }
    val identity = DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromSerialized(number))
    return if (identity.isPresent) identity.get().identityKey.publicKey else null
  }
}
