/*
 * The contacts about to be shared: each picked address becomes a contact card (its name and
 * number), listed for a last look; "send" hands the cards back as the "contacts" extra.
 */
package org.velreno.securesms.contactshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.PassphraseRequiredActivity;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.recipients.Recipient;

public class ContactShareEditActivity extends PassphraseRequiredActivity {

  private static final String KEY_CONTACT_ADDRESSES = "contact_addresses";

  /**
   * A null list becomes an empty one, so the screen shows no rows and send returns an empty list;
   * otherwise the addresses are copied into a new ArrayList, which is the type the extra takes.
   */
  public static @NonNull Intent getIntent(@NonNull Context context, @Nullable List<String> addresses) {
    Intent intent = new Intent(context, ContactShareEditActivity.class);
    intent.putStringArrayListExtra(KEY_CONTACT_ADDRESSES, addresses != null ? new ArrayList<>(addresses) : new ArrayList<>());
    return intent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.activity_contact_share_edit);

    ArrayList<Contact> contacts = new ArrayList<>();
    List<String>       names    = new ArrayList<>();
    // Each serialized address gives exactly one contact card and one row, in the same order, so
    // row i of the list shows contacts[i].
    for (String serialized : getIntent().getStringArrayListExtra(KEY_CONTACT_ADDRESSES)) {
      Recipient recipient = Recipient.from(this, Address.fromSerialized(serialized), false);
      // A recipient without a name is listed and sent under its short form instead.
      String    name      = recipient.getName() != null ? recipient.getName() : recipient.toShortString();
      // The card's only number is the recipient's own address, serialized again.
      contacts.add(new Contact(name, null, Collections.singletonList(recipient.getAddress().serialize())));
      names.add(name);
    }

    ListView list = findViewById(R.id.contact_share_edit_list);
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

    Button send = findViewById(R.id.contact_share_edit_send);
    // The cards are built once in onCreate, and send returns all of them with RESULT_OK and closes
    // the screen.
    send.setOnClickListener(v -> {
      setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("contacts", contacts));
      finish();
    });
  }
}
