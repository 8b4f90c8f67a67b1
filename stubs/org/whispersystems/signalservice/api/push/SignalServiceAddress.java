// Stand-in for the service library's push address: a number and the relay that serves it.
package org.whispersystems.signalservice.api.push;

import org.whispersystems.libsignal.util.guava.Optional;

public class SignalServiceAddress {

  private final String           number;
  private final Optional<String> relay;

  public SignalServiceAddress(String number, Optional<String> relay) {
    this.number = number;
    this.relay  = relay == null ? Optional.<String>absent() : relay;
  }

  public SignalServiceAddress(String number) {
    this(number, Optional.<String>absent());
  }

  public String getNumber() { return number; }

  public Optional<String> getRelay() { return relay; }

  @Override
  public boolean equals(Object other) {
    // Only the number decides equality in this stub; the library's class also compares the relay.
    return other instanceof SignalServiceAddress && ((SignalServiceAddress) other).number.equals(number);
  }

  @Override
  public int hashCode() { return number.hashCode(); }
}
