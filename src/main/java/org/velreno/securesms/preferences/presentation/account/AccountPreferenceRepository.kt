/*
 * Gathers the account screen's data and carries out logout or account deletion. Backup status
 * comes from the server's backup list and local key checks. runAccountProcess drives the
 * destructive path: when deleting, it first leaves every stored group, then asks the server to
 * delete the account or log out, and finally wipes local data and exits. An exception at any step
 * makes it return false and skips the wipe.
 */
package org.velreno.securesms.preferences.presentation.account

import android.content.Context

import java.io.IOException

import org.ApplicationContext
import org.velreno.securesms.backup.key.BackupKeyManager
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupActionTypes
import org.velreno.securesms.groupsv2.GroupManagerV2
import org.velreno.securesms.logging.Log
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.recipients.Recipient
import org.velreno.securesms.util.AppWipe
import org.velreno.securesms.util.ExceptionHandlerUtil
import org.velreno.securesms.util.ServiceUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.api.SignalServiceAccountManager
import org.whispersystems.signalservice.internal.push.AccountActivityType

class AccountPreferenceRepository(private val context: Context) {

  /**
   * Reduces the server's backup list to whether any backups exist and the newest timestamp; an
   * IOException is reported and yields null.
   */
  fun fetchBackupSummary(): BackupSummary? {
    return try {
      val backups = ApplicationDependencies.getSignalServiceAccountManager().backupList
      backupSummaryOf(backups!!.map { it.timestamp })
    } catch (e: IOException) {
      ExceptionHandlerUtil.captureException(e)
      null
    }
  }

  fun hasBackupKey(): Boolean = BackupKeyManager.getCurrentOrNull(context) != null

  fun hasStoredPassword(): Boolean = BackupKeyManager.hasStoredPassword(context)

  fun isDeviceSecure(): Boolean = ServiceUtil.getKeyguardManager(context).isDeviceSecure

  fun runAccountProcess(process: AccountProcess): Boolean {
    val deleting = process == AccountProcess.DELETE
    Log.i(TAG, "runAccountProcess(): " + (if (deleting) "deleting the account" else "logging out") + "; local data will be wiped.")
    return try {
      val accountManager: SignalServiceAccountManager = ApplicationDependencies.getSignalServiceAccountManager()
      if (deleting) {
        // Deletion leaves groups first; an IOException from exitGroups lands in the catch below,
        // so the account is neither deleted nor wiped.
        exitGroups()
        ApplicationContext.getInstance(context).onlineStatusSender.onOnlineStopped()
        // The self-initiated mark is set before the server request so the wipe that follows is
        // flagged; the catch clears it again when any step throws.
        AppWipe.markSelfInitiated()
        accountManager.deleteAccount()
      } else {
        AppWipe.markSelfInitiated()
        accountManager.logAccountActivity(AccountActivityType.LOGOUT)
      }
      // Reached only after the server call returned without throwing.
      AppWipe.wipeAndExit(context)
      true
    } catch (e: Exception) {
      Log.w(TAG, "runAccountProcess() failed.", e)
      AppWipe.clearSelfInitiated()
      false
    }
  }

  /**
   * True only when the local number is the group's sole admin; a group missing from the database
   * counts as false.
   */
  private fun isLastGroupAdmin(recipient: Recipient): Boolean {
    val groupId: String = recipient.address.toGroupString()
    val group = DatabaseFactory.getGroupDatabase(context).getGroup(groupId)
    if (!group.isPresent) return false

    val admins = group.get().admins
    val localRecipient: Address = Address.fromSerialized(TextSecurePreferences.getLocalNumber(context))

    return admins.contains(localRecipient) && admins.size == 1
  }

  @Throws(IOException::class)
  fun exitGroups() {
    val groupDatabase = DatabaseFactory.getGroupDatabase(context)
    try {
      // use closes the group reader even if leaving a group throws; the loop walks records until
      // next returns null.
      groupDatabase.groups.use { groups ->
        var record = groups.next
        while (record != null) {
          val id = record.encodedId
          val recipient: Recipient = Recipient.from(context, Address.fromExternal(context, id), false)

          // As sole admin, the first stored member's serialized address is passed to leaveGroup;
          // with no members, no leave is sent for that group.
          if (isLastGroupAdmin(recipient)) {
            val members: List<Recipient> = groupDatabase.getGroupMembers(id, false)
            if (members.isNotEmpty()) {
              val member = members[0].address.serialize()
              leaveGroup(id!!, record.isV2, record.isRestricted, member)
            }
          } else {
            leaveGroup(id!!, record.isV2, record.isRestricted, "")
          }

          record = groups.next
        }
      }
    } catch (e: IOException) {
      // The exception is reported and then rethrown, so runAccountProcess fails instead of
      // deleting the account while groups remain.
      ExceptionHandlerUtil.captureException(e)
      throw e
    }
  }

  @Throws(IOException::class)
  private fun leaveGroup(groupId: String, isV2: Boolean, isRestricted: Boolean, serialized: String) {
    // V2 groups send a leave update through GroupManagerV2 and ignore serialized; other groups go
    // through the factory-made manager, which receives it.
    if (isV2) {
      GroupManagerV2.processOutgoingUpdateMessageBase(context, groupId, null, GroupActionTypes.LEAVE_GROUP, isRestricted, null, null)
    } else {
      GroupManagerFactory.createManager(context).leaveGroup(groupId, serialized)
    }
  }

  companion object {
    private const val TAG = "AccountPreferenceRepo"
  }
}
