/*
 * Shows either the member list of a group or the groups shared with one contact, and drives member
 * management from that list. initializeResources reads the "address" and "search" arguments and
 * fills recipientAll; for groups it also fills groupId, groupRecord and avatarBmp. It then
 * installs a member or common-groups adapter and sizes the header and the load-more row. A tapped
 * member goes through groupItemClick, whose options dialog calls back into handlers such as
 * makeAdmin, removeMember or the permission toggles. V2 groups change through GroupManagerV2 on a
 * background executor, others through UpdateGroupTask and GroupManager.updateGroup.
 */
package org.velreno.securesms.groups;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.ApplicationContext;
import org.msb.vatan.R;
import org.velreno.securesms.LoggingFragment;
import org.velreno.securesms.NewGroupActivity;
import org.velreno.securesms.PushContactSelectionActivity;
import org.velreno.securesms.RecipientPreferenceActivity;
import org.velreno.securesms.components.AppProgressDialog;
import org.velreno.securesms.components.AvatarDialog;
import org.velreno.securesms.conversation.ConversationActivity;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.database.DatabaseFactory;
import org.velreno.securesms.database.GroupDatabase;
import org.velreno.securesms.dependencies.ApplicationDependencies;
import org.velreno.securesms.groupsv2.GroupActionTypes;
import org.velreno.securesms.groupsv2.GroupManagerV2;
import org.velreno.securesms.groupsv2.PermissionTypes;
import org.velreno.securesms.logging.Log;
import org.velreno.securesms.mms.GlideApp;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.push.AccountManagerFactory;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.util.BitmapUtil;
import org.velreno.securesms.util.CommunicationActions;
import org.velreno.securesms.util.GroupUtil;
import org.velreno.securesms.util.SignatureUtil;
import org.velreno.securesms.util.TextSecurePreferences;
import org.velreno.securesms.util.Util;
import org.velreno.securesms.util.concurrent.SignalExecutors;
import org.whispersystems.libsignal.util.guava.Optional;
import org.whispersystems.signalservice.api.SignalServiceAccountManager;
import org.whispersystems.signalservice.internal.push.AccountInfo;
import org.whispersystems.signalservice.internal.push.GroupPermission;
import org.whispersystems.signalservice.internal.push.LdapAccountInfo;
import org.whispersystems.signalservice.internal.push.NumbersList;

public class GroupMembersAndCommonGroupsFragment extends LoggingFragment
        implements GroupMembersAdapter.GroupMembersAdapterListener, CommonGroupsAdapter.CommonGroupsAdapterListener,
        GroupMembersOptionsDialogAdapter.GroupMembersOptionsDialogAdapterListener {

    /**
     * Glide request manager bound to this fragment in initializeResources and handed to both
     * adapters.
     */
    public GlideRequests glideRequests;
    public RecyclerView  recyclerView;
    /**
     * Row that reveals more members or common groups. Its text comes from setLoadMoreMembersText
     * or setLoadMoreGroupsText; its visibility comes from showLoadMoreButton and the click
     * handler.
     */
    public LoadMoreItem  loadMore;
    public TextView groupMembersText;
    public TextView  numberText;
    public ImageView searchButton;
    /**
     * The recipient this screen is about, either a group or a single contact. Most branches test
     * isGroupRecipient() on it, and updateCommonGroups and updateGroupInfo replace it.
     */
    public Recipient recipientAll;
    /**
     * Recipient for the local number, removed from the admin list when the members are sorted.
     */
    public Recipient selfRecipient;
    /**
     * Host activity, cast in onAttach and told when the search button is pressed.
     */
    public GroupMembersAndCommonGroupsFragmentListener listener;
    /**
     * When true the adapters get the full list instead of the first page. It is set once load-more
     * is pressed, or from the start when the fragment opens in search mode.
     */
    public boolean showAll        = false;
    /**
     * Copy of the "search" argument. In search mode the group details block is hidden, and a
     * member list rebuilt after adding members re-applies lastString.
     */
    public boolean isSearch       = false;
    public Context context;
    public String  groupId;
    /**
     * Last filter text passed to setQueryFilter. It is re-applied after members are added while
     * searching, so the rebuilt adapter stays filtered.
     */
    public String  lastString     = "";
    /**
     * Group avatar that updateGroup passes to GroupManager.updateGroup together with the new
     * member and admin sets of a non-V2 group.
     */
    public Bitmap  avatarBmp;
    /**
     * Options dialog built by groupItemClick, kept so onPause and dialogDismiss can close it.
     */
    public AlertDialog   groupMemberOptionsDialog;
    /**
     * Current member adapter. It is replaced on every refresh, and its item count feeds the
     * load-more text and visibility.
     */
    public GroupMembersAdapter groupMembersAdapter;
    /**
     * Number of load-more presses for a group; setGroupMembersListAdapter uses it to widen the
     * visible limit by 40 per press.
     */
    public int        clickCount      = 0;
    /**
     * Stored group row, read for the avatar and passed to the member adapter. It stays null while
     * the recipient is a contact.
     */
    public GroupDatabase.GroupRecord groupRecord = null;

    public View groupDetailContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_members_and_common_groups_fragment, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        initializeResources(view);
    }

    @Override
    public void onPause() {
        super.onPause();

        // An options dialog still open when the fragment pauses is closed here; the next tap
        // builds a fresh one.
        if (groupMemberOptionsDialog != null && groupMemberOptionsDialog.isShowing()) {
            groupMemberOptionsDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GroupMembersAndCommonGroupsFragmentListener, otherwise
        // this cast throws ClassCastException at attach time.
        listener = (GroupMembersAndCommonGroupsFragmentListener) activity;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 is the one handleAddMembers starts the contact picker with. Picked
        // numbers arrive under "contacts", and they are only used when the
        // "update_group_contact_control" extra equals "group_update_control_message".
        if (requestCode == 5 || requestCode == 6) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.hasExtra("update_group_contact_control")) {
                    if (data.getStringExtra("update_group_contact_control").equals("group_update_control_message")) {
                        ArrayList<String> contacts = data.getStringArrayListExtra("contacts");
                        // The group row is read again here, and Optional.get() assumes it still
                        // exists. V2 groups go to addGroupMembersV2, others to addGroupMembers.
                        boolean isV2Group = DatabaseFactory.getGroupDatabase(context).getGroup(groupId).get().isV2();
                        if (isV2Group) {
                            addGroupMembersV2(contacts);
                        } else {
                            addGroupMembers(contacts);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the whole screen from the fragment arguments. Nothing happens when the fragment has
     * no activity or the "address" argument is empty; in that case every field below stays unset.
     */
    public final void initializeResources(View view) {
        if (getActivity() != null) {
            context = getActivity();

            if (!TextUtils.isEmpty(getAddress())) {
                glideRequests = GlideApp.with(this);
                // Resolves the recipient from the serialized address; from here on, the
                // group-or-contact decision is made on this object.
                recipientAll = Recipient.from(context, Address.fromSerialized(getAddress()), true);
                selfRecipient = getSelfRecipient();

                // Both flags come from the "search" argument, so a search view starts with the
                // full list and no paging.
                showAll = isSearch();
                isSearch = isSearch();
                recyclerView = view.findViewById(R.id.recycler_view);
                loadMore = view.findViewById(R.id.load_more_item);
                groupMembersText = view.findViewById(R.id.group_members_text);
                numberText = view.findViewById(R.id.number_text);
                searchButton = view.findViewById(R.id.search);
                groupDetailContainer = view.findViewById(R.id.group_details);

                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
                layoutManager.setOrientation(RecyclerView.VERTICAL);

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setNestedScrollingEnabled(false);

                // Group data is loaded only for group recipients; for a contact, groupId,
                // groupRecord and avatarBmp stay unset. getGroup(...).get() assumes the row
                // exists.
                if (recipientAll.isGroupRecipient()) {
                    groupId = getGroupId(recipientAll);
                    groupRecord = DatabaseFactory.getGroupDatabase(getContext()).getGroup(groupId).get();
                    avatarBmp = getGroupAvatar();
                }

                // Load-more handler. For a group, each press bumps clickCount, rebuilds the member
                // adapter with count 1 and updates the remaining-count text; on the first press
                // the limit is 1 + 1 * 40 = 41 rows (see setGroupMembersListAdapter). For a
                // contact, the common-groups adapter is rebuilt with showAll now true.
                loadMore.setOnClickListener(view1 -> {
                    showAll = true;

                    // -1 means no common-groups rebuild happened, which separates the group path
                    // in the visibility check below.
                    int installedRecipientsSize = -1;

                    if (recipientAll.isGroupRecipient()) {
                        clickCount++;
                        setGroupMembersListAdapter(context, recipientAll, false, false, 1);
                        setLoadMoreMembersText((recipientAll.getParticipants().size() + (selfAdminCheck() ? 1 : 0)) - groupMembersAdapter.getItemCount());
                    } else {
                        installedRecipientsSize = setCommonGroupsListAdapter(context, recipientAll, showAll);
                    }

                    // Hides the row once the member adapter holds at least as many rows as the
                    // group has participants. Otherwise the row hides only when the common-groups
                    // branch ran, because setCommonGroupsListAdapter returns 0 or more. For a
                    // contact, groupMembersAdapter is null, so one press hides the row.
                    if (groupMembersAdapter != null && (groupMembersAdapter.getItemCount() >= recipientAll.getParticipants().size() || (recipientAll.getParticipants().size() + groupMembersAdapter.getItemCount() * -1) == 0)) {
                        view1.setVisibility(View.GONE);
                    } else {
                        if (installedRecipientsSize != -1) {
                            view1.setVisibility(View.GONE);
                        }
                    }
                });

                // Search rebuilds the member list with count -1 before telling the host through
                // searchButtonClick.
                searchButton.setOnClickListener(view1 -> {
                    setGroupMembersListAdapter(context, recipientAll, false, false, -1);
                    listener.searchButtonClick();
                });

                // Stays 0 for groups, so setInfoText and showLoadMoreButton below decide from the
                // participant count alone.
                int installedRecipientsSize = 0;

                if (recipientAll.isGroupRecipient()) {
                    // Groups start with the first page unless in search mode; contacts get the
                    // shared-groups list, and its size is kept for the header and the load-more
                    // row.
                    setGroupMembersListAdapter(context, recipientAll, showAll, false, -1);
                } else {
                    installedRecipientsSize = setCommonGroupsListAdapter(context, recipientAll, showAll);
                }

                setInfoText(installedRecipientsSize);

                showLoadMoreButton(installedRecipientsSize);

                // Remaining members = participants, plus 1 if the local user is an admin, minus
                // the rows shown. Example: 55 participants, a local admin and 10 rows shown give
                // "46 more members".
                if (recipientAll.isGroupRecipient()) {
                    showInfoTextView(false);
                    setLoadMoreMembersText((recipientAll.getParticipants().size() + (selfAdminCheck() ? 1 : 0)) - groupMembersAdapter.getItemCount());
                } else {
                    showInfoTextView(installedRecipientsSize > 0);
                    // setLoadMoreGroupsText subtracts the first 10. For example, 15 common groups
                    // display as 15 - 10 = 5.
                    setLoadMoreGroupsText(installedRecipientsSize);
                }

                // In search mode the group details block is hidden, leaving only the list.
                if (isSearch) {
                    groupDetailContainer.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Returns "" when there are no arguments, which initializeResources treats as nothing to show.
     * A missing "address" key yields null, which TextUtils.isEmpty also treats as empty.
     */
    public final String getAddress() {
        if ((getArguments() == null)) return "";
        return getArguments().getString("address");
    }

    /**
     * Returns false when there are no arguments or no "search" key, since Bundle.getBoolean
     * defaults to false.
     */
    public final boolean isSearch() {
        if ((getArguments() == null)) return false;
        return getArguments().getBoolean("search");
    }

    /**
     * Needs groupMembersAdapter to exist, so it works only after a member list was built. The
     * query is kept in lastString so setGroupMembersListAdapter can re-apply it after a rebuild.
     */
    public void setQueryFilter(String query) {
        groupMembersAdapter.getFilter().filter(query);
        lastString = query;
    }

    /**
     * Replaces the member adapter on each call rather than updating it. The adapter gets the
     * ordered list from getSortedGroupMembersList, and showAll, clickLimit and clickCount tell it
     * how many rows to show. A null context leaves the old adapter in place.
     */
    public final void setGroupMembersListAdapter(Context context, Recipient recipientAll, boolean showAll, boolean isAddMember, int count) {
        if (context != null) {
            List<Recipient> installedRecipients = getSortedGroupMembersList(recipientAll);

            // The default page size is 10. After at least one load-more press, when the current
            // adapter shows exactly 10 rows, the limit becomes count + clickCount * 40. The
            // load-more handler passes count 1, so the first press gives 1 + 1 * 40 = 41.
            int clickLimit = 10;

            if (groupMembersAdapter != null && groupMembersAdapter.getItemCount() == 10 && clickCount != 0) {
                clickLimit = count + (clickCount * 40);
            }

            groupMembersAdapter = new GroupMembersAdapter(context, this, glideRequests,
                    this.recipientAll, installedRecipients, selfAdminCheck(), showAll, clickLimit, clickCount, groupRecord);
            recyclerView.setAdapter(groupMembersAdapter);

            // Only a rebuild after adding members while searching re-applies lastString; other
            // rebuilds show the list unfiltered.
            if (isAddMember && isSearch) {
                setQueryFilter(lastString);
            }
        }
    }

    /**
     * Returns how many groups the contact shares with the local user; callers use it for the
     * header number and the load-more row. For the local user's own entry it returns 0 without
     * installing an adapter, so the list keeps the adapter it had.
     */
    public final int setCommonGroupsListAdapter(Context context, Recipient recipientAll, boolean showAll) {
        if (context != null) {
            if (recipientAll.isSelf()) {
                return 0;
            }

            // Looks up shared groups by the contact's serialized address; the isEmpty branch below
            // returns 0, just as size() would.
            List<Recipient> installedRecipients = DatabaseFactory.getGroupDatabase(context).commonGroups(recipientAll.getAddress().serialize());
            CommonGroupsAdapter commonGroupsAdapter = new CommonGroupsAdapter(context, this, glideRequests, installedRecipients, showAll, recipientAll);
            recyclerView.setAdapter(commonGroupsAdapter);

            if (installedRecipients.isEmpty()) {
                return 0;
            } else {
                return installedRecipients.size();
            }
        } else {
            return 0;
        }
    }

    /**
     * For a group, the header shows the participant count as a plural string. For a contact, the
     * header and number are set only when at least one group is shared; with 0 they keep their
     * previous text, and showInfoTextView hides them.
     */
    public final void setInfoText(int pastRecipientsSize) {
        if (recipientAll.isGroupRecipient()) {
            groupMembersText.setText(context.getResources().getQuantityString(R.plurals.RecipientPreferenceActivity_n_group_members, recipientAll.getParticipants().size(), recipientAll.getParticipants().size()));
        } else {
            if (pastRecipientsSize > 0) {
                groupMembersText.setText(context.getString(R.string.RecipientPreferenceActivity_common_groups));
                numberText.setText(String.valueOf(pastRecipientsSize));
            }
        }
    }

    /**
     * size is the count still hidden. Callers compute it as participants, plus one for a local
     * admin, minus the adapter's rows.
     */
    public final void setLoadMoreMembersText(int size) {
        loadMore.setResourceForLoadMore(R.drawable.ic_keyboard_arrow_down_white_36dp,
                context.getResources().getQuantityString(R.plurals.RecipientPreferenceActivity_n_more_members, size, size));
    }

    /**
     * The label is set whether or not the row is visible; for a contact, showLoadMoreButton shows
     * the row when more than 10 groups are shared.
     */
    public final void setLoadMoreGroupsText(int size) {
         int INITIAL_LIMIT = 10;
        loadMore.setResourceForLoadMore(R.drawable.ic_keyboard_arrow_down_white_36dp,
                context.getResources().getQuantityString(R.plurals.RecipientPreferenceActivity_n_group_members, (size - INITIAL_LIMIT), (size - INITIAL_LIMIT)));
    }

    /**
     * Called with a refreshed contact; null input is ignored. The shared-groups list and header
     * are rebuilt only when the view exists, since recyclerView stays null until
     * initializeResources runs. The load-more row is not touched.
     */
    public void updateCommonGroups(Recipient r) {
        if (r != null) {
            this.recipientAll = r;
            if (recyclerView != null) {
                int pastRecipientsSize = setCommonGroupsListAdapter(context, this.recipientAll, showAll);
                setInfoText(pastRecipientsSize);
                showInfoTextView(pastRecipientsSize > 0);
            }
        }
    }

    /**
     * Refreshes the screen after the group changed. The avatar comes from the passed record when
     * present, else from the stored groupRecord, which must then be non-null. The list is rebuilt
     * with isAddMember true so an active search filter is re-applied, and showLoadMoreButton gets
     * 0 so only the member count decides.
     */
    public void updateGroupInfo(Recipient r, boolean getAvatar,  Optional<GroupDatabase.GroupRecord> optionalGroupRecord) {
        if (r != null && context != null) {
            this.recipientAll = r;
            groupId = getGroupId(recipientAll);

            avatarBmp = optionalGroupRecord.isPresent() ? BitmapUtil.fromByteArray(optionalGroupRecord.get().getAvatar()) : getGroupAvatar();

            if (optionalGroupRecord.isPresent()) {
                groupRecord = optionalGroupRecord.get();
            }

            if (recyclerView != null) {
                setGroupMembersListAdapter(context, recipientAll, showAll, true, -1);
                setInfoText(0);
                showLoadMoreButton(0);
                showInfoTextView(false);

                setLoadMoreMembersText((this.recipientAll.getParticipants().size() + (selfAdminCheck() ? 1 : 0)) - groupMembersAdapter.getItemCount());
            }
        }
    }

    /**
     * Group string form of the address; every GroupDatabase and GroupManagerV2 call here uses this
     * as the group key.
     */
    public final String getGroupId(Recipient recipientAll) {
        String recipientId = recipientAll.getAddress().toGroupString();
        return recipientId;
    }

    /**
     * Decodes the avatar bytes of the stored group row, so groupRecord must already be set.
     */
    public final Bitmap getGroupAvatar() {
        return BitmapUtil.fromByteArray(groupRecord.getAvatar());
    }

    /**
     * Orders the member list as named admins, unnamed admins, named members, then unnamed members,
     * leaving the local user out of every part. "Named" means getName() is non-null. Within each
     * part, either the LDAP query score (highest first) or Turkish collation of toGroupOrderString
     * decides the order.
     */
    public final List<Recipient> getSortedGroupMembersList(Recipient recipientAll) {
        List<Recipient> allInstalledRecipients = new ArrayList<>();
        List<Recipient> nonAdminMembersList = recipientAll.getParticipantsWithoutYou(context);
        List<Recipient> adminRecipientList = recipientAll.getAdmins();
        // Removes the local user from the admins, since participants-without-you already lacks
        // them. Subtracting the admins then leaves only plain members in nonAdminMembersList.
        adminRecipientList.remove(selfRecipient);

        nonAdminMembersList.removeAll(adminRecipientList);

        List<Recipient> membersList = getRegisteredMembers(nonAdminMembersList);
        List<Recipient> adminsList = getRegisteredMembers(adminRecipientList);

        // Sort by query score only when the first registered member has one
        boolean isQuerySort = false;

        // The test looks at the first named admin, or at the first named member when there are no
        // named admins, and its result applies to all four parts. Example: if the first named
        // admin scores 7, every part sorts by score, and anyone without a score (-1) sinks to the
        // end of their part.
        if (!adminsList.isEmpty()) {
            if (getMemberQueryScore(adminsList.get(0)) != -1) {
                isQuerySort = true;
            }
        } else if (!membersList.isEmpty()) {
            if (getMemberQueryScore(membersList.get(0)) != -1) {
                isQuerySort = true;
            }
        }

        if (!adminsList.isEmpty()) {
            if (isQuerySort) {
                // Sorts descending by score: scores 9, -1 and 5 come out as 9, 5, -1.
                Collections.sort(adminsList, ((first, second) -> Integer.compare(getMemberQueryScore(second), getMemberQueryScore(first))));
            } else {
                // Turkish collation orders letters such as ç, ğ, ı and ş by Turkish rules rather
                // than by code point.
                Collections.sort(adminsList, ((first, second) -> Collator.getInstance(new Locale("tr", "TR")).compare(first.toGroupOrderString(), second.toGroupOrderString())));
            }

            allInstalledRecipients.addAll(adminsList);
            // Leaves only the unnamed admins in adminRecipientList for the next block.
            adminRecipientList.removeAll(adminsList);
        }

        if (!adminRecipientList.isEmpty()) {
            if (isQuerySort) {
                Collections.sort(adminRecipientList, ((first, second) -> Integer.compare(getMemberQueryScore(second), getMemberQueryScore(first))));
            } else {
                Collections.sort(adminRecipientList, ((first, second) -> Collator.getInstance(new Locale("tr", "TR")).compare(first.toGroupOrderString(), second.toGroupOrderString())));
            }

            allInstalledRecipients.addAll(adminRecipientList);
        }

        if (!membersList.isEmpty()) {
            if (isQuerySort) {
                Collections.sort(membersList, ((first, second) -> Integer.compare(getMemberQueryScore(second), getMemberQueryScore(first))));
            } else {
                Collections.sort(membersList, ((first, second) -> Collator.getInstance(new Locale("tr", "TR")).compare(first.toGroupOrderString(), second.toGroupOrderString())));
            }

            allInstalledRecipients.addAll(membersList);
            // Likewise leaves only the unnamed plain members in nonAdminMembersList.
            nonAdminMembersList.removeAll(membersList);
        }

        if (!nonAdminMembersList.isEmpty()) {
            if (isQuerySort) {
                Collections.sort(nonAdminMembersList, ((first, second) -> Integer.compare(getMemberQueryScore(second), getMemberQueryScore(first))));
            } else {
                Collections.sort(nonAdminMembersList, ((first, second) -> Collator.getInstance(new Locale("tr", "TR")).compare(first.toGroupOrderString(), second.toGroupOrderString())));
            }
            allInstalledRecipients.addAll(nonAdminMembersList);
        }

        // A final pass drops anyone who is not in the current participant list, such as an admin
        // entry with no matching participant.
        final List<Recipient> recipientList = recipientAll.getParticipants();
        final Iterator<Recipient> iterator = allInstalledRecipients.iterator();

        while (iterator.hasNext()) {
            final Recipient member = iterator.next();

            if (!recipientList.contains(member)) {
                iterator.remove();
            }
        }

        return allInstalledRecipients;
    }

    /**
     * Returns -1 when the member has no LDAP info, when deserializing it throws IOException (which
     * is logged), or when it carries no score. -1 ranks below any non-negative score in the
     * descending sort.
     */
    public final int getMemberQueryScore(Recipient member) {
        LdapAccountInfo ldapAccountInfo = null;
        int score = -1;

        if (member.getUserLdapInfo() != null) {
            try {
                ldapAccountInfo = LdapAccountInfo.deserialize(member.getUserLdapInfo());
            } catch (IOException e) {
                Log.w("GroupMembersAndCommonGroupsFragment", e);
            }

            if (ldapAccountInfo != null && ldapAccountInfo.getScore() != null) {
                score = ldapAccountInfo.getScore();
            }
        }

        return score;
    }

    /**
     * Keeps members whose getName() is non-null, in input order; getSortedGroupMembersList places
     * these before the rest of their part.
     */
    public final List<Recipient> getRegisteredMembers(List<Recipient> members) {
        List<Recipient> mList = new ArrayList<>();

        for (Recipient member : members) {
            if (member.getName() != null) {
                mList.add(member);
            }
        }

        return mList;
    }

    /**
     * Built from the stored local number; used to leave the local user out of the sorted admin
     * list.
     */
    public final Recipient getSelfRecipient() {
        return Recipient.from(context, Address.fromSerialized(TextSecurePreferences.getLocalNumber(context)), true);
    }

    /**
     * Tests membership in recipientAll's admins by Recipient equality against a recipient built
     * from the address.
     */
    private boolean isGroupAdmin(Address adminsAddress) {
        return recipientAll.getAdmins().contains(Recipient.from(context, adminsAddress, false));
    }

    /**
     * The local user is checked against the same admin list. Many option rules and the extra 1 in
     * the remaining-member count depend on this result.
     */
    private boolean selfAdminCheck() {
        return isGroupAdmin(Address.fromSerialized(TextSecurePreferences.getLocalNumber(context)));
    }

    /**
     * Shows the row when paging is active and the group has more than 10 entries, counting a local
     * admin once more, or when more than 10 common groups exist. Example: 10 participants with a
     * local admin give 11 > 10, so the row shows. With showAll true, only the common-group count
     * matters.
     */
    public final void showLoadMoreButton(int commonGroups) {
        if ((!showAll && ((recipientAll.getParticipants().size() + (selfAdminCheck() ? 1 : 0)) > 10)) || commonGroups > 10) {
            loadMore.setVisibility(View.VISIBLE);
        } else {
            loadMore.setVisibility(View.GONE);
        }
    }

    /**
     * Groups get the header and the search button but no number. Contacts get the header and
     * number only when they share groups; otherwise the whole block hides.
     */
    public final void showInfoTextView(boolean getCommonGroups) {
        if (recipientAll.isGroupRecipient()) {
            groupMembersText.setVisibility(View.VISIBLE);
            numberText.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        } else {
            if (getCommonGroups) {
                groupMembersText.setVisibility(View.VISIBLE);
                numberText.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            } else {
                groupMembersText.setVisibility(View.GONE);
                numberText.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the contact picker for adding members and passes the current members along. The
     * selection limit is 1024 for channels, 512 for V2 groups and 200 otherwise, minus the current
     * member count; for example, a V2 group with 500 members allows 12 more. The result arrives in
     * onActivityResult with request code 5.
     */
    public final void handleAddMembers(List<String> recipientsStr, Address groupAddress) {
         final Intent intent = new Intent(context, PushContactSelectionActivity.class);
        intent.putExtra("display_mode", 1);
        intent.putStringArrayListExtra("group_update_members", new ArrayList<>(recipientsStr));
        intent.putExtra("group_address", groupAddress.serialize());
        intent.putExtra("show_frequent_messaged", true);

        if (groupAddress.isChannel()) {
            intent.putExtra("contact_selection_channel", true);
            intent.putExtra("selection_limit", 1024 - recipientsStr.size());
        } else {
            intent.putExtra("contact_selection_group", true);
            if (recipientAll.isGroupV2()) {
                intent.putExtra("selection_limit", 512 - recipientsStr.size());
            } else {
                intent.putExtra("selection_limit", 200 - recipientsStr.size());
            }
        }

        ApplicationContext.setIsPassphraseRequired(false);
        startActivityForResult(intent, 5);
    }

    /**
     * Adds the picked numbers to the participant list and collects admins from the group table,
     * filtered through isGroupAdmin. Both go to UpdateGroupTask with addMembers true, which drops
     * numbers already in the group and verifies the rest.
     */
    public final void addGroupMembers( List<String> contacts) {
         List<Recipient> groupMembers = recipientAll.getParticipants();

        for (String member : contacts) {
             Address memberAddress = Address.fromExternal(context, member);
            groupMembers.add(Recipient.from(context, memberAddress, false));
        }

         List<Recipient> admins = DatabaseFactory.getGroupDatabase(context).getGroupMembers(groupId, true);
         GroupUpdateObject groupUpdateObject = new GroupUpdateObject(groupMembers, groupAdmins(admins), true);
        new UpdateGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupUpdateObject);
    }

    /**
     * Adding to a V2 group: shows a progress dialog and sends an ADD update for the picked numbers
     * on the bounded executor, with the group's restricted flag. The dialog is dismissed in
     * finally whether or not the update succeeds. Any exception becomes a generic error toast on
     * the main thread.
     */
    public final void addGroupMembersV2( List<String> recipients) {
         AppProgressDialog progressDialog = new AppProgressDialog(context, context.getString(R.string.RecipientPreferenceActivity_updating_group));
        progressDialog.show();
        progressDialog.addThreeDotsToMessage();

         Context ctx = context;
        SignalExecutors.BOUNDED.execute(() -> {
            try {
                 GroupDatabase.GroupRecord record = DatabaseFactory.getGroupDatabase(context).getGroup(groupId).get();
                GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, recipients, GroupActionTypes.ADD, record.isRestricted(), null, null);
            } catch (Exception ex) {
                Util.runOnMain(() -> {
                    Toast.makeText(ctx, ctx.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                });
            } finally {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Keeps only the members that are also in recipientAll's admins, preserving their order.
     */
    public final List<Recipient> groupAdmins( List<Recipient> members) {
         List<Recipient> admins = new ArrayList<>();

        for (int i = 0; i < members.size(); i++) {
            if (isGroupAdmin(members.get(i).getAddress())) {
                admins.add(members.get(i));
            }
        }

        return admins;
    }

    /**
     * Removes the given recipients only when all of them are present; otherwise the participant
     * list comes back unchanged.
     */
    public final List<Recipient> removeFromGroup(List<Recipient> removeMember) {
        final List<Recipient> groupMembers = recipientAll.getParticipants();

        if (groupMembers.containsAll(removeMember)) {
            groupMembers.removeAll(removeMember);
        }

        return groupMembers;
    }

    /**
     * Follows the same all-or-nothing rule for admins. Removing a plain member leaves the admin
     * list as it is, because containsAll fails.
     */
    public final List<Recipient> removeFromAdmins(List<Recipient> removeAdmin) {
         List<Recipient> admins = recipientAll.getAdmins();

        if (admins.containsAll(removeAdmin)) {
            admins.removeAll(removeAdmin);
        }

        return admins;
    }

    public void sendMessage( Recipient installedRecipient) {
        CommunicationActions.startConversation(context, installedRecipient, null);
    }

    /**
     * Opens the system insert-or-edit contact screen, prefilled with the member's email address or
     * phone number depending on the address type.
     */
    public void addMember( Recipient installedRecipient) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

        if (installedRecipient.getAddress().isEmail()) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, installedRecipient.getAddress().toEmailString());
        } else {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, installedRecipient.getAddress().toPhoneString());
        }

        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        startActivity(intent);
    }

    /**
     * Opens the member's own detail screen, marked as coming from a group.
     */
    public void showMember( Recipient installedRecipient) {
        Intent intent = new Intent(context, RecipientPreferenceActivity.class);
        intent.putExtra("recipient_address", installedRecipient.getAddress());
        intent.putExtra("from_group", true);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, wording the message for a channel or a group as
     * GroupUtil.isEncodedChannel decides on groupId. On confirm, a V2 group sends a REMOVE update
     * in the background. Other groups send the participant and admin lists without this member
     * through UpdateGroupTask with addMembers false, so no verification runs.
     */
    public void removeMember( Recipient installedRecipient) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.RecipientPreferenceActivity_group_dialog_attention));
        if (GroupUtil.isEncodedChannel(groupId))
            alertDialogBuilder.setMessage(String.format(context.getString(R.string.SelectedRecipientsAdapter__are_you_sure_you_want_to_remove_this_contact_from_channel), installedRecipient.toShortString()));
        else
            alertDialogBuilder.setMessage(String.format(context.getString(R.string.SelectedRecipientsAdapter__are_you_sure_you_want_to_remove_this_contact_from_group), installedRecipient.toShortString()));
        alertDialogBuilder.setNegativeButton(context.getString(R.string.SelectedRecipientsAdapter__cancel), (dialog, which) -> {
        });
        alertDialogBuilder.setPositiveButton(context.getString(R.string.SelectedRecipientsAdapter__remove_alert_option), (dialog, which) -> {
             List<Recipient> recipients = new ArrayList<>();
            recipients.add(installedRecipient);

             // The group row is read at confirm time, so the V2 check and the restricted flag
             // reflect that moment; get() assumes the row exists.
             GroupDatabase.GroupRecord validRecordOrNull = DatabaseFactory.getGroupDatabase(context).getGroup(groupId).get();

            if (validRecordOrNull.isV2()) {
                 AppProgressDialog progress = new AppProgressDialog(context, context.getString(R.string.RecipientPreferenceActivity_updating_group));
                progress.show();
                progress.addThreeDotsToMessage();

                 Context ctx = context;
                SignalExecutors.BOUNDED.execute(() -> {
                    try {
                         List<String> addressList = Stream.of(recipients).map(recipient -> recipient.getAddress().serialize()).collect(Collectors.toList());
                        GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, addressList, GroupActionTypes.REMOVE, validRecordOrNull.isRestricted(), null, null);
                    } catch (Exception ex) {
                        Util.runOnMain(() -> {
                            Toast.makeText(ctx, ctx.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                        });
                    } finally {
                        progress.dismiss();
                    }
                });
            } else {
                 // removeFromGroup and removeFromAdmins each leave their list unchanged if the
                 // member is absent, so removing a plain member keeps the admin list intact.
                 GroupUpdateObject groupUpdateObject = new GroupUpdateObject(removeFromGroup(recipients), removeFromAdmins(recipients), false);

                new UpdateGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupUpdateObject);
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * Asks for confirmation before granting admin rights. The group row is read when the dialog is
     * built, and its V2 flag picks the confirm action. For V2 it is an ADDED_ADMIN update in the
     * background; otherwise it is an UpdateGroupTask with the same participants and the admin list
     * plus this member.
     */
    public void makeAdmin( Recipient installedRecipient) {
         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.RecipientPreferenceActivity_group_dialog_attention));
        alertDialogBuilder.setMessage(context.getString(R.string.RecipientPreferenceActivity_make_admin, installedRecipient.toShortString()));
        alertDialogBuilder.setNegativeButton(context.getString(R.string.InviteActivity_cancel), (dialog, which) -> {
        });

        final GroupDatabase.GroupRecord validRecordOrNull = DatabaseFactory.getGroupDatabase(context).getGroup(groupId).get();

        if (validRecordOrNull.isV2()) {
            alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                 List<Recipient> recipientList = new ArrayList<>();
                recipientList.add(installedRecipient);

                Context ctx = context;

                 AppProgressDialog progress = new AppProgressDialog(ctx, ctx.getString(R.string.RecipientPreferenceActivity_updating_group));
                progress.show();
                progress.addThreeDotsToMessage();

                 Context ctx2 = ctx;
                SignalExecutors.BOUNDED.execute(() -> {
                    try {
                         List<String> addressList = Stream
                                 .of(recipientList)
                                 .map(recipient -> recipient.getAddress().serialize())
                                 .collect(Collectors.toList());
                        GroupManagerV2.processOutgoingUpdateMessageBase(ctx2, groupId, addressList, GroupActionTypes.ADDED_ADMIN, validRecordOrNull.isRestricted(), null, null);
                    } catch (Exception ex) {
                        Util.runOnMain(() -> {
                            Toast.makeText(ctx2, ctx2.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                        });
                    } finally {
                        progress.dismiss();
                    }
                });
            });
        } else {
            alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                 List<Recipient> admins = recipientAll.getAdmins();
                admins.add(installedRecipient);

                 // Membership stays the same and, when the member was not yet an admin, the admin
                 // set grows by one, so UpdateGroupTask's size check sees a change and runs the
                 // update.
                 GroupUpdateObject groupUpdateObject = new GroupUpdateObject(recipientAll.getParticipants(), admins, false);
                new UpdateGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupUpdateObject);
            });
        }

        alertDialogBuilder.show();
    }

    /**
     * Mirrors makeAdmin: V2 groups send REMOVED_ADMIN, others send the admin list without this
     * member.
     */
    public void removeAdmin( Recipient installedRecipient) {
         AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(context.getString(R.string.RecipientPreferenceActivity_group_dialog_attention));
        alertDialogBuilder.setMessage(context.getString(R.string.RecipientPreferenceActivity_remove_admin, installedRecipient.toShortString()));
        alertDialogBuilder.setNegativeButton(context.getString(R.string.InviteActivity_cancel), (dialog, which) -> {
        });

        final GroupDatabase.GroupRecord validRecordOrNull = DatabaseFactory.getGroupDatabase(context).getGroup(groupId).get();

        if (validRecordOrNull.isV2()) {
            alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                 List<Recipient> recipientList = new ArrayList<>();
                recipientList.add(installedRecipient);

                Context ctx = context;

                 AppProgressDialog progress = new AppProgressDialog(ctx, ctx.getString(R.string.RecipientPreferenceActivity_updating_group));
                progress.show();
                progress.addThreeDotsToMessage();

                 Context ctx2 = ctx;
                SignalExecutors.BOUNDED.execute(() -> {
                    try {
                         List<String> addressList = Stream
                                 .of(recipientList)
                                 .map(recipient -> recipient.getAddress().serialize())
                                 .collect(Collectors.toList());
                        GroupManagerV2.processOutgoingUpdateMessageBase(ctx2, groupId, addressList, GroupActionTypes.REMOVED_ADMIN, validRecordOrNull.isRestricted(), null, null);
                    } catch (Exception ex) {
                        Util.runOnMain(() -> {
                            Toast.makeText(ctx2, ctx2.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                        });
                    } finally {
                        progress.dismiss();
                    }
                });
            });
        } else {
            alertDialogBuilder.setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {
                 List<Recipient> admins = recipientAll.getAdmins();
                admins.remove(installedRecipient);

                 GroupUpdateObject groupUpdateObject = new GroupUpdateObject(recipientAll.getParticipants(), admins, false);
                new UpdateGroupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, groupUpdateObject);
            });
        }

        alertDialogBuilder.show();
    }

    /**
     * Starts a voice call. requireContext() throws if the fragment is detached, and the cast needs
     * the host to be a FragmentActivity.
     */
    public void handleDial( Recipient installedRecipient) {
        CommunicationActions.startVoiceCall((FragmentActivity) requireContext(), installedRecipient);
    }

    /**
     * Flips the member's manage-admins permission and keeps the other three flags. The
     * GroupPermission arguments are, in order, edit settings, send message, add member and manage
     * admins. Only the first admin-permission entry is read; if the member has none, the resulting
     * exception is caught and shown as a generic error toast. The update is keyed by phone string
     * and sent as UPDATE_ADMIN_PERMISSION with the restricted flag set.
     */
    public void handleAdminAddAdmin( Recipient installedRecipient) {
        Context ctx = context;

        SignalExecutors.BOUNDED.execute(() -> {
            try {
                 GroupPermission groupPermission = installedRecipient.getAdminPermissions().getAdminPermission().get(0).getAdminPermission();
                 HashMap<String, GroupPermission> adminMap = new HashMap<>();
                adminMap.put(installedRecipient.getAddress().toPhoneString(), new GroupPermission(groupPermission.isEditSettings(), groupPermission.isSendMessage(), groupPermission.isAddMember(), !groupPermission.isCanManageAdmins()));
                GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, null, GroupActionTypes.UPDATE_ADMIN_PERMISSION, true, adminMap, null);
            } catch (Exception ex) {
                Util.runOnMain(() -> {
                    Toast.makeText(context, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Uses the same pattern as handleAdminAddAdmin but flips only the add-member flag, the third
     * argument.
     */
    public void handleAdminAddMember( Recipient installedRecipient) {
        Context ctx = context;

        SignalExecutors.BOUNDED.execute(() -> {
            try {
                 GroupPermission groupPermission = installedRecipient.getAdminPermissions().getAdminPermission().get(0).getAdminPermission();
                 HashMap<String, GroupPermission> adminMap = new HashMap<>();
                adminMap.put(installedRecipient.getAddress().toPhoneString(), new GroupPermission(groupPermission.isEditSettings(), groupPermission.isSendMessage(), !groupPermission.isAddMember(), groupPermission.isCanManageAdmins()));
                GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, null, GroupActionTypes.UPDATE_ADMIN_PERMISSION, true, adminMap, null);
            } catch (Exception ex) {
                Util.runOnMain(() -> {
                    Toast.makeText(context, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Uses the same pattern but flips only the edit-settings flag, the first argument.
     */
    public void handleAdminManageGroup( Recipient installedRecipient) {
        Context ctx = context;

        SignalExecutors.BOUNDED.execute(() -> {
            try {
                 GroupPermission groupPermission = installedRecipient.getAdminPermissions().getAdminPermission().get(0).getAdminPermission();
                 HashMap<String, GroupPermission> adminMap = new HashMap<>();
                adminMap.put(installedRecipient.getAddress().toPhoneString(), new GroupPermission(!groupPermission.isEditSettings(), groupPermission.isSendMessage(), groupPermission.isAddMember(), groupPermission.isCanManageAdmins()));
                GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, null, GroupActionTypes.UPDATE_ADMIN_PERMISSION, true, adminMap, null);
            } catch (Exception ex) {
                Util.runOnMain(() -> {
                    Toast.makeText(context, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Uses the same pattern but flips only the send-message flag, the second argument.
     */
    public void handleAdminSendMessage( Recipient installedRecipient) {
        Context ctx = context;

        SignalExecutors.BOUNDED.execute(() -> {
            try {
                 GroupPermission groupPermission = installedRecipient.getAdminPermissions().getAdminPermission().get(0).getAdminPermission();
                 HashMap<String, GroupPermission> adminMap = new HashMap<>();
                adminMap.put(installedRecipient.getAddress().toPhoneString(), new GroupPermission(groupPermission.isEditSettings(), !groupPermission.isSendMessage(), groupPermission.isAddMember(), groupPermission.isCanManageAdmins()));
                GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, null, GroupActionTypes.UPDATE_ADMIN_PERMISSION, true, adminMap, null);
            } catch (Exception ex) {
                Util.runOnMain(() -> {
                    Toast.makeText(context, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Sets all four flags to false whatever the current ones are, so no existing permission is
     * read.
     */
    public void handleRevokeAllPermissions( Recipient r) {
         Context ctx = context;

        SignalExecutors.BOUNDED.execute(() -> {
            try {
                 HashMap<String, GroupPermission> adminMap = new HashMap<>();
                adminMap.put(r.getAddress().toPhoneString(), new GroupPermission(false, false, false, false));
                GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, null, GroupActionTypes.UPDATE_ADMIN_PERMISSION, true, adminMap, null);
            } catch (Exception ex) {
                Util.runOnMain(() -> {
                    Toast.makeText(context, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Sets all four flags to true; the counterpart of handleRevokeAllPermissions.
     */
    public void handleGiveAllPermissions( Recipient r) {
        Context ctx = context;

        SignalExecutors.BOUNDED.execute(() -> {
            try {
                 HashMap<String, GroupPermission> adminMap = new HashMap<>();
                adminMap.put(r.getAddress().toPhoneString(), new GroupPermission(true, true, true, true));
                GroupManagerV2.processOutgoingUpdateMessageBase(ctx, groupId, null, GroupActionTypes.UPDATE_ADMIN_PERMISSION, true, adminMap, null);
            } catch (Exception ex) {
                Util.runOnMain(() -> {
                    Toast.makeText(context, context.getString(R.string.VersionUpdateActivity_an_unexpected_error_has_occurred_), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Does nothing when no options dialog was built or it is already closed.
     */
    public void dialogDismiss() {
        if (groupMemberOptionsDialog != null && groupMemberOptionsDialog.isShowing()) {
            groupMemberOptionsDialog.dismiss();
        }
    }


    /**
     * Runs a membership or admin change for a non-V2 group. onPreExecute shows progress on the
     * main thread, doInBackground verifies new members and calls updateGroup, and onPostExecute
     * reports failures grouped by kind. As an inner class it reads the fragment's context,
     * recipientAll and getActivity().
     */
    @SuppressLint("StaticFieldLeak")
    public class UpdateGroupTask extends AsyncTask<GroupUpdateObject, Void, Map<String, Set<Recipient>>> {
        public Context          mContext;
        public AppProgressDialog appProgressDialog;

        @Override public void onPreExecute() {
            super.onPreExecute();

            // The context is captured on the main thread before the work starts; later steps use
            // mContext.
            mContext = context;
            appProgressDialog = new AppProgressDialog(mContext, mContext.getString(R.string.RecipientPreferenceActivity_updating_group));
            appProgressDialog.show();
            appProgressDialog.addThreeDotsToMessage();
        }

        @Override public  Map<String, Set<Recipient>> doInBackground( GroupUpdateObject... groupUpdateObjects) {
             // Account manager built from the fragment's activity, used for the account-info
             // lookup of new numbers.
             SignalServiceAccountManager accountManager = AccountManagerFactory.createManager(getActivity());
             Set<Recipient> numberErrorRecipients = new HashSet<>();
             Set<Recipient> networkErrorRecipients = new HashSet<>();
             Set<Recipient> signatureErrorRecipients = new HashSet<>();
             Set<Recipient> members = new HashSet<>();
             Set<Recipient> admins;
             Map<String, Set<Recipient>> returnMap = new HashMap<>();

             // Old participants, used both to drop numbers already in the group and to detect
             // whether anything changed.
             List<Recipient> oldMembers = recipientAll.getParticipants();

            GroupUpdateObject groupUpdateObj = groupUpdateObjects[0];
             List<Recipient> newMembers = groupUpdateObj.getGroupMembers();
             List<Recipient> newAdmins = groupUpdateObj.getGroupAdmins();

            // For adds, numbers already present are removed and the rest are looked up in one
            // account-info request. Each number gets one outcome: the local number and numbers
            // with no account info go to number_error, a failed signature check goes to
            // signature_error, and the rest become members. Example: adding A, B and the local
            // number, with A verified and B unknown, gives member A and number errors for B and
            // the local number.
            if (groupUpdateObj.isAddMembers()) {
                newMembers.removeAll(oldMembers);

                try {
                     List<String> newMemberStringList = Stream.of(newMembers).map(Recipient::toPhoneString).toList();

                     List<AccountInfo> accountInfoList = accountManager.getAccountInfoList(new NumbersList(newMemberStringList)).getAccountInfoList();

                    for ( String number : newMemberStringList) {
                         Recipient installedRecipient = Recipient.from(mContext, Address.fromSerialized(number), false);

                        if (number.equals(TextSecurePreferences.getLocalNumber(mContext))) {
                            numberErrorRecipients.add(installedRecipient);
                            continue;
                        }

                         AccountInfo foundAccountInfo = null;

                        for ( AccountInfo accountInfo : accountInfoList) {
                            if (accountInfo.getNumber().equals(number)) {
                                foundAccountInfo = accountInfo;
                                break;
                            }
                        }

                        if (foundAccountInfo == null) {
                            numberErrorRecipients.add(installedRecipient);
                        } else {
                            // The signature is checked against the app's signing public key; only
                            // accounts that pass become members.
                            boolean verifyCheck = SignatureUtil.isVerified(foundAccountInfo, SignatureUtil.getSignPublicKey(ApplicationDependencies.getApplication()));

                            if (!verifyCheck) {
                                signatureErrorRecipients.add(installedRecipient);
                            } else {
                                members.add(installedRecipient);
                            }
                        }
                    }
                } catch ( IOException e) {
                    // On a network failure, every number still in newMembers is reported as a
                    // network error.
                    networkErrorRecipients.addAll(newMembers);
                }

                // Old members are added back so the update carries the full resulting membership,
                // not just the newcomers.
                members.addAll(oldMembers);
            } else {
                // For removals and admin changes, the caller's list is already the full target
                // membership.
                members.addAll(newMembers);
            }

            admins = new HashSet<>(newAdmins.size());
            admins.addAll(newAdmins);

            // The update runs only when the member count or the admin count changed. Example: 20
            // old members plus 2 verified numbers give 22, so it runs; if every new number failed,
            // the counts match and nothing is sent.
            if (oldMembers.size() != members.size() || admins.size() != recipientAll.getAdmins().size()) {
                updateGroup(members, admins);
            }

            // Only non-empty error sets go into the map, so an empty map means there is nothing to
            // report.
            if (!numberErrorRecipients.isEmpty()) {
                returnMap.put("number_error", numberErrorRecipients);
            }

            if (!networkErrorRecipients.isEmpty()) {
                returnMap.put("network_error", networkErrorRecipients);
            }

            if (!signatureErrorRecipients.isEmpty()) {
                returnMap.put("signature_error", signatureErrorRecipients);
            }

            return returnMap;
        }

        /**
         * Closes the progress dialog, then shows a single dialog when the map is non-empty. The
         * message lists signature, network and number errors in that order, each naming its
         * recipients by short string joined with ", ". A space follows the first and second
         * sections whenever two or more error kinds exist, even if a section between them is
         * empty.
         */
        @Override public void onPostExecute( Map<String, Set<Recipient>> s) {
            super.onPostExecute(s);
            appProgressDialog.dismiss();

            Util.runOnMain(() -> {
                if (!s.isEmpty()) {
                     StringBuilder errorText = new StringBuilder();
                     StringBuilder numberErrorText = new StringBuilder();
                     StringBuilder signatureErrorText = new StringBuilder();
                     StringBuilder networkErrorText = new StringBuilder();

                    if (s.get("number_error") != null) {
                        numberErrorText.append(Stream.of(s.get("number_error")).map(Recipient::toShortString).collect(Collectors.joining(", ")));
                    }

                    if (s.get("signature_error") != null) {
                        signatureErrorText.append(Stream.of(s.get("signature_error")).map(Recipient::toShortString).collect(Collectors.joining(", ")));
                    }

                    if (s.get("network_error") != null) {
                        networkErrorText.append(Stream.of(s.get("network_error")).map(Recipient::toShortString).collect(Collectors.joining(", ")));
                    }

                    errorText.append((TextUtils.isEmpty(signatureErrorText.toString()) ? "" : mContext.getString(R.string.GroupCreateActivity_cannot_add_non_push_to_existing_group, signatureErrorText.toString()))).append((s.size() < 2 ? "" : " ")).append((TextUtils.isEmpty(networkErrorText.toString()) ? "" : mContext.getString(R.string.GroupCreateActivity_cannot_add_non_push_to_existing_group_because_network_error, networkErrorText.toString()))).append((s.size() < 2 ? "" : " ")).append((TextUtils.isEmpty(numberErrorText.toString()) ? "" : mContext.getString(R.string.GroupCreateActivity_cannot_add_non_push_to_existing_group_because_number_error, numberErrorText.toString())));

                     AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(mContext);

                    errorDialogBuilder.setMessage(errorText.toString());
                    errorDialogBuilder.setPositiveButton(mContext.getString(R.string.yes), (dialog, which) -> {
                    });
                    errorDialogBuilder.show();
                }
            });
        }
    }

    /**
     * Sends the full member and admin sets, the current avatar and the group's short name to
     * GroupManager.updateGroup. On IOException it shows a failure toast on the UI thread while the
     * fragment is attached and returns an absent result; a detached fragment just gets the absent
     * result.
     */
    private Optional<GroupManager.GroupActionResult> updateGroup( Set<Recipient> members,  Set<Recipient> admins) {
        Optional<GroupManager.GroupActionResult> groupActionResult;

        try {
            groupActionResult = Optional.of(GroupManager.updateGroup(context, groupId, members, avatarBmp, recipientAll.toShortString(), admins, true));
        } catch ( IOException e) {
             if (getActivity() == null) {
                return Optional.absent();
            }

            getActivity().runOnUiThread(() -> {
                Toast.makeText(context, context.getString(R.string.GroupCreateActivity_update_group_failed), Toast.LENGTH_LONG).show();
            });
            return Optional.absent();
        }

        return groupActionResult;
    }

    /**
     * Builds the options dialog for a tapped member; each item's id is a MemberOptionsState
     * ordinal. View and message are always offered. Call is offered only for members other than
     * the local user, and add-contact only for those of them with no name.
     */
    public final void groupItemClick( Recipient installedRecipient) {
         List<GroupMembersOptionsDialogItem> groupOptionMemberItems = new ArrayList<>();

        groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.SHOW_MEMBER.ordinal(), context.getString(R.string.RecipientPreferenceActivity_members_view, installedRecipient.toShortString())));
        groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.SEND_MESSAGE.ordinal(), context.getString(R.string.RecipientPreferenceActivity_members_send_message, installedRecipient.toShortString())));

        if (!installedRecipient.isSelf()) {
            groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.HANDLE_DIAl.ordinal(), context.getString(R.string.RecipientPreferenceActivity_members_voice_call, installedRecipient.toShortString())));

            if (installedRecipient.getName() == null) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADD_MEMBER.ordinal(), context.getString(R.string.RecipientPreferenceActivity_members_add_contact, installedRecipient.toShortString())));
            }
        }

        // Promotion and demotion appear only for a local admin, and in a restricted group only
        // with CAN_EDIT_ADMIN as well. Non-admins get make-admin and other admins get
        // remove-admin; the local admin's own row gets neither.
        if (selfAdminCheck() && (!recipientAll.isRestricted() || (GroupManagerV2.isPermissionAccess(recipientAll, PermissionTypes.CAN_EDIT_ADMIN)))) {
            if (!isGroupAdmin(installedRecipient.getAddress())) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.MAKE_ADMIN.ordinal(), context.getString(R.string.RecipientPreferenceActivity_make_group_admin)));
            } else if (!installedRecipient.isSelf()) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.REMOVE_ADMIN.ordinal(), context.getString(R.string.RecipientPreferenceActivity_remove_group_admin)));
            }
        }

        recipientAll.mapRestrictedGroupPermissions();

         GroupPermission adminGroupPermissions;

        // Reads the tapped member's first admin-permission entry, or null when they have none,
        // which turns off the toggles below.
        adminGroupPermissions = installedRecipient.getAdminPermissions() != null ? installedRecipient.getAdminPermissions().getAdminPermission().get(0).getAdminPermission() : null;

        // Per-permission toggles need all of these: the local user is an admin, the tapped member
        // is an admin, the group is restricted with group-level permissions, the member's
        // permissions exist, and CAN_EDIT_ADMIN is held. Each label offers revoke when its flag is
        // on and give when it is off. Give-all appears unless all flags are already true, and
        // revoke-all unless all are false.
        if (selfAdminCheck() && isGroupAdmin(installedRecipient.getAddress()) && recipientAll.isRestricted() && recipientAll.getAdminPermissions() != null && adminGroupPermissions != null && GroupManagerV2.isPermissionAccess(recipientAll, PermissionTypes.CAN_EDIT_ADMIN)) {
            if (adminGroupPermissions.isCanManageAdmins()) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_ADD_ADMIN.ordinal(), context.getString(R.string.RecipientPreferenceActivity_revoke_manage_admin_permission)));
            } else {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_ADD_ADMIN.ordinal(), context.getString(R.string.RecipientPreferenceActivity_give_manage_admin_permission)));
            }

            if (adminGroupPermissions.isAddMember()) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_ADD_MEMBER.ordinal(), context.getString(R.string.RecipientPreferenceActivity_revoke_add_member_permission)));
            } else {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_ADD_MEMBER.ordinal(), context.getString(R.string.RecipientPreferenceActivity_give_add_member_permission)));
            }

            if (adminGroupPermissions.isEditSettings()) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_MANAGE_GROUP.ordinal(), context.getString(R.string.RecipientPreferenceActivity_revoke_manage_group_permission)));
            } else {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_MANAGE_GROUP.ordinal(), context.getString(R.string.RecipientPreferenceActivity_give_manage_group_permission)));
            }

            if (adminGroupPermissions.isSendMessage()) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_SEND_MESSAGE.ordinal(), context.getString(R.string.RecipientPreferenceActivity_revoke_send_message_permission)));
            } else {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.ADMIN_SEND_MESSAGE.ordinal(), context.getString(R.string.RecipientPreferenceActivity_give_send_message_permission)));
            }

            if (!adminGroupPermissions.isAllPermissionsTrue()) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.GIVE_ALL_PERMISSIONS.ordinal(), context.getString(R.string.RecipientPreferenceActivity_give_all_permissions)));
            }

            if (!adminGroupPermissions.isAllPermissionsFalse()) {
                groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.REVOKE_ALL_PERMISSIONS.ordinal(), context.getString(R.string.RecipientPreferenceActivity_revoke_all_permissions)));
            }
        }

        // Remove appears for a local admin in an unrestricted group, their own row included. In a
        // restricted group it appears on other members' rows when the local user has
        // CAN_EDIT_ADMIN, or is an admin while the target lacks manage-admins permission. Example:
        // in a restricted group, a local admin without CAN_EDIT_ADMIN tapping an admin who has
        // manage-admins gets no remove item.
        if ((selfAdminCheck() && !recipientAll.isRestricted()) || (!installedRecipient.isSelf() && recipientAll.isRestricted() && (GroupManagerV2.isPermissionAccess(recipientAll, PermissionTypes.CAN_EDIT_ADMIN) || selfAdminCheck() && (adminGroupPermissions == null || !adminGroupPermissions.isCanManageAdmins())))) {
            groupOptionMemberItems.add(new GroupMembersOptionsDialogItem(MemberOptionsState.REMOVE_MEMBER.ordinal(), context.getString(R.string.RecipientPreferenceActivity_members_remove, installedRecipient.toShortString())));
        }

        AlertDialog.Builder optionListDialog = new AlertDialog.Builder(context);
         View optionListView = getLayoutInflater().inflate(R.layout.group_member_options_dialog, null);
        optionListDialog.setView(optionListView);
         ListView listView = optionListView.findViewById(R.id.listView);

        // The dialog is kept in groupMemberOptionsDialog so it can be dismissed later; the options
        // adapter gets this fragment as its listener.
        groupMemberOptionsDialog = optionListDialog.create();

        GroupMembersOptionsDialogAdapter groupMembersOptionsAdapter = new GroupMembersOptionsDialogAdapter(context, this, R.layout.group_member_options_dialog_item, groupOptionMemberItems, installedRecipient);
        listView.setAdapter(groupMembersOptionsAdapter);

        groupMemberOptionsDialog.show();
    }

    /**
     * Opens the conversation of a shared group, passing the thread id the thread table holds for
     * it.
     */
    public final void commonGroupItemClick( Recipient r) {
        Intent intent = new Intent(context, ConversationActivity.class);
        long threadId = DatabaseFactory.getThreadDatabase(ApplicationDependencies.getApplication())
                .getThreadIdIfExistsFor(r);
        intent.putExtra("address", r.getAddress());
        intent.putExtra("source", getClass().getName());
        intent.putExtra("thread_id", threadId);
        context.startActivity(intent);
    }

    /**
     * Actions of the options dialog. groupItemClick uses these ordinals as item ids, so reordering
     * the constants changes the ids.
     */
    public enum MemberOptionsState {
        ADD_MEMBER, SHOW_MEMBER, REMOVE_MEMBER, MAKE_ADMIN, REMOVE_ADMIN, SEND_MESSAGE, HANDLE_DIAl, ADMIN_MANAGE_GROUP, ADMIN_SEND_MESSAGE, ADMIN_ADD_MEMBER, ADMIN_ADD_ADMIN, REVOKE_ALL_PERMISSIONS, GIVE_ALL_PERMISSIONS
    }

    @Override public void onGroupMembersSelected( Recipient r) {
        groupItemClick(r);
    }

    /**
     * Passes the current members as phone strings, so handleAddMembers can hand them to the picker
     * and subtract their count from the limit.
     */
    @Override public void onClickAddButton() {
         List<String> memberList = Stream.of(recipientAll.getParticipants()).map(Recipient::toPhoneString).toList();
        handleAddMembers(memberList, recipientAll.getAddress());
    }

    /**
     * System users get no avatar dialog.
     */
    @Override public void avatarImageViewClicked( Recipient r) {
        if (!r.isSystemUser(getContext()))
            AvatarDialog.avatarDialog(r, getContext());
    }

    /**
     * Starts a new group prefilled with this recipient's serialized address.
     */
    @Override public void onCreateGroupWith() {
        Intent intent = new Intent(context, NewGroupActivity.class);
         ArrayList<String> memberList = new ArrayList<>();
        memberList.add(recipientAll.getAddress().serialize());
        intent.putStringArrayListExtra("group_create_with", memberList);
        context.startActivity(intent);
    }

    /**
     * The host must be a RecipientPreferenceActivity, otherwise this cast throws
     * ClassCastException.
     */
    @Override public void addToTheseGroupsClicked( Recipient r) {
        ((RecipientPreferenceActivity) getActivity()).loadAddToGroupsFragment();
    }

    @Override public void onCommonGroupsSelected( Recipient r) {
        commonGroupItemClick(r);
    }

    /**
     * Implemented by the host activity; searchButtonClick fires after the search button has
     * rebuilt the member list.
     */
    public interface GroupMembersAndCommonGroupsFragmentListener {
        void searchButtonClick();
    }
}
