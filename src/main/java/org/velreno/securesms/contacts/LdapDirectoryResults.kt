/*
 * Caches directory account results in memory and moves them into the recipient database. remember
 * fills the store and pushes names and directory info to live Recipient objects at once. Each
 * entry is flagged saved when the database already holds its directory info, and needsCheck reads
 * those flags. checkAndSave runs the contact gate on the main dispatcher and calls persist on the
 * IO dispatcher only when the gate returns no blocking message. persist writes registration,
 * contact info and thumbnails in one bulk operation, refreshes notification channel names, and
 * only then marks the entries saved.
 */
package org.velreno.securesms.contacts

import android.content.Context
import android.text.TextUtils
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.velreno.securesms.crypto.kw2.ContactOpenGate
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.notifications.NotificationChannels
import org.velreno.securesms.profiles.ThumbnailHelper
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.LdapAccountInfo

/**
 * Keeps the most recent directory lookup results in memory and writes them into the
 * recipient database on demand.
 */
object LdapDirectoryResults {

  private val store = LdapResultStore()

  @JvmStatic
  operator fun get(number: String?): LdapAccountInfo? {
    // A null number returns null without touching the store; a real lookup also moves that entry
    // to most recently used.
    return if (number == null) null else store[number]
  }

  /**
   * Whether [number] has a cached result that is not yet saved, or a check is forced.
   */
  @JvmStatic
  fun needsCheck(number: String, forcedHit: Boolean): Boolean =
    store.needsCheck(number, forcedHit)

  /** Caches the lookup results (except the local account) and updates the live recipients. */
  @JvmStatic
  fun remember(context: Context, accounts: Collection<LdapAccountInfo>) {
    val db = DatabaseFactory.getRecipientDatabase(context)
    val local = TextSecurePreferences.getLocalNumber(context)

    for (info in accounts) {
      // The local account is never cached or applied to a recipient.
      if (info.pbikId == local) continue
      info.name = info.name.trim()
      info.lastname = info.lastname.trim()
      // An entry counts as saved only when stored settings exist and their directory info is
      // non-empty, so needsCheck stays false for it unless forced.
      val alreadyPersisted = db.getRecipientSettings(Address.fromSerialized(info.pbikId))
        .let { it.isPresent && !it.get().userLdapInfo.isNullOrEmpty() }
      store.put(info, saved = alreadyPersisted)

      // The live recipient gets the new name and info right away, before anything is written to
      // the database.
      val recipient = Recipient.from(context, Address.fromSerialized(info.pbikId), false)
      recipient.name = info.fullName
      recipient.setUserLdapInfo(info.serialize())
      recipient.setUserAboutInfo(info.about)
    }
  }

  /**
   * Runs the contact gate for [number] and persists the cached result when nothing blocks it.
   * Uses its own scope on the main dispatcher.
   */
  @JvmStatic
  fun checkAndSave(
    context: Context,
    number: String,
    onProgress: Runnable,
    onDone: PickResult
  ): Job {
    // Each call builds a fresh scope, so the returned Job is the only handle for cancelling this
    // work.
    val scope = CoroutineScope(Dispatchers.Main)
    return scope.launch {
      val recipient = Recipient.from(context, Address.fromSerialized(number), true)
      // onProgress runs on the main thread, and only when the gate says a check is required,
      // before the blocking check starts.
      if (ContactOpenGate.requiresCheck(context, recipient)) {
        onProgress.run()
      }
      val blocked = ContactOpenGate.blockingMessageWithin(context, recipient)
      if (blocked == null) {
        // Persisting moves to the IO dispatcher; onDone then runs back on the main dispatcher with
        // the gate's result.
        withContext(Dispatchers.IO) { persist(context, listOf(number)) }
      }
      onDone.onResult(blocked)
    }
  }

  /** Writes the cached results for [numbers] into the recipient database and marks them saved. */
  @JvmStatic
  fun persist(context: Context, numbers: Collection<String>) {
    // Numbers with no cached entry, never remembered or already evicted, are dropped; if none
    // remain nothing is written.
    val results = store.getAll(numbers)
    if (results.isEmpty()) return

    val db = DatabaseFactory.getRecipientDatabase(context)

    val registered = results.map { Address.fromSerialized(it.pbikId) }
    // Every cached result is marked registered, and the empty list means no address is marked
    // unregistered here.
    db.setRegistered(registered, emptyList())

    val bulk = db.getBulkOperator(false)

    try {
      for (info in results) {
        val address = Address.fromSerialized(info.pbikId)
        val avatarData = saveThumbnail(context, address, info)

        bulk.setContactInfo(
          address,
          info.fullName,
          null,
          null,
          null,
          null,
          info.serialize(),
          null,
          avatarData,
          info.uuid,
          false,
          info.about,
          null
        )
      }
    } finally {
      // finish runs even when a write throws; such an exception still skips the channel refresh
      // and markSaved, so the entries stay unsaved.
      bulk.finish(false)
    }

    // Refresh notification channel names for the renamed contacts.
    if (NotificationChannels.supported()) {
      db.getRecipientsWithNotificationChannels().use { reader ->
        var sender = reader.next
        while (sender != null) {
          NotificationChannels.updateContactChannelName(context, sender)
          sender = reader.next
        }
      }
    }

    // The flags are set last, so needsCheck keeps reporting true until the whole write has
    // succeeded.
    for (info in results) store.markSaved(info.pbikId)
  }

  /** Stores the thumbnail if it changed; returns its MD5 hash, or null if there is none. */
  fun saveThumbnail(context: Context, address: Address, info: LdapAccountInfo): String? {
    // A null or empty thumbnail gives null avatar data.
    if (TextUtils.isEmpty(info.thumbnail)) return null

    return try {
      val bytes = Base64.decode(info.thumbnail!!)
      // The hash is the Base64 of the MD5 digest of the decoded bytes, compared with the
      // recipient's stored profileThumbnail.
      val thumbHash = Base64.encodeBytes(MessageDigest.getInstance("MD5").digest(bytes))

      // Same thumbnail already stored: nothing to write.
      val current = Recipient.from(context, address, false).profileThumbnail
      if (!TextUtils.isEmpty(current) && current == thumbHash) {
        return thumbHash
      }

      ThumbnailHelper().setThumbnail(context, address, bytes)
      // A new random id is stored in preferences each time a changed thumbnail is written.
      TextSecurePreferences.setProfileThumbnailIdPref(context, SecureRandom().nextInt())
      thumbHash
    } catch (e: NoSuchAlgorithmException) {
      ExceptionHandlerUtil.captureException(e)
      null
    } catch (e: IOException) {
      ExceptionHandlerUtil.captureException(e)
      null
    }
  }

  /**
   * `null` means the gate passed and the contact was persisted; otherwise the blocking message.
   */
  fun interface PickResult {
    fun onResult(blockedMessage: Int?)
  }
}
