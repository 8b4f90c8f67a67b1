package org.velreno.securesms.v2.scenes.conversation_list.data

/**
 * The filter tabs above the conversation list, in the order the filter row shows them.
 */
enum class ChatFilterType {
    ALL,
    UNREAD,
    FAVORITES,
    GROUP,
    PERSONAL,
    MENTION
}
