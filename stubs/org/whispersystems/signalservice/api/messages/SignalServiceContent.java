// Stand-in for the service library's decrypted content: a data message or a call message.
package org.whispersystems.signalservice.api.messages;

import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.calls.SignalServiceCallMessage;

public class SignalServiceContent {

  private final Optional<SignalServiceDataMessage> message;
  private final Optional<SignalServiceCallMessage> callMessage;
  private final Optional<String>                   syncDestination;

  public SignalServiceContent(SignalServiceDataMessage message) {
    this(message, null);
  }

  /** A transcript of a message this account sent from another device, to destination. */
  public SignalServiceContent(SignalServiceDataMessage message, String syncDestination) {
    this.message         = Optional.fromNullable(message);
    this.callMessage     = Optional.absent();
    this.syncDestination = Optional.fromNullable(syncDestination);
  }

  public SignalServiceContent(SignalServiceCallMessage callMessage) {
    this.message         = Optional.absent();
    this.callMessage     = Optional.fromNullable(callMessage);
    this.syncDestination = Optional.absent();
  }

  public Optional<SignalServiceDataMessage> getDataMessage() { return message; }
  public Optional<SignalServiceCallMessage> getCallMessage() { return callMessage; }
  public Optional<String> getSyncDestination() { return syncDestination; }
}
