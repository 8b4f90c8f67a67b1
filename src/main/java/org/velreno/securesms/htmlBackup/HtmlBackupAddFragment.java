/*
 * Lets the user choose which conversations to export. A loader fills a vertical list of threads,
 * and each choice is mirrored in three places: a horizontal strip of selected chips, the local
 * selectedContacts list and the activity-scoped HtmlBackupViewModel. The floating button shows
 * HtmlBackupBottomSheetDialogFragment, where content kinds are chosen, and it is visible only
 * after something has been selected. Each finished load rebuilds selectedContacts from the view
 * model's address list, so choices outlast a reload. The activity calls clear before showing this
 * fragment again, and dismissBottomSheetDialogFragment once a backup is queued.
 */
package org.velreno.securesms.htmlBackup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.LoggingFragment;
import org.velreno.securesms.contacts.ContactSelectionSelectedContactsListAdapter;
import org.velreno.securesms.database.model.ThreadRecord;
import org.velreno.securesms.mms.GlideApp;
import org.velreno.securesms.mms.GlideRequests;
import org.velreno.securesms.util.ViewUtil;

public class HtmlBackupAddFragment extends LoggingFragment
        implements LoaderManager.LoaderCallbacks<ArrayList<ThreadRecord>>,
        HtmlBackupThreadListAdapter.ItemClickListener,
        ContactSelectionSelectedContactsListAdapter.SelectedContactItemClickListener {

    /**
     * The chip adapter is handed this same list, so it is changed in place and the adapter is
     * notified rather than replaced on each change.
     */
    public final List<String>                          selectedContacts         = new LinkedList<>();
    public GlideRequests                               glideRequests;
    public ContactSelectionSelectedContactsListAdapter adapter;
    public View                                        progressContainer;
    public RecyclerView                                contactList;
    public LinearLayoutManager                         horizontalLayoutManager;
    public RecyclerView                                selectedList;
    public FloatingActionButton                        contactSelectionFab;
    public HtmlBackupThreadListAdapter                 listAdapter;
    public HtmlBackupViewModel                         viewModel;
    public Button                                      selectAllButton;
    public BottomSheetDialogFragment                   fragment;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Taken from the activity, not this fragment, so it is the same instance the activity and
        // the bottom sheet use.
        viewModel   = new ViewModelProvider(requireActivity()).get(HtmlBackupViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.html_backup_add_fragment, parent, false);
        this.glideRequests  = GlideApp.with(this);

        this.progressContainer          = layout.findViewById(R.id.progress_container);

        this.contactList                = ViewUtil.findById(layout,R.id.html_backup_list);
        this.selectedList               = ViewUtil.findById(layout,R.id.contact_selection_selected_users_list);
        this.contactSelectionFab        = ViewUtil.findById(layout, R.id.select_fab);

        // Starts with whatever selectedContacts holds; onLoadFinished replaces this adapter once
        // data arrives.
        this.adapter                    = new ContactSelectionSelectedContactsListAdapter(getContext(), GlideApp.with(this), this,selectedContacts);
        this.horizontalLayoutManager    = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        selectAllButton = ViewUtil.findById(layout, R.id.select_all);
        selectAllButton.setOnClickListener(v -> selectDeselectAllItems());

        contactList.setHasFixedSize(true);

        // Threads scroll vertically; the selected chips use the horizontal manager kept in a field
        // so onContactDeselected can clear its views.
        contactList.setLayoutManager(new LinearLayoutManager(getActivity()));
        selectedList.setLayoutManager(horizontalLayoutManager);
        selectedList.setAdapter(adapter);

        // selectDialog shows the sheet only when the passed context is a FragmentActivity.
        contactSelectionFab.setOnClickListener(v -> selectDialog(getActivity()));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoader reuses loader 0 if it exists, and forceLoad starts a new load each time the
        // fragment resumes.
        LoaderManager.getInstance(this).initLoader(0, null, this).forceLoad();
        selectAllButton.setText(R.string.HtmlBackupActivity__select_all);
    }

    @Override
    public @NonNull Loader<ArrayList<ThreadRecord>> onCreateLoader(int id, Bundle args) {
        // Shown here and hidden again in onLoadFinished, on both success and failure.
        progressContainer.setVisibility(View.VISIBLE);
        return new HtmlBackupThreadListLoader(getContext());
    }

    @Override
    public void onLoadFinished(@NonNull Loader<ArrayList<ThreadRecord>> loader, ArrayList<ThreadRecord> data) {
        progressContainer.setVisibility(View.GONE);
        // A null result is treated as a failed load and opens the retry dialog instead of filling
        // the list.
        if (data == null) {
            handleLoaderFailed();
            return;
        }
        // Rebuilt from the view model. For example, if it holds addresses a and b,
        // selectedContacts becomes [a, b], the button shows and the strip animates in. An empty
        // address list leaves the button and strip as they were.
        selectedContacts.clear();

        List<String> address = viewModel.getState().getValue() != null ? viewModel.getState().getValue().getAddress() : Collections.emptyList();
        if (!address.isEmpty()) {
            selectedContacts.addAll(address);
            contactSelectionFab.setVisibility(View.VISIBLE);
            ViewUtil.animateIn(selectedList, AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale_in));
        }

        // Both adapters are rebuilt so they point at the freshly loaded threads and the rebuilt
        // selection list; the list adapter also gets the view model.
        listAdapter = new HtmlBackupThreadListAdapter(getActivity(), glideRequests, data, this,viewModel);
        adapter = new ContactSelectionSelectedContactsListAdapter(getContext(), GlideApp.with(this), this,selectedContacts);

        contactList.setAdapter(listAdapter);
        selectedList.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<ArrayList<ThreadRecord>> loader) {
        contactList.setAdapter(null);
        selectedList.setAdapter(null);
    }

    private void handleLoaderFailed() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
        dialog.setMessage(R.string.DeviceListActivity_network_connection_failed);
        // Try again restarts loader 0, dropping the old result. Cancel, or dismissing the dialog,
        // goes back to the previous screen.
        dialog.setPositiveButton(R.string.DeviceListActivity_try_again, (d, which) -> LoaderManager.getInstance(this).restartLoader(0, null, this));
        dialog.setNegativeButton(android.R.string.cancel, (d, which) -> requireActivity().onBackPressed());
        dialog.setOnCancelListener(d -> requireActivity().onBackPressed());
        dialog.show();
    }

    /**
     * Null checks are needed because the activity calls this before the fragment is first shown,
     * when the views do not exist yet.
     */
    public void clear() {
        if(selectedList != null) {
            selectedList.setAdapter(null);
        }
        if(contactList != null) {
            contactList.setAdapter(null);
        }
        if(!selectedContacts.isEmpty()) {
            selectedContacts.clear();
        }
    }

    public final void selectDeselectAllItems() {
        // Acts as a toggle: if every row is selected, all are deselected, otherwise all are
        // selected. It does nothing until the first load has created listAdapter.
        if (listAdapter != null && listAdapter.isAllSelected()) {
            listAdapter.deselectAll();
        } else if (listAdapter != null) {
            listAdapter.selectAll();
        }
    }

    public void selectDialog(Context context) {
        // A new sheet is created on each tap and shown under the tag "BOTTOM".
        if (context instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            HtmlBackupBottomSheetDialogFragment bottomFragment = new HtmlBackupBottomSheetDialogFragment();
            bottomFragment.show(fm, "BOTTOM");
        }
    }

    public void dismissBottomSheetDialogFragment() {
        if (this.fragment != null) {
            this.fragment.dismiss();
        }
    }

    @Override
    public void onContactSelected(String contact, boolean selectAll) {
        // The contact is added at the end of the local list and also recorded in the view model.
        // For example, with two chips already shown, the new one is index 2, which is both the
        // inserted position and the scroll target.
        selectedContacts.add(contact);
        viewModel.addAddress(contact);
        ViewUtil.animateIn(selectedList, AnimationUtils.loadAnimation(getContext(), R.anim.fade_scale_in));
        adapter.notifyItemInserted(selectedContacts.size()-1);
        selectedList.scrollToPosition(selectedContacts.size()-1);
        adapter.notifyDataSetChanged();

        contactSelectionFab.setVisibility(View.VISIBLE);

        // The flag reports that the choice came from select all, so the button now offers deselect
        // all.
        if (selectAll) {
            selectAllButton.setText(R.string.HtmlBackupActivity__deselect_all);
        }
    }

    @Override
    public void onContactDeselected(String contact) {
        // The index is read before removal because notifyItemRemoved needs the old position. It is
        // -1 when the contact is absent, and then no removal is notified.
        int position = selectedContacts.indexOf(contact);
        selectedContacts.remove(contact);
        viewModel.removeAddress(contact);
        // Removing the last chip hides the strip and the floating button and resets the label to
        // select all.
        if (selectedContacts.isEmpty()) {
            selectedList.setVisibility(View.GONE);
            horizontalLayoutManager.removeAllViews();
            contactSelectionFab.setVisibility(View.GONE);
            selectAllButton.setText(R.string.HtmlBackupActivity__select_all);
        }
        if (position >= 0) {
            adapter.notifyItemRemoved(position);
        }
    }

    @Override
    public void onSelectedContactItemClick(String contact) {
        // Tapping a chip removes it from the selection and also unmarks the matching row in the
        // thread list.
        onContactDeselected(contact);
        listAdapter.removeContact(contact);
    }
}
