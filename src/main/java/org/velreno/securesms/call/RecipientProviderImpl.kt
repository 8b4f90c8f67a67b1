/*
 * The app's contacts for the call module: a number's display name, avatar and colour.
 */
package org.velreno.securesms.call

import android.content.Context
import android.graphics.Bitmap
import org.prisanex.call.recipient.RecipientProvider
import org.velreno.securesms.database.Address
import org.velreno.securesms.recipients.Recipient

class RecipientProviderImpl : RecipientProvider {
  override fun getRecipient(context: Context, number: String?): Triple<String, Bitmap?, Int>? {
    if (number.isNullOrEmpty()) return null
    val recipient = Recipient.from(context, Address.fromSerialized(number), false)
    return Triple(recipient.toShortString(), null, -1)
  }
}
