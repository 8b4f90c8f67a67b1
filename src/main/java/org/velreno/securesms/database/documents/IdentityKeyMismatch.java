package org.velreno.securesms.database.documents;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.Address;
import org.whispersystems.libsignal.IdentityKey;

/**
 * A message that arrived under an identity key other than the one stored for its sender.
 */
public class IdentityKeyMismatch {

  private final Address     address;
  private final IdentityKey identityKey;

  public IdentityKeyMismatch(@NonNull Address address, @NonNull IdentityKey identityKey) {
    this.address     = address;
    this.identityKey = identityKey;
  }

  public Address getAddress() {
    return address;
  }

  public IdentityKey getIdentityKey() {
    return identityKey;
  }
}
