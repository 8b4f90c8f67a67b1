package org.velreno.securesms.poll

/**
 * The operation a poll message carries; its ordinal is the contentType on the wire.
 */
enum class PollContentTypes {
    CREATE,
    UPDATE,
    DELETE
}
