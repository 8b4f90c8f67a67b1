/*
 * Keeps the TOFU start time and closed flag for Kw2Tofu in the app's preferences.
 */
package org.velreno.securesms.crypto.kw2

import android.content.Context
import org.velreno.securesms.util.TextSecurePreferences

/**
 * Adapts [TextSecurePreferences] to the KW2 TOFU [Kw2Tofu.Store] boundary.
 * A stored start time of zero or less reads as not started.
 */
class Kw2TofuStore(private val app: Context) : Kw2Tofu.Store {

    override var startedAt: Long?
        get() = TextSecurePreferences.getKw2TofuStartedAt(app).takeIf { it > 0L }
        set(value) {
            // Null is written as zero, which the getter reads back as null, so clearing the start
            // time round-trips; a stored negative value also reads as null.
            TextSecurePreferences.setKw2TofuStartedAt(app, value ?: 0L)
        }

    override var closed: Boolean
        get() = TextSecurePreferences.isKw2TofuClosed(app)
        set(value) {
            TextSecurePreferences.setKw2TofuClosed(app, value)
        }
}
