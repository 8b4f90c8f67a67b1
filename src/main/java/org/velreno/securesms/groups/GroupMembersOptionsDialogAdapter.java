/*
 * Fills the options dialog shown for one selected group member; each row shows an option title.
 * Tapping a row turns that option's id into a `MemberOptionsState` and calls the matching listener
 * method with the member. It then calls `dialogDismiss`. Rows are recycled through a holder stored
 * in the view tag.
 */
package org.velreno.securesms.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.recipients.Recipient;

public class GroupMembersOptionsDialogAdapter extends ArrayAdapter<GroupMembersOptionsDialogItem> {

    /**
     * One callback per member option, each receiving the member the dialog was opened for, plus
     * `dialogDismiss` to close the dialog.
     */
    public interface GroupMembersOptionsDialogAdapterListener {
        void sendMessage(Recipient selectedMember);

        void addMember(Recipient selectedMember);
        void showMember(Recipient selectedMember);
        void removeMember(Recipient selectedMember);
        void makeAdmin(Recipient selectedMember);

        void removeAdmin(Recipient selectedMember);

        void handleDial(Recipient selectedMember);

        void handleAdminAddAdmin(Recipient selectedMember);

        void handleAdminManageGroup(Recipient selectedMember);

        void handleAdminAddMember(Recipient selectedMember);

        void handleAdminSendMessage(Recipient selectedMember);
        void handleRevokeAllPermissions(Recipient selectedMember);

        void handleGiveAllPermissions(Recipient selectedMember);

        void dialogDismiss();

    }

    public LayoutInflater inflater;
    public Context context;
    public GroupMembersOptionsDialogAdapterListener listener;
    /**
     * The same list given to the superclass, so `getView` positions index the rows the adapter
     * reports.
     */
    public List<GroupMembersOptionsDialogItem> list;
    /**
     * The member every option acts on; it is fixed for the dialog's lifetime.
     */
    public Recipient recipient;


    public GroupMembersOptionsDialogAdapter(Context context, GroupMembersOptionsDialogAdapterListener listener, int textViewResourceId, List<GroupMembersOptionsDialogItem> objects, Recipient recipient) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.listener = listener;
        this.recipient = recipient;
        this.list = objects;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMembersOptionsDialogViewHolder holder;
         // A null `convertView` means no row is available for reuse, so one is inflated and its
         // holder is stored in the tag for later calls.
         if (convertView == null) {
            holder = new GroupMembersOptionsDialogViewHolder();
            convertView = inflater.inflate(R.layout.group_member_options_dialog_item,null);
            holder.optionsLinearLayout=convertView.findViewById(R.id.option_linear_layout);
            holder.optionTitle= convertView.findViewById(R.id.option_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupMembersOptionsDialogViewHolder) convertView.getTag();
    }
        // The title is written on every call, so a reused row shows its current option.
        holder.optionTitle.setText(list.get(position).getTitle());
        // The listener is set again on each call so a recycled row acts on its current position
        // and not the one it was first built for.
        holder.optionsLinearLayout.setOnClickListener(view -> {
            // The option id is used as an ordinal into `MemberOptionsState.values()`, so every
            // item id must fall within that enum's range.
            GroupMembersAndCommonGroupsFragment.MemberOptionsState option=GroupMembersAndCommonGroupsFragment.MemberOptionsState.values()[list.get(position).getId()];
            switch (option){
                case ADD_MEMBER:
                    listener.addMember(recipient);
                    break;
                case SHOW_MEMBER:
                    listener.showMember(recipient);
                    break;
                case REMOVE_MEMBER:
                    listener.removeMember(recipient);
                    break;
                case MAKE_ADMIN:
                    listener.makeAdmin(recipient);
                    break;
                case REMOVE_ADMIN:
                    listener.removeAdmin(recipient);
                    break;
                case HANDLE_DIAl:
                    listener.handleDial(recipient);
                    break;
                case ADMIN_ADD_ADMIN:
                    listener.handleAdminAddAdmin(recipient);
                    break;
                case ADMIN_MANAGE_GROUP:
                    listener.handleAdminManageGroup(recipient);
                    break;
                case ADMIN_ADD_MEMBER:
                    listener.handleAdminAddMember(recipient);
                    break;
                case ADMIN_SEND_MESSAGE:
                    listener.handleAdminSendMessage(recipient);
                    break;
                case REVOKE_ALL_PERMISSIONS:
                    listener.handleRevokeAllPermissions(recipient);
                    break;
                case GIVE_ALL_PERMISSIONS:
                    listener.handleGiveAllPermissions(recipient);
                    break;
                case SEND_MESSAGE:
                    listener.sendMessage(recipient);
                    break;
                // A state with no case here performs no action but still closes the dialog.
                default:
                    break;

            }
            // Runs after every option tap, including unhandled ones, so the dialog always closes
            // once a choice is made.
            listener.dialogDismiss();

        });

        return convertView;
    }


}
