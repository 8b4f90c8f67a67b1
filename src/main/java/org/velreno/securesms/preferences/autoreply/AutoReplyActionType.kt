/*
 * What an auto reply request asks of the server, by the number the request carries: read the
 * stored reply, or store a new text and on/off state.
 */
package org.velreno.securesms.preferences.autoreply

enum class AutoReplyActionType(val type: Int) {
    SYNC(0),
    UPDATE(1)
}
