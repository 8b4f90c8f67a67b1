package org.velreno.securesms.license

/**
 * Claims of a verified license token, together with the raw JWS they were read from.
 *
 * - `inst`: institution code; matches the key registry's institution code.
 * - `lid`: license id; always a valid UUID.
 * - `seq`: optional sequence claim.
 */
data class LicenseToken(
    val inst: String,
    val lid: String,
    val seq: String?,
    val bid: String?,
    // Schema version; 1 when the token has none.
    val ver: Int,
    // Issued-at; 0 when the token has none.
    val iat: Long,
    // Warning time.
    val wrn: Long,
    // Expiry time.
    val exp: Long,
    // The raw JWS the claims were read from.
    val raw: String,
)
