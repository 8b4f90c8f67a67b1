/*
 * Pure decision functions for identity approval: which approved flag to persist when a key is
 * saved, whether an incoming message goes to the awaiting-approval inbox, and whether sending is
 * allowed. Each takes only booleans, holds no state and needs no call order.
 */
package org.velreno.securesms.crypto.storage

object IdentityApprovalRule {

  /**
   * Computes the `approved` flag that should be persisted alongside an identity key.
   * Returns null when the save is rejected — the caller should leave the identity untouched.
   *
   * - Unknown contact: persist the request's claim verbatim.
   * - Known contact, changed: reject if verified, or if the claim equals the previous value.
   * - Otherwise: persist the claim unless verified, in which case persist false.
   */
  @JvmStatic
  fun approvalToWrite(
    known: Boolean,
    changed: Boolean,
    approved: Boolean,
    verified: Boolean,
    previouslyApproved: Boolean
  ): Boolean? {
    if (!known) return approved
    // Example: a known contact whose key changed, not verified, with a claim of true and a
    // previous value of true returns null; with a previous value of false it returns true.
    if (changed && (verified || approved == previouslyApproved)) return null
    if (!verified) return approved
    // Reached only for a known contact that is verified, so the claim is ignored.
    return false
  }

  /**
   * Whether a message should be diverted to the Awaiting Approval inbox instead of
   * landing in the regular inbox.
   */
  @JvmStatic
  fun awaitsApproval(trusted: Boolean, approved: Boolean): Boolean {
    if (trusted) return false
    if (approved) return false
    return true
  }

  /**
   * Whether sending to a peer is allowed. Without an identity sending is allowed; without a
   * sending session it is not. With signed trust only approval counts, otherwise any of the
   * verified, default, first-use or approved states is enough.
   */
  @JvmStatic
  fun isTrustedForSending(
    hasIdentity: Boolean,
    hasSendingSession: Boolean,
    hasSigned: Boolean,
    hasVerified: Boolean,
    hasDefault: Boolean,
    hasFirstUse: Boolean,
    approved: Boolean
  ): Boolean {
    // The order matters: a missing identity allows sending before the session check is reached.
    if (!hasIdentity) return true
    if (!hasSendingSession) return false
    if (hasSigned) return approved
    return hasVerified || hasDefault || hasFirstUse || approved
  }

}
