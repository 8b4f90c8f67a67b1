/*
 * Why Kw2KeysCore refused to open a key wrap.
 */
package org.velreno.securesms.crypto.kw2

enum class RejectReason {
    MALFORMED,
    PANEL_NOT_ALLOWED,
    PANEL_DISABLED,
    PANEL_KEY_MISMATCH,
    SENDER_NOT_EXPECTED,
    SENDER_UNVERIFIED,
    CRYPTO
}
