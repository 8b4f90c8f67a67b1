/*
 * The write, if any, that IdentityRule chooses for a contact's verified key.
 */
package org.velreno.securesms.crypto.kw2

enum class IdentityAction {
    NONE,
    AWAIT_APPROVAL,
    SAVE_FIRST_USE,
    SAVE_SILENTLY,
    SAVE_CHANGE
}
