// Stand-in for the service library's push socket: the authenticated channel of one client to the
// service. Every call is made on the in-memory server kept for the configured address
// (internal.server.LocalServer), as the account behind the credentials.
package org.whispersystems.signalservice.internal.push

import org.whispersystems.signalservice.api.util.CredentialsProvider
import org.whispersystems.signalservice.internal.configuration.SignalServiceConfiguration
import org.whispersystems.signalservice.internal.server.LocalServer
import java.io.IOException

class PushServiceSocket(
  configuration: SignalServiceConfiguration,
  private val credentials: CredentialsProvider,
  val userAgent: String?
) {

  val server: LocalServer = LocalServer.at(configuration.serviceUrl)

  val localNumber: String
    get() = credentials.user

  val deviceId: Int
    get() = credentials.deviceId

  /** The caller's account, checked against its password; AuthorizationFailedException if wrong. */
  @Throws(IOException::class)
  fun account(): LocalServer.Account = server.authenticate(credentials.user, credentials.password, credentials.deviceId)

  /** Removes the acknowledged envelopes from this device's queue. */
  @Throws(IOException::class)
  fun sendAck(messages: MessageDTOList) {
    server.acknowledge(account(), credentials.deviceId, messages)
  }
}
