/*
 * Shows a contact's shared groups after two fixed action rows, with every row built from the same
 * layout and every click passed to the CommonGroupsAdapterListener. Rows 0 and 1 are "create a
 * group with" and "add to groups"; a row at position n from 2 on shows groups[n − 2]. Nothing here
 * changes after construction, so the row count is fixed by the group list and showAll given to the
 * constructor.
 */
package org.velreno.securesms.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.recipients.Recipient;

/**
 * Lists the groups shared with a contact below two action rows, "create a group with" and "add to
 * groups". The first 10 groups show until showAll.
 */
public class CommonGroupsAdapter extends RecyclerView.Adapter<CommonGroupsAdapter.CommonGroupsViewHolder> {

  private static final int HEADER_SIZE   = 2;
  private static final int INITIAL_LIMIT = 10;

  public final Context                     context;
  public final CommonGroupsAdapterListener listener;
  public final GlideRequests               glideRequests;
  /**
   * Filled once by the constructor with its own copy of the passed list's entries, so later
   * changes to the caller's list do not reach the rows.
   */
  public final List<Recipient>             groups = new ArrayList<>();
  public final boolean                     showAll;
  public final Recipient                   recipient;

  public CommonGroupsAdapter(Context context, CommonGroupsAdapterListener listener, GlideRequests glideRequests,
                             List<Recipient> groups, boolean showAll, Recipient recipient)
  {
    this.context       = context;
    this.listener      = listener;
    this.glideRequests = glideRequests;
    this.groups.addAll(groups);
    this.showAll       = showAll;
    this.recipient     = recipient;
  }

  @Override
  public CommonGroupsViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    // There is a single view type; action rows and group rows all use the member row layout.
    return new CommonGroupsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_members_header, parent, false));
  }

  @Override
  public void onBindViewHolder(CommonGroupsViewHolder holder, int position) {
    // These are reset on every bind because a holder can be recycled between action rows and group
    // rows, and no row here shows a phone number or admin text.
    holder.phone.setVisibility(View.GONE);
    holder.admins.setText("");

    if (position == 0) {
      holder.name.setText(context.getString(R.string.CommonGroupsAdapter_create_group_with, recipient.toShortString()));
      holder.img.setImageResource(R.drawable.ic_group_outline_40);
      holder.itemView.setOnClickListener(view -> listener.onCreateGroupWith());
    } else if (position == 1) {
      holder.name.setText(context.getString(R.string.CommonGroupsAdapter_add_to_groups));
      holder.img.setImageResource(R.drawable.ic_person_add_white_48dp);
      holder.itemView.setOnClickListener(view -> listener.addToTheseGroupsClicked(recipient));
    } else {
      // The index is shifted past the two action rows: position 2 shows groups[0] and position 11
      // shows groups[9].
      Recipient group = groups.get(position - HEADER_SIZE);
      holder.name.setText(group.toShortString());
      holder.img.setAvatar(glideRequests, group, false);
      holder.itemView.setOnClickListener(view -> listener.onCommonGroupsSelected(group));
    }
  }

  @Override
  public int getItemCount() {
    // For example, 15 groups give 12 rows, or 17 with showAll; with no groups, the 2 action rows
    // still show.
    return HEADER_SIZE + (showAll ? groups.size() : Math.min(groups.size(), INITIAL_LIMIT));
  }

  public static class CommonGroupsViewHolder extends RecyclerView.ViewHolder {

    public final TextView        name;
    public final TextView        admins;
    public final TextView        phone;
    public final AvatarImageView img;

    /**
     * Looks the row's views up once, by the ids of the group_members_header layout.
     */
    public CommonGroupsViewHolder(View view) {
      super(view);
      name   = view.findViewById(R.id.name);
      admins = view.findViewById(R.id.admin);
      phone  = view.findViewById(R.id.phone);
      img    = view.findViewById(R.id.member_photo);
    }
  }

  public interface CommonGroupsAdapterListener {
    void onCreateGroupWith();
    void addToTheseGroupsClicked(Recipient recipient);
    void onCommonGroupsSelected(Recipient group);
  }
}
