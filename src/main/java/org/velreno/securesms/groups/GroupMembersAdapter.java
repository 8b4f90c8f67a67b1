/*
 * Shows a group's members in a RecyclerView beneath one or two header rows and lets the list be
 * narrowed by a text filter. The constructor copies the given recipients into two lists. `members`
 * keeps the full set, and `filterMembers` holds the rows on screen, which the `Filter` rebuilds
 * from `members` and hands to `setData`. `headerSize` is 2 when the local user may add
 * participants, otherwise 1. Adapter positions are shifted by it to index `filterMembers`. View
 * type 0 is a header (the add-participants entry or the local user's own entry), and type 1 is a
 * member row drawn by `GroupMembersItem`. Clicks are reported through
 * `GroupMembersAdapterListener`.
 */
package org.velreno.securesms.groups;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.components.AvatarImageView;
import org.velreno.securesms.contacts.avatars.ProfileContactPhoto;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.groupsv2.GroupManagerV2;
import org.velreno.securesms.groupsv2.PermissionTypes;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.GlideApp;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.TextSecurePreferences;
import org.whispersystems.signalservice.internal.push.LdapAccountInfo;

public class GroupMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

  public final List<Recipient>                  members       = new ArrayList<>();
  public final List<Recipient>                  filterMembers = new ArrayList<>();
  public final Context                          context;
  public final GroupMembersAdapterListener      listener;
  public final GlideRequests                    glideRequests;
  /**
   * The group recipient; its restriction flag and permissions decide the header layout, and its
   * admins fill `adminList`.
   */
  public final Recipient                        recipientAll;
  public final List<Recipient>                  adminList;
  public final boolean                          selfAdmin;
  public final boolean                          allLoad;
  /**
   * Number of header rows before the first member, either 1 or 2; every member position is offset
   * by this.
   */
  public final int                              headerSize;
  /**
   * Member count passed in by the caller; a value below 0 makes `getItemCount` fall back to 10
   * rows when not fully loaded.
   */
  public final int                              memberSize;
  /**
   * How many times more rows were requested; when not fully loaded, at most `clickCount * 40` rows
   * are shown.
   */
  public final int                              clickCount;
  public GroupDatabase.GroupRecord groupRecord;

  public GroupMembersAdapter(Context context,
                             GroupMembersAdapterListener listener,
                             GlideRequests glideRequests,
                             Recipient recipientAll,
                             List<Recipient> recipients,
                             boolean selfAdmin,
                             boolean allLoad,
                             int size,
                             int clickCount,
                             GroupDatabase.GroupRecord group
  )
  {
    this.context        = context;
    this.listener       = listener;
    this.glideRequests  = glideRequests;
    this.recipientAll   = recipientAll;
    // Empty list when `recipientAll` is not a group.
    this.adminList      = getAdminList(recipientAll);
    this.members.addAll(recipients);
    this.filterMembers.addAll(recipients);
    this.selfAdmin = selfAdmin;
    this.allLoad=allLoad;
    // Restricted groups need the `ADD_MEMBER` permission on the group recipient, while
    // unrestricted ones need the local user to be admin or the group setting to allow adding. For
    // example, unrestricted, not admin, and adding disallowed gives 1 header.
    this.headerSize = (recipientAll.isRestricted() && GroupManagerV2.isPermissionAccess(recipientAll,PermissionTypes.ADD_MEMBER)) || (!recipientAll.isRestricted() && (selfAdmin || (GroupManagerV2.getGroupPermission(context,group.getEncodedId()).isAddMember())))? 2 : 1;
    this.memberSize = size;
    this.clickCount= clickCount;
    this.groupRecord = group;
  }

  public final List<Recipient> getAdminList(Recipient member) {
    if(member.isGroup()){
      return member.getAdmins();
    }
    return new ArrayList<>();
  }

  /**
   * Converts an adapter position to an index in `filterMembers`; with `headerSize` 2, position 2
   * maps to index 0 and header positions give negatives.
   */
  private int getMemberListPosition(int position) {
    return position - headerSize;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      public FilterResults performFiltering(CharSequence constraint) {
        // An empty constraint restores every member; otherwise a member matches when its search
        // string contains the constraint, ignoring case.
        String charString = constraint.toString();
        List<Recipient> filteredList = new ArrayList<>();
        if (charString.isEmpty()) {
          filteredList.addAll(members);
        } else {
          List<Recipient> filteredList1 = new ArrayList<>();
          for (Recipient row : members) {
            if (row.toSearchString().toLowerCase().contains(charString.toLowerCase())) {
              filteredList1.add(row);
            }
          }
          filteredList.addAll(filteredList1);
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = filteredList;
        return filterResults;
      }

      @Override
      public void publishResults(CharSequence constraint, FilterResults results) {
        // Android delivers results here on the main thread, so `filterMembers` is replaced there
        // and not from the background filtering thread.
        setData((List<Recipient>) results.values);
      }
    };
  }

  public final void setData(List<Recipient> members) {
    // A null result leaves the current rows as they are; the list object itself is kept and only
    // its contents are replaced before a full rebind.
    if (members == null) return;
    filterMembers.clear();
    this.filterMembers.addAll(members);
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    // Type 0 comes from `getItemViewType` for header positions.
    if(type==0){
      return new GroupMembersHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_members_header, parent, false));
    }
    return new GroupMembersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_item, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if(position==-1){
      return;
    }
    if(holder instanceof GroupMembersViewHolder){
      int listposition = getMemberListPosition(position);
      // A negative index means a header position reached a member holder, so nothing is bound.
      if (listposition >= 0) {
        ((GroupMembersViewHolder) holder).bind(context,listener, glideRequests, recipientAll, filterMembers.get(listposition));
      }
    }else if(holder instanceof GroupMembersHeaderViewHolder){
      ((GroupMembersHeaderViewHolder) holder).bind(listener,position);
    }
  }

  @Override
  public int getItemCount() {
    // Fully loaded lists show every filtered member plus the headers.
    if(allLoad){
      return filterMembers.size() + headerSize;
    }else{
      if(memberSize>-1){
        // Paging applies only when the rows outnumber `memberSize`. With no clicks 10 rows show;
        // after that `clickCount * 40` rows show, capped at the real total. For example, 100
        // members, 2 headers, `memberSize` 50 and 2 clicks gives min(102, 80) = 80.
        if(((filterMembers.size() + headerSize)-memberSize) > 0){
          if(clickCount==0){
            return  10;
          }else {
            // each click reveals up to 40 more rows
            if((filterMembers.size() + headerSize)>(clickCount * 40)){
              return clickCount * 40;
            }else{
              return filterMembers.size() + headerSize;
            }
          }
        }else{
          // Everything fits within `memberSize`, so all rows are shown.
          return filterMembers.size() + headerSize;
        }
      }else{
        return  10;
      }

    }


  }



  @Override
  public int getItemViewType(int position) {
    if(position==0){
      return 0;
    }
    // Repeats the permission test used for `headerSize`, against the current `groupRecord`, so
    // position 1 is a header only when the add row is present.
    if((recipientAll.isRestricted() && GroupManagerV2.isPermissionAccess(recipientAll,PermissionTypes.ADD_MEMBER)) || (!recipientAll.isRestricted() && (selfAdmin || (GroupManagerV2.getGroupPermission(context, groupRecord.getEncodedId()).isAddMember())))){
      if(position==1){
        return 0;
      }
    }
    return 1;
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    // Only member rows have per-item state to release; headers are rebound from scratch.
    if (holder instanceof GroupMembersViewHolder) {
      ((GroupMembersViewHolder) holder).unbind();
    }
  }

  /**
   * Holder for a `GroupMembersItem` row; each bind attaches fresh click handlers carrying the
   * bound member.
   */
  public static class GroupMembersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final AvatarImageView avatarImageView;

    public GroupMembersViewHolder(View itemView) {
      super(itemView);
      avatarImageView = itemView.findViewById(R.id.member_photo);
      itemView.setOnClickListener(this);
    }

    public void bind(Context context,GroupMembersAdapterListener listener, GlideRequests glideRequests, Recipient groupRecipient, Recipient recipient) {
      ((GroupMembersItem) this.itemView).set(context,glideRequests, groupRecipient, recipient);
      // Replaces the click listener set in the constructor, so row taps reach
      // `onGroupMembersSelected` instead of the empty `onClick`.
      itemView.setOnClickListener(view -> listener.onGroupMembersSelected(recipient));
      avatarImageView.setOnClickListener(view -> listener.avatarImageViewClicked(recipient));
    }

    @Override
    public void onClick(View v) {

    }
    public void unbind() {
      ((GroupMembersItem) this.itemView).unbind();
    }
  }

  /**
   * Non-static because binding reads the adapter's `selfAdmin`, `recipientAll`, `groupRecord` and
   * `context`.
   */
  public class GroupMembersHeaderViewHolder extends RecyclerView.ViewHolder {

    public final TextView name;
    public final AvatarImageView img;
    public final TextView admins;
    public final TextView phone;
    public final TextView ldap;

    public GroupMembersHeaderViewHolder(View view) {
      super(view);
      name = view.findViewById(R.id.name);
      admins = view.findViewById(R.id.admin);
      phone = view.findViewById(R.id.phone);
      img = view.findViewById(R.id.member_photo);
      ldap = view.findViewById(R.id.ldap);
    }

    /**
     * For admins, position 0 is the add row unless the group is restricted without `ADD_MEMBER`;
     * otherwise the row shows the local user with an admin badge. For non-admins, position 0 is
     * the add row only when the group permits adding; otherwise the row shows the local user
     * without a badge.
     */
    public void bind(GroupMembersAdapterListener listener,int position) {

      if (selfAdmin) {
        if(position==0 && (!recipientAll.isRestricted() || GroupManagerV2.isPermissionAccess(recipientAll,PermissionTypes.ADD_MEMBER))){
          name.setText(context.getString(R.string.RecipientPreferenceActivity_add_participants));
          // Holders are reused between the add row and the self row, so every field the self row
          // fills is cleared and hidden here.
          phone.setText("");
          phone.setVisibility(View.GONE);
          admins.setText("");
          admins.setBackgroundResource(0);
          admins.setPadding(8, 0, 0, 4);
          img.setImageResource(R.drawable.ic_person_add_white_48dp);
          img.setPadding(0,0,6 , 0);
          ldap.setText("");
          ldap.setVisibility(View.GONE);
        }else{
          name.setText(context.getString(R.string.RecipientPreferenceActivity_you));

          setInfo();
          admins.setText(context.getString(R.string.SelectedRecipientsAdapter__groupAdmin));
          admins.setBackgroundResource(R.drawable.group_admin_text_bacground);
          admins.setPadding(8, 4, 8, 4);
          // Resets the extra right padding the add icon may have left on a reused holder.
          img.setPadding(0,0,0,0);
          setImageOfSelf();
        }

      } else {
        if(position==0 && ((recipientAll.isRestricted() && GroupManagerV2.isPermissionAccess(recipientAll,PermissionTypes.ADD_MEMBER)) || (!recipientAll.isRestricted() && (GroupManagerV2.getGroupPermission(context, groupRecord.getEncodedId()).isAddMember())))){
          name.setText(context.getString(R.string.RecipientPreferenceActivity_add_participants));
          phone.setText("");
          phone.setVisibility(View.GONE);
          admins.setText("");
          admins.setBackgroundResource(0);
          admins.setPadding(8, 0, 0, 4);
          img.setImageResource(R.drawable.ic_person_add_white_48dp);
          img.setPadding(0,0,6,0);
          ldap.setText("");
          ldap.setVisibility(View.GONE);
        }else{
          name.setText(context.getString(R.string.RecipientPreferenceActivity_you));
          setInfo();
          admins.setText("");
          admins.setBackgroundResource(0);
          admins.setPadding(8, 0, 0, 4);
          img.setPadding(0,0,0,0);
          setImageOfSelf();
        }

      }
      // Tapping the add row at position 0 calls `onClickAddButton`. Tapping the self row selects
      // the local user only in restricted groups; in unrestricted groups it does nothing.
      itemView.setOnClickListener(view -> {
        if((!recipientAll.isRestricted() && (selfAdmin || (GroupManagerV2.getGroupPermission(context, groupRecord.getEncodedId()).isAddMember())) || (recipientAll.isRestricted() && GroupManagerV2.isPermissionAccess(recipientAll,PermissionTypes.ADD_MEMBER))) && position==0){
          listener.onClickAddButton();
        }else{
          if (recipientAll.isRestricted()) {
            listener.onGroupMembersSelected(Recipient.self());
        }
      }
      });
    }

    /**
     * With LDAP data, the title goes into `phone` and the description into `ldap`, each only when
     * non-empty. If deserialization fails, it is logged and both are left unchanged. Without LDAP
     * data, the local phone number is shown instead.
     */
    public final void setInfo() {
      Recipient recipient=Recipient.self();
      if (recipient.getUserLdapInfo()!=null) {

        LdapAccountInfo ldapAccountInfo = null;
        try {
          ldapAccountInfo = LdapAccountInfo.deserialize(recipient.getUserLdapInfo());
        } catch (Exception e) {
          Log.d("GroupMembersAdapter", "LDAP info couldn't be deserialized.");
        }
        if (ldapAccountInfo != null) {
          if (!TextUtils.isEmpty(ldapAccountInfo.getTitle())) {
            phone.setText(ldapAccountInfo.getTitle());
            phone.setVisibility(View.VISIBLE);
          }
          if (!TextUtils.isEmpty(ldapAccountInfo.getUserDescription())){
            ldap.setText(ldapAccountInfo.getUserDescription());
            ldap.setVisibility(View.VISIBLE);
          }
        }
      } else {
        String phoneStr = TextSecurePreferences.getLocalNumber(context);
        phone.setText(phoneStr);
        phone.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Loads the local user's profile avatar, cropped to a circle and cached on disk, and falls
     * back to a person icon if loading fails.
     */
    public void setImageOfSelf(){
      Recipient recipient = Recipient.self();
          GlideApp.with(ApplicationDependencies.getApplication())
          .load(new ProfileContactPhoto(recipient.getAddress(),String.valueOf(TextSecurePreferences.getProfileAvatarId(context))))
          .error(R.drawable.ic_person_white_48dp)
          .circleCrop()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .into(img);
    }
  }

  /**
   * Callbacks for member taps, avatar taps and the add-participants row.
   */
  public interface GroupMembersAdapterListener {
        void onGroupMembersSelected(Recipient member);
        void avatarImageViewClicked(Recipient recipient);
        void onClickAddButton();
      }
}
