// Stand-in for the service library's untrusted-identity failure of a send: the recipient's
// identity key is not the one the sender trusts.
package org.whispersystems.signalservice.api.crypto

import org.whispersystems.libsignal.IdentityKey

class UntrustedIdentityException(message: String?, val e164Number: String, val identityKey: IdentityKey?) : Exception(message)
