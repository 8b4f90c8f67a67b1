/*
 * This account's Signal-protocol state, as the session ciphers read and write it: its identity
 * key pair and registration id, the identity keys of contacts (identities table), the sessions
 * with each of their devices (sessions table) and its own pre-keys (one-time and signed pre-key
 * tables).
 */
package org.velreno.securesms.crypto.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import org.velreno.securesms.crypto.IdentityKeyUtil;
import org.velreno.securesms.crypto.SessionUtil;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.IdentityDatabase;
import org.velreno.securesms.database.IdentityDatabase.IdentityRecord;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.libsignal.IdentityKey;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.SessionCipher;
import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.PreKeyRecord;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SignalProtocolStore;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.util.guava.Optional;

import java.util.ArrayList;
import java.util.List;

public class SignalProtocolStoreImpl implements SignalProtocolStore {

  private static final String TAG = SignalProtocolStoreImpl.class.getSimpleName();

  private final Context context;

  public SignalProtocolStoreImpl(@NonNull Context context) {
    this.context = context.getApplicationContext();
  }

  @Override
  public IdentityKeyPair getIdentityKeyPair() {
    return IdentityKeyUtil.getIdentityKeyPair(context);
  }

  @Override
  public int getLocalRegistrationId() {
    return TextSecurePreferences.getLocalRegistrationId(context);
  }

  /** Stores the contact's key; a changed key replaces the old one and archives its sessions. */
  @Override
  public boolean saveIdentity(SignalProtocolAddress address, IdentityKey identityKey) {
    synchronized (SessionCipher.SESSION_LOCK) {
      IdentityDatabase         identities = DatabaseFactory.getIdentityDatabase(context);
      Address                  contact    = Address.fromSerialized(address.getName());
      Optional<IdentityRecord> stored     = identities.getIdentity(contact);

      if (!stored.isPresent()) {
        identities.saveIdentity(contact, identityKey, IdentityDatabase.VerifiedStatus.DEFAULT, true, System.currentTimeMillis(), false);
        return false;
      }

      if (stored.get().getIdentityKey().equals(identityKey)) return false;

      Log.i(TAG, "The identity key of a contact changed.");
      IdentityDatabase.VerifiedStatus status = stored.get().getVerifiedStatus() == IdentityDatabase.VerifiedStatus.DEFAULT
                                               ? IdentityDatabase.VerifiedStatus.DEFAULT
                                               : IdentityDatabase.VerifiedStatus.UNVERIFIED;
      identities.saveIdentity(contact, identityKey, status, false, System.currentTimeMillis(), false);
      SessionUtil.archiveSessionsExcept(context, address.getName(), address.getDeviceId());
      return true;
    }
  }

  /** Our own key must be ours; a contact's must be the stored one (or none yet) and not unverified. */
  @Override
  public boolean isTrustedIdentity(SignalProtocolAddress address, IdentityKey identityKey, Direction direction) {
    if (address.getName().equals(TextSecurePreferences.getLocalNumber(context))) {
      return identityKey.equals(getIdentityKeyPair().getPublicKey());
    }

    if (direction == Direction.RECEIVING) return true;

    Optional<IdentityRecord> stored = DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromSerialized(address.getName()));

    return !stored.isPresent() ||
           (stored.get().getIdentityKey().equals(identityKey) && stored.get().getVerifiedStatus() != IdentityDatabase.VerifiedStatus.UNVERIFIED);
  }

  @Override
  public IdentityKey getIdentity(SignalProtocolAddress address) {
    Optional<IdentityRecord> stored = DatabaseFactory.getIdentityDatabase(context).getIdentity(Address.fromSerialized(address.getName()));
    return stored.isPresent() ? stored.get().getIdentityKey() : null;
  }

  @Override
  public PreKeyRecord loadPreKey(int preKeyId) throws InvalidKeyIdException {
    PreKeyRecord record = DatabaseFactory.getPreKeyDatabase(context).getPreKey(preKeyId);
    if (record == null) throw new InvalidKeyIdException("No such pre-key: " + preKeyId);
    return record;
  }

  @Override
  public void storePreKey(int preKeyId, PreKeyRecord record) {
    DatabaseFactory.getPreKeyDatabase(context).insertPreKey(preKeyId, record);
  }

  @Override
  public boolean containsPreKey(int preKeyId) {
    return DatabaseFactory.getPreKeyDatabase(context).getPreKey(preKeyId) != null;
  }

  @Override
  public void removePreKey(int preKeyId) {
    DatabaseFactory.getPreKeyDatabase(context).removePreKey(preKeyId);
  }

  @Override
  public SignedPreKeyRecord loadSignedPreKey(int signedPreKeyId) throws InvalidKeyIdException {
    SignedPreKeyRecord record = DatabaseFactory.getSignedPreKeyDatabase(context).getSignedPreKey(signedPreKeyId);
    if (record == null) throw new InvalidKeyIdException("No such signed pre-key: " + signedPreKeyId);
    return record;
  }

  @Override
  public List<SignedPreKeyRecord> loadSignedPreKeys() {
    return DatabaseFactory.getSignedPreKeyDatabase(context).getAllSignedPreKeys();
  }

  @Override
  public void storeSignedPreKey(int signedPreKeyId, SignedPreKeyRecord record) {
    DatabaseFactory.getSignedPreKeyDatabase(context).insertSignedPreKey(signedPreKeyId, record);
  }

  @Override
  public boolean containsSignedPreKey(int signedPreKeyId) {
    return DatabaseFactory.getSignedPreKeyDatabase(context).getSignedPreKey(signedPreKeyId) != null;
  }

  @Override
  public void removeSignedPreKey(int signedPreKeyId) {
    DatabaseFactory.getSignedPreKeyDatabase(context).removeSignedPreKey(signedPreKeyId);
  }

  @Override
  public SessionRecord loadSession(SignalProtocolAddress address) {
    synchronized (SessionCipher.SESSION_LOCK) {
      SessionRecord record = DatabaseFactory.getSessionDatabase(context).load(address.getName(), address.getDeviceId());
      return record != null ? record : new SessionRecord();
    }
  }

  @Override
  public List<Integer> getSubDeviceSessions(String name) {
    List<Integer> devices = new ArrayList<>(DatabaseFactory.getSessionDatabase(context).getAllFor(name).keySet());
    devices.remove(Integer.valueOf(1));
    return devices;
  }

  @Override
  public void storeSession(SignalProtocolAddress address, SessionRecord record) {
    synchronized (SessionCipher.SESSION_LOCK) {
      DatabaseFactory.getSessionDatabase(context).store(address.getName(), address.getDeviceId(), record);
    }
  }

  @Override
  public boolean containsSession(SignalProtocolAddress address) {
    SessionRecord record = DatabaseFactory.getSessionDatabase(context).load(address.getName(), address.getDeviceId());
    return record != null && record.getSessionState().hasSenderChain() &&
           record.getSessionState().getSessionVersion() == org.whispersystems.libsignal.protocol.CiphertextMessage.CURRENT_VERSION;
  }

  @Override
  public void deleteSession(SignalProtocolAddress address) {
    DatabaseFactory.getSessionDatabase(context).delete(address.getName(), address.getDeviceId());
  }

  @Override
  public void deleteAllSessions(String name) {
    DatabaseFactory.getSessionDatabase(context).deleteAllFor(name);
  }
}
