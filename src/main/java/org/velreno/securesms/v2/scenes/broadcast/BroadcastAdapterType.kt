package org.velreno.securesms.v2.scenes.broadcast

/**
 * The kinds of row of the new broadcast member list: the "add participants" header and a member.
 */
enum class BroadcastAdapterType {
    HEADER,
    ITEM
}
