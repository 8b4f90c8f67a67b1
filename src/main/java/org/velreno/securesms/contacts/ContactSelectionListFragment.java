/*
 * The stored contacts (not groups, bots or this device's own account) with a check box each, for
 * the contact pickers. Its activity's intent sets the selection: "selection_limit" caps it,
 * "emergency_selected_members" (a list) and "broadcast_contact_list" (comma-separated) preselect
 * contacts, and "group_update_members" leaves the group's current members out.
 */
package org.velreno.securesms.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.msb.vatan.R;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.concurrent.SimpleTask;

/**
 * contacts is replaced on each filter change while selected keeps its entries across filters, so a
 * checked contact stays checked when a search hides it and it shows up again later.
 */
public class ContactSelectionListFragment extends Fragment {

  /**
   * Insertion-ordered, so getSelectedContacts returns contacts in pick order; an address
   * preselected by both intent extras is held only once.
   */
  private final Set<String>     selected = new LinkedHashSet<>();
  /**
   * Serialized addresses left out of every list, filled from group_update_members and read by each
   * query.
   */
  private final Set<String>     excluded = new HashSet<>();
  private       List<Recipient> contacts = new ArrayList<>();
  /**
   * Read from the intent; when absent it is Integer.MAX_VALUE, which no selection reaches.
   */
  private       int             selectionLimit;
  private       RecyclerView    recyclerView;

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    recyclerView = (RecyclerView) inflater.inflate(R.layout.contact_selection_list_fragment, container, false);
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    recyclerView.setAdapter(new ContactAdapter());

    Intent intent = requireActivity().getIntent();
    selectionLimit = intent.getIntExtra("selection_limit", Integer.MAX_VALUE);

    List<String> emergencyMembers = intent.getStringArrayListExtra("emergency_selected_members");
    if (emergencyMembers != null) selected.addAll(emergencyMembers);

    String broadcastMembers = intent.getStringExtra("broadcast_contact_list");
    if (broadcastMembers != null) {
      for (Address address : Address.fromSerializedList(broadcastMembers, ',')) {
        // Entries that serialize to an empty string are dropped, so no blank address ends up
        // selected.
        if (!address.serialize().isEmpty()) selected.add(address.serialize());
      }
    }

    List<String> groupMembers = intent.getStringArrayListExtra("group_update_members");
    if (groupMembers != null) excluded.addAll(groupMembers);

    // The first load runs with an empty filter only after excluded is filled, since each query
    // reads excluded.
    setQueryFilter("");
    return recyclerView;
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }

  /** The serialized addresses of the checked contacts, in the order they were checked. */
  public List<String> getSelectedContacts() {
    // A copy, so callers can't change the selection through it.
    return new ArrayList<>(selected);
  }

  /** Shows the contacts whose name or number holds the filter. */
  public void setQueryFilter(@NonNull String filter) {
    // The first lambda queries and builds the list; the second swaps it into contacts and redraws,
    // so the adapter's list is replaced only there.
    SimpleTask.run(getLifecycle(), () -> {
      List<Recipient> found = new ArrayList<>();
      // try-with-resources skips closing a null cursor, and the loop's null check ends at once,
      // leaving an empty list.
      try (Cursor cursor = DatabaseFactory.getRecipientDatabase(requireContext()).getQueryRecipientContacts(filter)) {
        while (cursor != null && cursor.moveToNext()) {
          Recipient recipient = Recipient.from(requireContext(), Address.fromSerialized(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids"))), false);
          Address   address   = recipient.getAddress();
          // Kept only when it is a single contact, neither kind of bot, not this device's own
          // number and not in excluded.
          if (!address.isGroup() && !recipient.isStandartBot() && !recipient.isMasterBot() && !recipient.isLocalNumber(requireContext()) &&
              !excluded.contains(address.serialize()))
          {
            found.add(recipient);
          }
        }
      }
      // Sorts the short names by Turkish collation rules, so accented letters sit next to their
      // base letters instead of after z as they would in code-point order.
      Collator collator = Collator.getInstance(new Locale("tr", "TR"));
      Collections.sort(found, (r1, r2) -> collator.compare(r1.toShortString(), r2.toShortString()));
      return found;
    }, found -> {
      contacts = found;
      recyclerView.getAdapter().notifyDataSetChanged();
    });
  }

  /**
   * The set decides the box. Both click paths end here and set the box explicitly, which overrides
   * the state a CheckBox flips on its own when tapped.
   */
  private void toggle(@NonNull Recipient recipient, @NonNull CheckBox checkBox) {
    String address = recipient.getAddress().serialize();
    // remove returning true means the contact was checked, so this tap unchecks it.
    if (selected.remove(address)) {
      checkBox.setChecked(false);
    } else if (selected.size() >= selectionLimit) {
      checkBox.setChecked(false);
      Toast.makeText(requireContext(), getString(R.string.ContactSelectionListFragment__selection_limit, selectionLimit), Toast.LENGTH_SHORT).show();
    } else {
      selected.add(address);
      checkBox.setChecked(true);
    }
  }

  private class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    @Override
    public @NonNull ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return new ContactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_selection_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
      return contacts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
      Recipient recipient = contacts.get(position);
      holder.name.setText(recipient.toShortString());
      holder.number.setText(recipient.getAddress().serialize());
      // Taking the state from the set keeps a recycled row from showing the previous contact's
      // check.
      holder.checkBox.setChecked(selected.contains(recipient.getAddress().serialize()));
      // Both the row and the box call toggle with the recipient bound now, so a recycled holder
      // acts on its current contact.
      holder.itemView.setOnClickListener(v -> toggle(recipient, holder.checkBox));
      holder.checkBox.setOnClickListener(v -> toggle(recipient, holder.checkBox));
    }
  }

  private static class ContactViewHolder extends RecyclerView.ViewHolder {
    final TextView name;
    final TextView number;
    final CheckBox checkBox;

    ContactViewHolder(@NonNull View view) {
      super(view);
      name     = view.findViewById(R.id.contact_selection_list_item_name);
      number   = view.findViewById(R.id.contact_selection_list_item_number);
      checkBox = view.findViewById(R.id.contact_selection_list_item_check_box);
    }
  }
}
