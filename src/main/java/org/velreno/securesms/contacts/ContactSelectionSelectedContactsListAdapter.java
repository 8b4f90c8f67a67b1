/*
 * The strip of chosen contacts above a selection list: avatar and name of each, in the order they
 * were picked. The list is the caller's own and is read as it changes; a tap hands the contact back.
 */
package org.velreno.securesms.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.recipients.Recipient;

/**
 * Each bind reads the list at its position. After changing the list, the caller must call the
 * adapter's notify methods, or the count and the rows go stale.
 */
public class ContactSelectionSelectedContactsListAdapter extends RecyclerView.Adapter<ContactSelectionSelectedContactsListAdapter.ViewHolder> {

  public interface SelectedContactItemClickListener {
    void onSelectedContactItemClick(String contact);
  }

  private final Context                          context;
  private final GlideRequests                    glideRequests;
  private final SelectedContactItemClickListener listener;
  /**
   * Held as passed, not copied; getItemCount and onBindViewHolder read its current size and
   * entries.
   */
  private final List<String>                     contacts;

  public ContactSelectionSelectedContactsListAdapter(Context context, GlideRequests glideRequests,
                                                     SelectedContactItemClickListener listener, List<String> contacts)
  {
    this.context       = context;
    this.glideRequests = glideRequests;
    this.listener      = listener;
    this.contacts      = contacts;
  }

  static class ViewHolder extends RecyclerView.ViewHolder {
    final AvatarImageView avatar;
    final TextView        name;

    ViewHolder(View itemView) {
      super(itemView);
      avatar = itemView.findViewById(R.id.contact_photo_image);
      name   = itemView.findViewById(R.id.name);
    }
  }

  @Override
  public @NonNull ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.contact_selection_selected_contact_item, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    String    contact   = contacts.get(position);
    // Each bind looks the recipient up again from the serialized address to get the avatar and
    // short name.
    Recipient recipient = Recipient.from(context, Address.fromSerialized(contact), true);

    holder.avatar.setAvatar(glideRequests, recipient, false);
    holder.name.setText(recipient.toShortString());
    // The listener gets the serialized address captured at bind time, the same string as the list
    // entry, so the caller can find and remove it in its list.
    holder.itemView.setOnClickListener(v -> listener.onSelectedContactItemClick(contact));
  }

  @Override
  public int getItemCount() {
    return contacts.size();
  }
}
