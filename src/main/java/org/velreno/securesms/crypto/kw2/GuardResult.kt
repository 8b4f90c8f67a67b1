/*
 * What the identity guard made of a contact's verified key.
 */
package org.velreno.securesms.crypto.kw2

/** [OK]: the key may be used; [CHANGED]: it replaced another key; [APPROVAL_REQUIRED]: it waits for the user. */
enum class GuardResult {
    OK,
    CHANGED,
    APPROVAL_REQUIRED
}
