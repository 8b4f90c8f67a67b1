package org.velreno.securesms.contactshare;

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
public class Contact {

  @JsonProperty private String       firstName;
  @JsonProperty private String       lastName;
  @JsonProperty private List<String> phoneNumbers = new ArrayList<>();

  public Contact() {
  }

  public Contact(@Nullable String firstName, @Nullable String lastName, @NonNull List<String> phoneNumbers) {
    this.firstName    = firstName;
    this.lastName     = lastName;
    this.phoneNumbers = new ArrayList<>(phoneNumbers);
  }

  public @Nullable String getFirstName() {
    return firstName;
  }

  public @Nullable String getLastName() {
    return lastName;
  }

  public @NonNull List<String> getPhoneNumbers() {
    return phoneNumbers;
  }

  public @NonNull String serialize() throws IOException {
    return JsonUtils.toJson(this);
  }

  public static @NonNull Contact deserialize(@NonNull String serialized) throws IOException {
    return JsonUtils.fromJson(serialized, Contact.class);
  }
}
