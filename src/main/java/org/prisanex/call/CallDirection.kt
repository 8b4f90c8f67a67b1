package org.prisanex.call

/**
 * Whether this device placed or received a call; type is the value stored in the call log.
 */
enum class CallDirection(val type: Int) {
    INCOMING(0),
    OUTGOING(1);

    companion object {
        /** Null for a type no direction has. */
        @JvmStatic
        fun getDirectionFromType(type: Int): CallDirection? = values().firstOrNull { it.type == type }
    }
}
