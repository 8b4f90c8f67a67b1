// Stand-in for the service library's call message: one signalling step of a call (created,
// accepted, busy, finished, finished on another device), carrying the call module's own payload.
package org.whispersystems.signalservice.api.messages.calls;

import org.whispersystems.libsignal.util.guava.Optional;

public class SignalServiceCallMessage {

  public enum Type { CREATE, ACCEPTED, BUSY, FINISHED, SYNC_FINISHED }

  private final Type   type;
  private final Object payload;

  private SignalServiceCallMessage(Type type, Object payload) {
    this.type    = type;
    this.payload = payload;
  }

  public static SignalServiceCallMessage forCreateMessage(Object createMessage) { return new SignalServiceCallMessage(Type.CREATE, createMessage); }
  public static SignalServiceCallMessage forAcceptedMessage(Object acceptedMessage) { return new SignalServiceCallMessage(Type.ACCEPTED, acceptedMessage); }
  public static SignalServiceCallMessage forBusyMessage(Object busyMessage) { return new SignalServiceCallMessage(Type.BUSY, busyMessage); }
  public static SignalServiceCallMessage forFinishedMessage(Object finishedMessage) { return new SignalServiceCallMessage(Type.FINISHED, finishedMessage); }
  public static SignalServiceCallMessage forSyncFinishedMessage(Object finishedMessage) { return new SignalServiceCallMessage(Type.SYNC_FINISHED, finishedMessage); }

  public Type getType() { return type; }

  /** The call module's message of this step, if it is of the given class. */
  public <T> Optional<T> getPayload(Class<T> type) {
    return type.isInstance(payload) ? Optional.of(type.cast(payload)) : Optional.<T>absent();
  }
}
