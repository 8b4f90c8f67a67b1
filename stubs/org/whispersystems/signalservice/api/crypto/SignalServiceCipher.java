// Stand-in for the service library's message cipher: Signal-protocol sessions (libsignal) seal
// and open 1:1 messages, and opened bytes are read as Content into SignalServiceContent.
package org.whispersystems.signalservice.api.crypto;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;

import org.whispersystems.libsignal.DuplicateMessageException;
import org.whispersystems.libsignal.InvalidKeyException;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.InvalidMessageException;
import org.whispersystems.libsignal.InvalidVersionException;
import org.whispersystems.libsignal.LegacyMessageException;
import org.whispersystems.libsignal.NoSessionException;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.UntrustedIdentityException;
import org.whispersystems.libsignal.protocol.CiphertextMessage;
import org.whispersystems.libsignal.protocol.PreKeySignalMessage;
import org.whispersystems.libsignal.protocol.SignalMessage;
import org.whispersystems.libsignal.state.SignalProtocolStore;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachment;
import org.whispersystems.signalservice.api.messages.SignalServiceAttachmentPointer;
import org.whispersystems.signalservice.api.messages.SignalServiceContent;
import org.whispersystems.signalservice.api.messages.SignalServiceDataMessage;
import org.whispersystems.signalservice.api.messages.SignalServiceEnvelope;
import org.whispersystems.signalservice.api.messages.SignalServiceGroup;
import org.whispersystems.signalservice.api.push.SignalServiceAddress;
import org.whispersystems.signalservice.internal.push.SignalServiceProtos;
import org.whispersystems.signalservice.internal.util.Base64;

import java.util.LinkedList;
import java.util.List;

public class SignalServiceCipher {

  private final SignalServiceAddress localAddress;
  private final SignalProtocolStore  store;

  public SignalServiceCipher(SignalServiceAddress localAddress, SignalProtocolStore store) {
    this.localAddress = localAddress;
    this.store        = store;
  }

  public SignalServiceAddress getLocalAddress() { return localAddress; }

  /** Seals plaintext for one device of the recipient; the session must exist. */
  public CiphertextMessage encrypt(SignalProtocolAddress destination, byte[] plaintext) throws UntrustedIdentityException {
    return new SessionCipher(store, destination).encrypt(plaintext);
  }

  /** Opens a 1:1 envelope's ciphertext with the session of its sender's device. */
  public byte[] decrypt(SignalServiceEnvelope envelope, byte[] ciphertext)
      throws InvalidVersionException, InvalidMessageException, InvalidKeyException, DuplicateMessageException,
             InvalidKeyIdException, UntrustedIdentityException, LegacyMessageException, NoSessionException
  {
    SignalProtocolAddress sender = new SignalProtocolAddress(envelope.getSource(), envelope.getSourceDevice());
    SessionCipher         cipher = new SessionCipher(store, sender);

    if (envelope.isPreKeySignalMessage()) return cipher.decrypt(new PreKeySignalMessage(ciphertext));
    else                                  return cipher.decrypt(new SignalMessage(ciphertext));
  }

  /** Reads opened bytes (a Content message) as the content of the envelope. */
  public SignalServiceContent decrypt(Context context, SignalServiceEnvelope envelope, byte[] plaintext) throws InvalidMessageException {
    try {
      SignalServiceProtos.Content content = SignalServiceProtos.Content.parseFrom(plaintext);

      if (content.hasDataMessage()) {
        return new SignalServiceContent(createDataMessage(envelope, content.getDataMessage()));
      } else if (content.hasSyncMessage() && content.getSyncMessage().hasSent()) {
        SignalServiceProtos.SyncMessage.Sent sent = content.getSyncMessage().getSent();
        return new SignalServiceContent(createDataMessage(envelope, sent.getMessage()), sent.getDestination());
      }
      // This stub reads only a data message or a sent transcript and throws
      // InvalidMessageException for any other Content, so a call message never reaches the call
      // form of SignalServiceContent here.
      throw new InvalidMessageException("Content holds no message");
    } catch (InvalidProtocolBufferException e) {
      throw new InvalidMessageException(e);
    }
  }

  private SignalServiceDataMessage createDataMessage(SignalServiceEnvelope envelope, SignalServiceProtos.DataMessage message) {
    List<SignalServiceAttachment> attachments = new LinkedList<>();

    for (SignalServiceProtos.AttachmentPointer pointer : message.getAttachmentsList()) {
      // In this stub, preview, flags, secure flag, unique id, blur hash and file-server url get
      // fixed values (absent, 0, false, -1, null, null) instead of anything read from the received
      // pointer.
      attachments.add(new SignalServiceAttachmentPointer(Long.parseLong(pointer.getId()), pointer.getContentType(),
                                                         pointer.getKey().toByteArray(), envelope.getRelay(),
                                                         pointer.hasSize() ? Optional.of(pointer.getSize()) : Optional.<Integer>absent(),
                                                         Optional.<byte[]>absent(), pointer.getWidth(), pointer.getHeight(),
                                                         Optional.fromNullable(pointer.hasDigest() ? Base64.encodeBytes(pointer.getDigest().toByteArray()) : null),
                                                         Optional.fromNullable(pointer.hasFileName() ? pointer.getFileName() : null),
                                                         pointer.getVoiceNote(), 0, Optional.fromNullable(pointer.hasCaption() ? pointer.getCaption() : null),
                                                         false, -1, null, null));
    }

    SignalServiceDataMessage.Builder builder = SignalServiceDataMessage.newBuilder()
        .withTimestamp(message.hasTimestamp() ? message.getTimestamp() : envelope.getTimestamp())
        .withBody(message.hasBody() ? message.getBody() : null)
        .withAttachments(attachments)
        .withExpiration(message.getExpireTimer())
        .asExpirationUpdate((message.getFlags() & 1) != 0)
        .asScreenshotTakenMessage((message.getFlags() & 2) != 0)
        .withProfileKey(message.hasProfileKey() ? message.getProfileKey().toByteArray() : null)
        .withDangerousUrls(message.getDangerousUrlsList())
        .asFormattedText(message.getIsFormattedText())
        .withGroupV2(message.getIsGroupV2())
        .withBroadcast(message.getIsBroadcast());

    if (message.hasGroup()) {
      SignalServiceProtos.GroupContext group = message.getGroup();
      SignalServiceGroup.Type type = SignalServiceGroup.Type.valueOf(group.getType().name());
      // The group built here always has no avatar, no group map and isGroupV2 false, even when the
      // data message itself is marked group v2 through withGroupV2.
      builder.asGroupMessage(new SignalServiceGroup(type, group.getId().toByteArray(), group.hasName() ? group.getName() : null,
                                                    group.getAdminsList(), group.getMembersList(), null, envelope.isChannelTypes(),
                                                    null, false));
    }

    return builder.build();
  }
}
