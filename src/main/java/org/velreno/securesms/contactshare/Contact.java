/*
 * A card moves between two forms: JSON through serialize and deserialize, which Jackson builds
 * through the no-argument constructor and the annotated fields, and a Parcel through writeToParcel
 * and CREATOR. The parcel is read back in the order it was written: first name, last name, then
 * numbers. Unknown JSON properties are skipped, so stored cards with extra fields still load.
 */
package org.velreno.securesms.contactshare;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.velreno.securesms.util.JsonUtils;

/**
 * A contact card shared in a message: a name and phone numbers. Stored as JSON in a message's
 * shared_contacts column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Parcelable {

  @JsonProperty private String       firstName;
  @JsonProperty private String       lastName;
  /**
   * Starts empty, so a card whose JSON has no phone numbers yields an empty list.
   */
  @JsonProperty private List<String> phoneNumbers = new ArrayList<>();

  /**
   * Used by Jackson, which then sets the fields directly.
   */
  public Contact() {
  }

  public Contact(@Nullable String firstName, @Nullable String lastName, @NonNull List<String> phoneNumbers) {
    this.firstName    = firstName;
    this.lastName     = lastName;
    // Copied, so later changes to the caller's list don't reach the card.
    this.phoneNumbers = new ArrayList<>(phoneNumbers);
  }

  public @Nullable String getFirstName() {
    return firstName;
  }

  public @Nullable String getLastName() {
    return lastName;
  }

  public @NonNull List<String> getPhoneNumbers() {
    // Returns the held list itself, not a copy.
    return phoneNumbers;
  }

  public @NonNull String serialize() throws IOException {
    return JsonUtils.toJson(this);
  }

  public static @NonNull Contact deserialize(@NonNull String serialized) throws IOException {
    return JsonUtils.fromJson(serialized, Contact.class);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(@NonNull Parcel dest, int flags) {
    // This order must match createFromParcel; swapping the two string reads would swap the first
    // and last names.
    dest.writeString(firstName);
    dest.writeString(lastName);
    dest.writeStringList(phoneNumbers);
  }

  public static final Creator<Contact> CREATOR = new Creator<Contact>() {
    @Override
    public Contact createFromParcel(Parcel in) {
      // readStringList fills the list it is given, so the list is created first.
      List<String> phoneNumbers = new ArrayList<>();
      String       firstName    = in.readString();
      String       lastName     = in.readString();
      in.readStringList(phoneNumbers);
      return new Contact(firstName, lastName, phoneNumbers);
    }

    @Override
    public Contact[] newArray(int size) {
      return new Contact[size];
    }
  };
}
