package org.velreno.securesms.database.documents;

import androidx.annotation.NonNull;

import org.velreno.securesms.database.Address;

/**
 * A recipient an outgoing message could not be delivered to.
 */
public class NetworkFailure {

  private final Address address;

  public NetworkFailure(@NonNull Address address) {
    this.address = address;
  }

  public Address getAddress() {
    return address;
  }
}
