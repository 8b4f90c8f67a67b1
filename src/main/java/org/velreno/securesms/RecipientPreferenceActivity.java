/*
 * A recipient's details, opened from the avatar dialog's info button and from group member lists
 * with the "recipient_address": the conversation info screen for that recipient, below it the
 * group's members or the groups in common with the contact (GroupMembersAndCommonGroupsFragment),
 * the members search and the "add to groups" list.
 */
package org.velreno.securesms;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.msb.vatan.R;
import org.velreno.securesms.components.SearchToolbar;
import org.velreno.securesms.conversation.ConversationInfoActivity;
import org.velreno.securesms.database.Address;
import org.velreno.securesms.groups.GroupMembersAndCommonGroupsFragment;
import org.velreno.securesms.recipients.Recipient;
import org.velreno.securesms.v2.scenes.group_selection_list.GroupSelectionListFragment;

public class RecipientPreferenceActivity extends ConversationInfoActivity
    implements GroupMembersAndCommonGroupsFragment.GroupMembersAndCommonGroupsFragmentListener, SearchToolbar.SearchListener
{
  /**
   * Taken from the intent in onCreate and used in every fragment's arguments, so it must be set
   * before any fragment is built here.
   */
  private Address       address;
  private SearchToolbar searchToolbar;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    super.onCreate(savedInstanceState, ready);
    // Stops when the superclass's onCreate has already finished the activity, so nothing is set up
    // on a closing screen.
    if (isFinishing()) return;

    // The "address" extra wins when both are present, and "recipient_address" is the fallback.
    address = getIntent().hasExtra("address") ? getIntent().getParcelableExtra("address")
                                              : getIntent().getParcelableExtra("recipient_address");

    RecipientPreferenceViewModel viewModel = new ViewModelProvider(this).get(RecipientPreferenceViewModel.class);
    viewModel.setRecipient(Recipient.from(this, address, false));
    // When the add-to-groups list closes, the members fragment reloads its common groups, but only
    // if it is the fragment currently shown.
    viewModel.getOnGroupSelectionFragmentClosed().observe(this, closed -> {
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.recipient_preference_fragment_container);
      if (fragment instanceof GroupMembersAndCommonGroupsFragment) {
        ((GroupMembersAndCommonGroupsFragment) fragment).updateCommonGroups(Recipient.from(this, address, false));
      }
    });

    searchToolbar = findViewById(R.id.recipient_preference_search_toolbar);
    searchToolbar.setListener(this);

    // Only on first creation: after recreation the fragment manager restores the fragment itself,
    // and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      // commitNow adds the fragment synchronously, so it is already in the container when onCreate
      // returns.
      getSupportFragmentManager().beginTransaction()
                                 .add(R.id.recipient_preference_fragment_container, membersFragment(false))
                                 .commitNow();
    }
  }

  /**
   * The fragment receives the serialized address and the search flag as its arguments.
   */
  private Fragment membersFragment(boolean search) {
    Bundle arguments = new Bundle();
    arguments.putString("address", address.serialize());
    arguments.putBoolean("search", search);

    Fragment fragment = new GroupMembersAndCommonGroupsFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  /**
   * Replaces the current fragment and records the change on the back stack, so Back returns to the
   * previous list.
   */
  public void loadAddToGroupsFragment() {
    Bundle arguments = new Bundle();
    arguments.putString("address", address.serialize());

    Fragment fragment = new GroupSelectionListFragment();
    fragment.setArguments(arguments);
    getSupportFragmentManager().beginTransaction()
                               .replace(R.id.recipient_preference_fragment_container, fragment)
                               .addToBackStack(null)
                               .commit();
  }

  @Override
  public void searchButtonClick() {
    // Search uses a new members fragment placed on the back stack, so closing the search pops back
    // to the fragment shown before it.
    getSupportFragmentManager().beginTransaction()
                               .replace(R.id.recipient_preference_fragment_container, membersFragment(true))
                               .addToBackStack(null)
                               .commit();
    // display receives the toolbar's full width and half its height as a point; for a 1080×168
    // toolbar that is (1080, 84).
    searchToolbar.display(searchToolbar.getWidth(), searchToolbar.getHeight() / 2f);
  }

  @Override
  public void onSearchTextChange(String text) {
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.recipient_preference_fragment_container);
    // Filtering waits until the fragment has its adapter, so text typed before then is not
    // applied.
    if (fragment instanceof GroupMembersAndCommonGroupsFragment && ((GroupMembersAndCommonGroupsFragment) fragment).groupMembersAdapter != null) {
      ((GroupMembersAndCommonGroupsFragment) fragment).setQueryFilter(text);
    }
  }

  @Override
  public void onSearchClosed() {
    // Pops the top back-stack entry, which after searchButtonClick is the search fragment, and
    // brings back the fragment before it.
    getSupportFragmentManager().popBackStack();
  }
}
