package org.velreno.securesms.database;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Who a message, thread or recipient belongs to, kept as one string: a phone number, an e-mail
 * address, an encoded group ("__textsecure_group__!id") or channel ("__text_unsecure_channel__!id")
 * id, or a bot ("!name!id"). Equal strings are equal addresses.
 */
public class Address implements Parcelable, Comparable<Address> {

  public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
    public Address createFromParcel(Parcel in) {
      return new Address(in.readString());
    }

    public Address[] newArray(int size) {
      return new Address[size];
    }
  };

  public static final Address UNKNOWN = new Address("Unknown");

  private static final String GROUP_PREFIX   = "__textsecure_group__!";
  private static final String CHANNEL_PREFIX = "__text_unsecure_channel__!";

  private final String address;

  private Address(@NonNull String address) {
    if (address == null) throw new AssertionError(address);
    this.address = address;
  }

  public static @NonNull Address fromSerialized(String serialized) {
    return new Address(serialized);
  }

  /**
   * An address typed or received from outside the database. Numbers are kept as given, with
   * surrounding space trimmed; a missing one is UNKNOWN.
   */
  public static @NonNull Address fromExternal(@NonNull Context context, @Nullable String external) {
    if (external == null || external.trim().isEmpty()) return UNKNOWN;
    return new Address(external.trim());
  }

  /** Splits on the delimiter; a delimiter inside an address is escaped with a backslash. */
  public static @NonNull List<Address> fromSerializedList(@NonNull String serialized, char delimiter) {
    List<Address>  addresses = new ArrayList<>();
    StringBuilder  current   = new StringBuilder();
    boolean        escaped   = false;

    for (char c : serialized.toCharArray()) {
      if (escaped) {
        current.append(c);
        escaped = false;
      } else if (c == '\\') {
        escaped = true;
      } else if (c == delimiter) {
        if (current.length() > 0) addresses.add(fromSerialized(current.toString()));
        current.setLength(0);
      } else {
        current.append(c);
      }
    }

    if (current.length() > 0) addresses.add(fromSerialized(current.toString()));
    return addresses;
  }

  public static @NonNull String toSerializedList(@NonNull List<Address> addresses, char delimiter) {
    StringBuilder out = new StringBuilder();

    for (int i = 0; i < addresses.size(); i++) {
      if (i > 0) out.append(delimiter);
      String value = addresses.get(i).serialize();
      for (char c : value.toCharArray()) {
        if (c == delimiter || c == '\\') out.append('\\');
        out.append(c);
      }
    }

    return out.toString();
  }

  public boolean isGroup() {
    return address.startsWith(GROUP_PREFIX) || address.startsWith(CHANNEL_PREFIX);
  }

  public boolean isChannel() {
    return address.startsWith(CHANNEL_PREFIX);
  }

  public boolean isGroupOrChannel() {
    return isGroup();
  }

  public boolean isEmail() {
    return !isGroup() && address.contains("@");
  }

  /** False for a bot's "!name!id" address. */
  public boolean nonBot() {
    return !(address.startsWith("!") && address.indexOf('!', 1) > 0);
  }

  public @NonNull String toGroupString() {
    if (!isGroup()) throw new AssertionError("Not group: " + address);
    return address;
  }

  public @NonNull String toPhoneString() {
    if (isGroup() || isEmail()) throw new AssertionError("Not e164: " + address);
    return address;
  }

  public @NonNull String toEmailString() {
    if (!isEmail()) throw new AssertionError("Not email: " + address);
    return address;
  }

  public @NonNull String serialize() {
    return address;
  }

  @Override
  public @NonNull String toString() {
    return address;
  }

  @Override
  public boolean equals(Object other) {
    return this == other || (other instanceof Address && address.equals(((Address) other).address));
  }

  @Override
  public int hashCode() {
    return address.hashCode();
  }

  @Override
  public int compareTo(@NonNull Address other) {
    return address.compareTo(other.address);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(address);
  }
}
