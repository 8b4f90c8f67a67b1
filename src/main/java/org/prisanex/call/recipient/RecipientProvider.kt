package org.prisanex.call.recipient

import android.content.Context
import android.graphics.Bitmap

/**
 * The app's contacts for the call module.
 */
interface RecipientProvider {

    /** The contact of [number]: display name, avatar and colour; null without a number. */
    fun getRecipient(context: Context, number: String?): Triple<String, Bitmap?, Int>?
}
