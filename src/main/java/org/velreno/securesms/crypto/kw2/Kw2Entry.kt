package org.velreno.securesms.crypto.kw2

/**
 * One wrapped recipient entry of a kw2 package, as base64 fields.
 */
data class Kw2Entry(val wrapBase64: String, val rcptIdHash: String)
