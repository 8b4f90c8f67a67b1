/*
 * Keeps one identity key per address in the identities table and reads it back as an
 * IdentityRecord. saveIdentity replaces the whole row, while setVerified and setApproval each
 * change one column of an existing row. setVerified first reads the record through getIdentity and
 * writes only when the given key matches the stored one. Verification state is stored as the
 * ordinal of VerifiedStatus, and booleans as 0/1.
 */
package org.velreno.securesms.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.helpers.SQLCipherOpenHelper;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.util.guava.Optional;

/**
 * The identities table: the identity key last accepted for each address, how it was verified, and
 * whether it came on first use and was approved without blocking.
 */
public class IdentityDatabase extends Database {

  public static final String TABLE_NAME = "identities";

  public static final String CREATE_TABLE = "CREATE TABLE identities (_id INTEGER PRIMARY KEY, address TEXT UNIQUE, " +
      "key BLOB, first_use INTEGER DEFAULT 0, timestamp INTEGER DEFAULT 0, verified INTEGER DEFAULT 0, " +
      "nonblocking_approval INTEGER DEFAULT 0)";

  /**
   * Stored by ordinal, so the order DEFAULT, VERIFIED, UNVERIFIED is part of the stored format.
   * Reordering the constants or inserting a new one would change what existing rows mean.
   */
  public enum VerifiedStatus {
    DEFAULT, VERIFIED, UNVERIFIED;

    public int toInt() {
      return ordinal();
    }

    public static VerifiedStatus forState(int state) {
      // Maps 0, 1 and 2 back to the constants; any other number throws
      // ArrayIndexOutOfBoundsException.
      return values()[state];
    }
  }

  public IdentityDatabase(Context context, SQLCipherOpenHelper databaseHelper) {
    super(context, databaseHelper);
  }

  /**
   * address is UNIQUE, so at most one row matches; the result is absent when there is none.
   */
  public Optional<IdentityRecord> getIdentity(@NonNull Address address) {
    try (Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE_NAME, null, "address = ?",
                                                                    new String[] {address.serialize()}, null, null, null))
    {
      if (cursor != null && cursor.moveToFirst()) {
        // The blob is parsed from offset 0; a stored key that does not parse surfaces as
        // AssertionError.
        return Optional.of(new IdentityRecord(address,
                                              new IdentityKey(cursor.getBlob(cursor.getColumnIndexOrThrow("key")), 0),
                                              VerifiedStatus.forState(cursor.getInt(cursor.getColumnIndexOrThrow("verified"))),
                                              cursor.getInt(cursor.getColumnIndexOrThrow("first_use")) == 1,
                                              cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
                                              cursor.getInt(cursor.getColumnIndexOrThrow("nonblocking_approval")) == 1));
      }
    } catch (InvalidKeyException e) {
      throw new AssertionError(e);
    }

    return Optional.absent();
  }

  /** Stores the key for the address, replacing the one held before. */
  public void saveIdentity(@NonNull Address address, @NonNull IdentityKey identityKey, @NonNull VerifiedStatus verifiedStatus,
                           boolean firstUse, long timestamp, boolean nonBlockingApproval)
  {
    ContentValues values = new ContentValues();
    values.put("address", address.serialize());
    values.put("key", identityKey.serialize());
    values.put("timestamp", timestamp);
    values.put("verified", verifiedStatus.toInt());
    values.put("nonblocking_approval", nonBlockingApproval ? 1 : 0);
    values.put("first_use", firstUse ? 1 : 0);

    // replace is SQLite INSERT OR REPLACE. Since address is UNIQUE, the previous row for the
    // address is deleted and every column, verified and first_use included, takes the values given
    // here.
    databaseHelper.getWritableDatabase().replace(TABLE_NAME, null, values);
  }

  /** Sets how the address's key is verified, if the key held is still this one. */
  public void setVerified(@NonNull Address address, @NonNull IdentityKey identityKey, @NonNull VerifiedStatus verifiedStatus) {
    Optional<IdentityRecord> stored = getIdentity(address);
    // Nothing is written when no key is stored or when the stored key differs from the given one.
    // A verification made for an old key therefore never marks a newer one.
    if (!stored.isPresent() || !stored.get().getIdentityKey().equals(identityKey)) return;

    ContentValues values = new ContentValues();
    values.put("verified", verifiedStatus.toInt());

    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "address = ?", new String[] {address.serialize()});
  }

  /** Marks the address's key as approved (or not) without blocking. */
  public void setApproval(@NonNull Address address, boolean nonBlockingApproval) {
    // Unlike setVerified, this makes no key check: the flag is set on whatever key is stored. With
    // no row for the address, the update changes nothing.
    ContentValues values = new ContentValues();
    values.put("nonblocking_approval", nonBlockingApproval ? 1 : 0);

    databaseHelper.getWritableDatabase().update(TABLE_NAME, values, "address = ?", new String[] {address.serialize()});
  }

  /** The key held for one address and how far it is trusted. */
  public static class IdentityRecord {
    private final Address        address;
    private final IdentityKey    identityKey;
    private final VerifiedStatus verifiedStatus;
    private final boolean        firstUse;
    private final long           timestamp;
    private final boolean        nonblockingApproval;

    /**
     * Package-private, so records are built inside this package, as getIdentity does from a row.
     */
    IdentityRecord(Address address, IdentityKey identityKey, VerifiedStatus verifiedStatus, boolean firstUse,
                   long timestamp, boolean nonblockingApproval)
    {
      this.address             = address;
      this.identityKey         = identityKey;
      this.verifiedStatus      = verifiedStatus;
      this.firstUse            = firstUse;
      this.timestamp           = timestamp;
      this.nonblockingApproval = nonblockingApproval;
    }

    public Address getAddress() {
      return address;
    }

    public IdentityKey getIdentityKey() {
      return identityKey;
    }

    public VerifiedStatus getVerifiedStatus() {
      return verifiedStatus;
    }

    public boolean isFirstUse() {
      return firstUse;
    }

    public long getTimestamp() {
      return timestamp;
    }

    public boolean isApprovedNonBlocking() {
      return nonblockingApproval;
    }
  }
}
