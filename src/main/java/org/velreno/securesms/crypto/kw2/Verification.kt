/*
 * Possible results of a verification: a valid identity key, a transient failure, or invalid.
 */
package org.velreno.securesms.crypto.kw2

import org.whispersystems.libsignal.IdentityKey

sealed class Verification {
  data class Valid(val identityKey: IdentityKey) : Verification()

  data object Transient : Verification()

  data object Invalid : Verification()
}
