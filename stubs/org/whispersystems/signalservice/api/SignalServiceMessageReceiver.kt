// Stand-in for the service library's message receiver: fetches the envelopes the in-memory server
// queued for this device (they stay queued until acknowledged through PushServiceSocket.sendAck).
package org.whispersystems.signalservice.api

import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope
import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration
import org.whispersystems.signalservice.internal.push.PushServiceSocket
import java.io.IOException

class SignalServiceMessageReceiver(
  configuration: SignalServiceConfiguration,
  credentials: CredentialsProvider,
  userAgent: String?
) {

  private val socket = PushServiceSocket(configuration, credentials, userAgent)

  /** True while this client's credentials are accepted by the server. */
  val isConnectedToServer: Boolean
    get() = try { socket.account(); true } catch (e: IOException) { false }

  @Throws(IOException::class)
  fun retrieveMessages(): List<SignalServiceEnvelope> = socket.server.pending(socket.account(), socket.deviceId)
}
