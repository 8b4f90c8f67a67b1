/*
 * Single-method callback that hands its implementer a list of identity strings.
 */
package org.prisanex.call

interface IdentityChangedListener {
    fun onIdentityChanged(identities: List<String>)
}
