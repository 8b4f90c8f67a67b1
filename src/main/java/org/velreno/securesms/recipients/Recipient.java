package org.velreno.securesms.recipients;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.msb.vatan.R;
import org.velreno.securesms.color.MaterialColor;
import org.velreno.securesms.contacts.avatars.ContactPhoto;
import org.velreno.securesms.contacts.avatars.FallbackContactPhoto;
import org.velreno.securesms.contacts.avatars.GeneratedContactPhoto;
import org.velreno.securesms.contacts.avatars.ProfileContactPhoto;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.database.RecipientDatabase;
import org.velreno.securesms.database.RecipientDatabase.RegisteredState;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.profiles.AvatarHelper;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.internal.push.AdminPermission;
import org.whispersystems.signalservice.internal.push.AdminPermissions;
import org.whispersystems.signalservice.internal.push.LdapAccountInfo;

/**
 * A person, group or channel the app talks to, looked up by address from the recipient and group
 * tables. One live instance is kept per address; changes made to it reach its listeners.
 */
public class Recipient {

  private static final Map<Address, Recipient> CACHE = new HashMap<>();

  private final Address                        address;
  private final Set<RecipientModifiedListener> listeners = Collections.newSetFromMap(new WeakHashMap<>());

  private @Nullable String          name;
  private @Nullable String          profileName;
  private @NonNull  List<Recipient> participants = new LinkedList<>();
  private @NonNull  List<Recipient> admins       = new LinkedList<>();
  private           boolean         blocked;
  private           long            mutedUntil;
  private           int             silentOverView;
  private           int             mentionSetting;
  private           int             expireMessages;
  private @NonNull  RegisteredState registered   = RegisteredState.UNKNOWN;
  private @Nullable String          userLdapInfo;
  private @Nullable String          userAboutInfo;
  private @Nullable String          profileThumbnail;
  private @Nullable String          profileAvatar;
  private @Nullable String          contactUri;
  private           boolean         bot;
  private           boolean         groupV2;
  private           boolean         restricted;
  private @Nullable AdminPermissions memberAdminPermissions;

  /** No one in particular: the recipient of the unknown address. */
  public static final Recipient UNKNOWN = new Recipient(Address.UNKNOWN);

  Recipient(@NonNull Address address) {
    this.address = address;
  }

  /**
   * The live recipient of the address, read from the database the first time it is asked for. The
   * database is local, so the details are read at once whether or not the caller asked for an
   * asynchronous lookup.
   */
  /** The recipients of a comma-separated list of serialized addresses; blank entries are skipped. */
  public static @NonNull List<Recipient> fromSerializedList(@NonNull Context context, @NonNull String serialized) {
    List<Recipient> recipients = new LinkedList<>();
    for (Address address : Address.fromSerializedList(serialized, ',')) {
      if (!address.serialize().trim().isEmpty()) recipients.add(from(context, address, true));
    }
    return recipients;
  }

  public static @NonNull Recipient from(@NonNull Context context, @NonNull Address address, boolean asynchronous) {
    synchronized (CACHE) {
      Recipient cached = CACHE.get(address);
      if (cached != null) return cached;
    }

    Recipient recipient = new Recipient(address);
    recipient.load(context.getApplicationContext());

    synchronized (CACHE) {
      Recipient cached = CACHE.get(address);
      if (cached != null) return cached;
      CACHE.put(address, recipient);
      return recipient;
    }
  }

  /** The same live recipient; its settings and group record are read from their rows as the others are. */
  public static @NonNull Recipient from(@NonNull Context context, @NonNull Address address,
                                        @NonNull Optional<RecipientDatabase.RecipientSettings> settings,
                                        @NonNull Optional<GroupDatabase.GroupRecord> groupRecord, boolean asynchronous)
  {
    return from(context, address, asynchronous);
  }

  /** The recipient of this device's own number. */
  public static @NonNull Recipient self() {
    Context context = ApplicationDependencies.getApplication();
    return from(context, Address.fromSerialized(TextSecurePreferences.getLocalNumber(context)), false);
  }

  /** Drops every live recipient, so the next lookup reads the database again. */
  public static void clearCache() {
    synchronized (CACHE) {
      CACHE.clear();
    }
  }

  /** Runs the change on the address's live recipient, when one is cached; nothing otherwise. */
  public static void applyCached(@NonNull Address address, @NonNull java.util.function.Consumer<Recipient> change) {
    Recipient cached;
    synchronized (CACHE) {
      cached = CACHE.get(address);
    }
    if (cached != null) change.accept(cached);
  }

  /** Reads the address's live recipient again after its rows changed, and tells its listeners. */
  public static void refresh(@NonNull Context context, @NonNull Address address) {
    Recipient cached;
    synchronized (CACHE) {
      cached = CACHE.get(address);
    }
    if (cached == null) return;

    cached.load(context.getApplicationContext());
    cached.notifyListeners();
  }

  private void load(@NonNull Context context) {
    if (address.isGroup()) {
      Optional<GroupDatabase.GroupRecord> group = DatabaseFactory.getGroupDatabase(context).getGroup(address.serialize());

      if (group.isPresent()) {
        synchronized (this) { name = group.get().getTitle(); }

        List<Recipient> members = new LinkedList<>();
        for (Address member : group.get().getMembers()) members.add(from(context, member, true));
        synchronized (this) { participants = members; }

        List<Recipient> groupAdmins = new LinkedList<>();
        for (Address admin : group.get().getAdmins()) groupAdmins.add(from(context, admin, true));
        synchronized (this) { admins = groupAdmins; }

        synchronized (this) {
          groupV2    = group.get().isV2();
          restricted = group.get().isRestricted();
        }
      }
    }

    Optional<RecipientDatabase.RecipientSettings> settings = DatabaseFactory.getRecipientDatabase(context).getRecipientSettings(address);

    if (settings.isPresent()) synchronized (this) {
      if (name == null || !address.isGroup()) name = settings.get().getSystemDisplayName();
      profileName      = settings.get().getProfileName();
      blocked          = settings.get().isBlocked();
      mutedUntil       = settings.get().getMuteUntil();
      silentOverView   = settings.get().getSilentOverView();
      mentionSetting   = settings.get().getMentionSetting();
      expireMessages   = settings.get().getExpireMessages();
      registered       = settings.get().getRegistered();
      userLdapInfo     = settings.get().getUserLdapInfo();
      userAboutInfo    = settings.get().getUserAboutInfo();
      profileThumbnail = settings.get().getProfileThumbnail();
      profileAvatar    = settings.get().getProfileAvatar();
      contactUri       = settings.get().getSystemContactUri();
      bot              = settings.get().isBot();
    }
  }

  public synchronized void addListener(RecipientModifiedListener listener) {
    listeners.add(listener);
  }

  public synchronized void removeListener(RecipientModifiedListener listener) {
    listeners.remove(listener);
  }

  private void notifyListeners() {
    List<RecipientModifiedListener> toNotify;
    synchronized (this) {
      toNotify = new LinkedList<>(listeners);
    }
    for (RecipientModifiedListener listener : toNotify) listener.onModified(this);
  }

  public @NonNull Address getAddress() {
    return address;
  }

  /** The colour its name is drawn in; the app has one conversation colour. */
  public @NonNull MaterialColor getColor() {
    return MaterialColor.DEFAULT;
  }

  public synchronized @Nullable String getName() {
    return name;
  }

  public void setName(@Nullable String name) {
    synchronized (this) {
      this.name = name;
    }
    notifyListeners();
  }

  public synchronized @Nullable String getProfileName() {
    return profileName;
  }

  public boolean isGroupRecipient() {
    return address.isGroup();
  }

  /** Whether the list rows show this recipient as online; no presence reaches this build, so never. */
  public boolean isOnline() {
    return false;
  }

  /** A group or channel whose messages go over push. */
  public boolean isPushGroupRecipient() {
    return address.isGroupOrChannel();
  }

  public boolean isChannel() {
    return address.isChannel();
  }

  public boolean isGroupV2() {
    return groupV2;
  }

  /** A group or channel where only admins with the permission may act. */
  public boolean isRestricted() {
    return restricted;
  }

  public @NonNull String requireGroupId() {
    return address.toGroupString();
  }

  public boolean isLocalNumber(@NonNull Context context) {
    return address.serialize().equals(TextSecurePreferences.getLocalNumber(context));
  }

  public boolean isLocalRecipient(@NonNull Context context) {
    return isLocalNumber(context);
  }

  public boolean isLocalRecipient() {
    return isLocalNumber(ApplicationDependencies.getApplication());
  }

  /** The profile picture stored on this device; null when there is none. */
  public synchronized @Nullable ContactPhoto getContactPhoto() {
    Context context = ApplicationDependencies.getApplication();
    if (!AvatarHelper.getAvatarFile(context, address).exists()) return null;
    return new ProfileContactPhoto(address, profileAvatar != null ? profileAvatar : "");
  }

  /** The system contact this recipient is saved as; null when it is in no contact. */
  public synchronized @Nullable Uri getContactUri() {
    return contactUri != null ? Uri.parse(contactUri) : null;
  }

  /** The note-to-self avatar the user's own conversation shows. */
  public @NonNull FallbackContactPhoto getPhotoForLocalNumber() {
    return new GeneratedContactPhoto(toShortString(), R.drawable.ic_note_24);
  }

  /** The avatar shown when there is no picture: a group icon, or the name's first letter. */
  public @NonNull FallbackContactPhoto getFallbackContactPhoto() {
    return isGroupRecipient() ? new GeneratedContactPhoto(toShortString(), R.drawable.ic_group_outline_40)
                              : new GeneratedContactPhoto(toShortString());
  }

  public @NonNull Drawable getFallbackContactPhotoDrawable(@NonNull Context context, boolean inverted) {
    return getFallbackContactPhoto().asDrawable(context, getColor().toConversationColor(context), inverted);
  }

  public boolean isSelf() {
    return isLocalNumber(ApplicationDependencies.getApplication());
  }

  /** The support account the app's own system messages come from. */
  public boolean isSystemUser(@NonNull Context context) {
    return address.serialize().equals(TextSecurePreferences.getSupportNumber(context));
  }

  public boolean isMasterBot() {
    return address.serialize().startsWith("!master_bot!");
  }

  public synchronized boolean isStandartBot() {
    return bot;
  }

  /** The recipient with its stored details, read when it was first looked up. */
  public @NonNull Recipient resolve() {
    return this;
  }

  public synchronized @NonNull List<Recipient> getParticipants() {
    return new LinkedList<>(participants);
  }

  /** The group's participants other than this device's own account. */
  public synchronized @NonNull List<Recipient> getParticipantsWithoutYou(@NonNull Context context) {
    List<Recipient> others = new LinkedList<>();
    for (Recipient participant : participants) {
      if (!participant.isLocalNumber(context)) others.add(participant);
    }
    return others;
  }

  public void setParticipants(@NonNull List<Recipient> participants) {
    synchronized (this) {
      this.participants = new LinkedList<>(participants);
    }
    notifyListeners();
  }

  public synchronized @NonNull List<Recipient> getAdmins() {
    return new LinkedList<>(admins);
  }

  public void setAdmins(@NonNull List<Recipient> admins) {
    synchronized (this) {
      this.admins = new LinkedList<>(admins);
    }
    notifyListeners();
  }

  public synchronized boolean isBlocked() {
    return blocked;
  }

  public synchronized long getMutedUntil() {
    return mutedUntil;
  }

  public synchronized boolean isMuted() {
    return System.currentTimeMillis() <= mutedUntil;
  }

  /** Muted so that notifications still come, but silently. */
  public synchronized boolean isSilentNotificationMuted() {
    return silentOverView == 1 && isMuted();
  }

  public void setMuted(long until, int silentOverView) {
    synchronized (this) {
      this.mutedUntil     = until;
      this.silentOverView = silentOverView;
    }
    notifyListeners();
  }

  public synchronized @NonNull RecipientDatabase.MentionSetting getMentionSetting() {
    return RecipientDatabase.MentionSetting.fromId(mentionSetting);
  }

  public void setMentionSetting(@NonNull RecipientDatabase.MentionSetting mentionSetting) {
    synchronized (this) {
      this.mentionSetting = mentionSetting.getId();
    }
    notifyListeners();
  }

  public synchronized int getExpireMessages() {
    return expireMessages;
  }

  public synchronized @NonNull RegisteredState getRegistered() {
    return registered;
  }

  public synchronized @Nullable String getUserLdapInfo() {
    return userLdapInfo;
  }

  public void setUserLdapInfo(@Nullable String userLdapInfo) {
    synchronized (this) {
      this.userLdapInfo = userLdapInfo;
    }
    notifyListeners();
  }

  public synchronized @Nullable String getUserAboutInfo() {
    return userAboutInfo;
  }

  public void setUserAboutInfo(@Nullable String userAboutInfo) {
    synchronized (this) {
      this.userAboutInfo = userAboutInfo;
    }
    notifyListeners();
  }

  public synchronized @Nullable String getProfileThumbnail() {
    return profileThumbnail;
  }

  /** The name to show: the stored name, else the profile name, else the address itself. */
  public @NonNull String serialize() {
    return address.serialize();
  }

  public boolean isGroup() {
    return isGroupRecipient();
  }

  /** What a member search matches: the name, the profile name and the number. */
  public synchronized @NonNull String toSearchString() {
    return toShortAndProfileString() + " " + address.serialize();
  }

  public @NonNull String toPhoneString() {
    return address.toPhoneString();
  }

  /** What each admin of this restricted group may do; for an admin, its own entry once mapped. */
  public @Nullable AdminPermissions getAdminPermissions() {
    if (!isGroupRecipient()) return memberAdminPermissions;
    Optional<GroupDatabase.GroupRecord> record = DatabaseFactory.getGroupDatabase(ApplicationDependencies.getApplication()).getGroup(address.serialize());
    return record.isPresent() ? record.get().getAdminPermissions() : null;
  }

  public synchronized @NonNull String toShortString() {
    if (name != null && !name.isEmpty())               return name;
    if (profileName != null && !profileName.isEmpty()) return profileName;
    return address.serialize();
  }

  /** Hands each admin of this restricted group its own entry of the group's admin permissions. */
  public void mapRestrictedGroupPermissions() {
    AdminPermissions permissions = getAdminPermissions();
    if (!isGroupRecipient()) return;

    for (Recipient admin : getAdmins()) {
      AdminPermission own = null;
      if (permissions != null && permissions.getAdminPermission() != null) {
        for (AdminPermission permission : permissions.getAdminPermission()) {
          if (permission.getId().equals(admin.toPhoneString())) own = permission;
        }
      }
      admin.memberAdminPermissions = own != null ? new AdminPermissions(Collections.singletonList(own)) : null;
    }
  }

  /** The name group members are sorted by: the short name. */
  public synchronized @NonNull String toGroupOrderString() {
    return toShortString();
  }

  /** The profile name as the lists add it after a name: "~name"; empty without a profile name. */
  public synchronized @NonNull String toProfileString() {
    return profileName != null && !profileName.isEmpty() ? "~" + profileName : "";
  }

  /** The short name, followed by " ~ profile name" when both a name and another profile name are set. */
  public synchronized @NonNull String toShortAndProfileString() {
    String shortString = toShortString();
    if (name != null && !name.isEmpty() && profileName != null && !profileName.isEmpty() && !profileName.equals(name)) {
      return shortString + " ~ " + profileName;
    }
    return shortString;
  }

  /** The name a typing indicator shows: the whole short name alone, its first word beside others. */
  public @NonNull String getUserNameForTyping(boolean alone) {
    String shortString = toShortString();
    return alone ? shortString : shortString.trim().split("\\s+")[0];
  }

  /** The name shown for this recipient in PTT channels, members and speakers. */
  public @NonNull String getPTTRecipientName(@Nullable Context context) {
    return toShortString();
  }

  /** The name shown for this recipient in call log entries and running calls. */
  public @NonNull String getCallRecipientName(@Nullable Context context) {
    return toShortString();
  }

  public @NonNull String getDisplayName(@NonNull Context context) {
    return toShortString();
  }

  /** The name the lists show: "Note to self" for this device's own account, else toShortString(). */
  public @NonNull String getRecipientName(@NonNull Context context) {
    if (isLocalNumber(context)) return context.getString(R.string.note_to_self);
    return toShortString();
  }

  /** The directory title and department of a person, as "title - department"; null when unknown. */
  public synchronized @Nullable String getRecipientDescription() {
    if (userLdapInfo == null || userLdapInfo.isEmpty()) return null;

    try {
      LdapAccountInfo info        = LdapAccountInfo.deserialize(userLdapInfo);
      List<String>    description = new LinkedList<>();
      if (info.getTitle() != null && !info.getTitle().isEmpty())           description.add(info.getTitle());
      if (info.getDepartment() != null && !info.getDepartment().isEmpty()) description.add(info.getDepartment());
      return description.isEmpty() ? null : android.text.TextUtils.join(" - ", description);
    } catch (java.io.IOException e) {
      return null;
    }
  }

  @Override
  public boolean equals(Object other) {
    return this == other || (other instanceof Recipient && address.equals(((Recipient) other).address));
  }

  @Override
  public int hashCode() {
    return address.hashCode();
  }
}
