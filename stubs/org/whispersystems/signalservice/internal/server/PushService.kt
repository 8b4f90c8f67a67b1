// Stand-in for the push service (FCM), which can't be had here. An app takes a token and names
// what a push for it runs; the in-memory server keeps each device's token (setGcmId) and pushes to
// it whenever it queues an envelope for that device. Pushes are handed on one at a time, off the
// caller's thread, as they would arrive from outside.
package org.whispersystems.signalservice.internal.server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

object PushService {

  private val receivers = ConcurrentHashMap<String, Runnable>()
  private val delivery = Executors.newSingleThreadExecutor { Thread(it, "push").apply { isDaemon = true } }

  /** A new token for an app to register under. */
  @JvmStatic
  fun newToken(): String = UUID.randomUUID().toString()

  /** What runs when a push comes for [token]. */
  @JvmStatic
  fun register(token: String, receiver: Runnable) {
    receivers[token] = receiver
  }

  fun push(token: String) {
    receivers[token]?.let { delivery.execute(it) }
  }
}
