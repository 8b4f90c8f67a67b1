/*
 * Test host for the content areas (exams, polls, tasks): accounts on the in-memory server that
 * this app runs as in turn, a group of them with its key, and a wait on the main looper for work
 * done on other threads. The accounts share the one database of the test's app, as two devices
 * of one test would not.
 */
package org.velreno.securesms.exam

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.msb.vatan.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.velreno.securesms.crypto.IdentityKeyUtil
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.groupsv2.GroupCache
import org.velreno.securesms.groupsv2.GroupEncryption
import org.velreno.securesms.jobs.PushNotificationReceiveJob
import org.velreno.securesms.push.GroupManagerFactory
import org.velreno.securesms.util.Base64
import org.velreno.securesms.util.GroupUtil
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.signalservice.internal.push.GroupCipherDTO
import org.whispersystems.signalservice.internal.push.GroupMember
import org.whispersystems.signalservice.internal.server.LocalServer
import java.security.SecureRandom
import java.time.Duration

class TwoAccounts {
  val app: Context = RuntimeEnvironment.getApplication()
  val server: LocalServer = LocalServer.at(app.getString(R.string.signal_service_url))
  val alice = "+9054" + System.nanoTime() % 100000000
  val bob = alice + "2"

  init {
    become(bob)
    become(alice)
    // The device is online: the in-memory server is always reachable.
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
      ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
  }

  /** Makes [number] the account this app runs as. */
  fun become(number: String) {
    if (server.account(number) == null) server.createAccount(number, "pw", Base64.encodeBytes(ByteArray(52).also { SecureRandom().nextBytes(it) }))
    TextSecurePreferences.setLocalNumber(app, number)
    TextSecurePreferences.setPushServerPassword(app, "pw")
    TextSecurePreferences.setSignalingKey(app, server.account(number)!!.signalingKey)
    server.account(number)!!.identityKey = IdentityKeyUtil.getIdentityKeyPair(app).publicKey.serialize()
  }

  /** A group of [members] made by the current account on the server and here, with its key; its extended id. */
  fun group(vararg members: String): String {
    val self = TextSecurePreferences.getLocalNumber(app)!!
    val groupId = GroupUtil.getEncodedIdChannelOrGroup(ByteArray(16).also { SecureRandom().nextBytes(it) }, false)
    val key = GroupEncryption.keyToString(GroupEncryption.generateGroupKey())
    val all = listOf(self) + members
    GroupManagerFactory.createManager(app).createGroupV2(GroupCipherDTO(GroupEncryption.getCipherCreateMessage(
      GroupUtil.getReducedGroupOrChannelId(groupId), "Class", null,
      HashMap(all.associateWith { GroupMember(it, it == self, it == self, null) }), listOf(self), "", false, false)))
    DatabaseFactory.getGroupDatabase(app).create(groupId, "Class", listOf(Address.fromSerialized(self)), all.map { Address.fromSerialized(it) },
                                                 null, null, key, true, 0, false)
    GroupCache.setGroupKey(groupId, key)
    return groupId
  }

  /** The current account's device is told of new messages and takes them through the receive loop until [done] holds. */
  fun receive(done: () -> Boolean) {
    ApplicationDependencies.getJobManager().add(PushNotificationReceiveJob())
    waitUntil(done)
  }

  fun idle() {
    repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
  }

  /** Runs the main looper until [condition] holds. */
  fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(10)
      idle()
    }
  }
}
