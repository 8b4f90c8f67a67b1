/*
 * Checks on numbers typed as addresses.
 */
package org.velreno.securesms.util

import android.telephony.PhoneNumberUtils

object NumberUtil {

    /** Whether the text is a phone number a message can be sent to. */
    @JvmStatic
    fun isValidSms(number: String?): Boolean =
        !number.isNullOrEmpty() && PhoneNumberUtils.isWellFormedSmsAddress(number)
}
