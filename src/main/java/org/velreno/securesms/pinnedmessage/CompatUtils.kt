/*
 * Reads what the service keeps of a pin: its application data is the base64 of the sealed pin
 * message.
 */
package org.velreno.securesms.pinnedmessage

import org.whispersystems.signalservice.internal.util.Base64

class CompatUtils {
    fun decodePinnedMessageKey(applicationData: String?): ByteArray = Base64.decode(applicationData ?: "")
}
