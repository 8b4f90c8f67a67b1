package org.velreno.securesms.crypto.kw2

/**
 * Thrown when a contact's identity has changed from the trusted one. It carries its own
 * [Prepared.IdentityChanged] and extends [Kw2PrepareException], so existing
 * `catch (Kw2PrepareException)` sites handle it as well.
 */
class Kw2IdentityMismatchError(numbers: List<String>) :
    Kw2PrepareException(Prepared.IdentityChanged(numbers))
