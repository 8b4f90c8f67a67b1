package org.prisanex.call.encryption

/**
 * The outcome of checking a contact's identity key against the one stored for them.
 */
enum class IdentityCheckResult {
    MATCHED,
    CHANGED,
    NO_LOCAL_RECORD
}
