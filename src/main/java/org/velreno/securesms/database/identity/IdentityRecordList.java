/*
 * The identity records of a set of contacts, sorted into those the user marked unverified and
 * those whose changed key waits for approval.
 */
package org.velreno.securesms.database.identity;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.crypto.storage.IdentityApprovalRule;
import org.velreno.securesms.database.IdentityDatabase.IdentityRecord;
import org.velreno.securesms.database.IdentityDatabase.VerifiedStatus;
import org.velreno.securesms.recipients.Recipient;
import org.whispersystems.libsignal.util.guava.Optional;

import java.util.ArrayList;
import java.util.List;

public class IdentityRecordList {

  /**
   * Only records that were present are stored, so the list never holds null, and it keeps the
   * order in which they were added.
   */
  private final List<IdentityRecord> identityRecords = new ArrayList<>();

  public void add(Optional<IdentityRecord> identityRecord) {
    if (identityRecord.isPresent()) identityRecords.add(identityRecord.get());
  }

  /**
   * Builds a new list on each call; a record counts only when its status is exactly UNVERIFIED.
   */
  public List<IdentityRecord> getUnverifiedRecords() {
    List<IdentityRecord> results = new ArrayList<>();
    for (IdentityRecord record : identityRecords) {
      if (record.getVerifiedStatus() == VerifiedStatus.UNVERIFIED) results.add(record);
    }
    return results;
  }

  /** Records whose key changed since first use; only those not yet approved when awaitingApprovalOnly. */
  public List<IdentityRecord> getUntrustedRecords(boolean awaitingApprovalOnly) {
    List<IdentityRecord> results = new ArrayList<>();
    for (IdentityRecord record : identityRecords) {
      // For example, when awaitingApprovalOnly is false, a record whose key is no longer its
      // first-use key counts whether or not it was approved. When it is true, the approval rule
      // gets the first-use and non-blocking-approval flags and decides.
      boolean untrusted = awaitingApprovalOnly ? IdentityApprovalRule.awaitsApproval(record.isFirstUse(), record.isApprovedNonBlocking())
                                               : !record.isFirstUse();
      if (untrusted) results.add(record);
    }
    return results;
  }

  public List<Recipient> getUnverifiedRecipients(@NonNull Context context) {
    return recipients(context, getUnverifiedRecords());
  }

  public List<Recipient> getUntrustedRecipients(@NonNull Context context, boolean awaitingApprovalOnly) {
    return recipients(context, getUntrustedRecords(awaitingApprovalOnly));
  }

  /**
   * Makes one Recipient per record from its address, passing false as the third argument, in the
   * same order as the records.
   */
  private static List<Recipient> recipients(@NonNull Context context, List<IdentityRecord> records) {
    List<Recipient> results = new ArrayList<>();
    for (IdentityRecord record : records) {
      results.add(Recipient.from(context, record.getAddress(), false));
    }
    return results;
  }
}
