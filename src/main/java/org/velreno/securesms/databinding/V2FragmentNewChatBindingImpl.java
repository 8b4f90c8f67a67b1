/*
 * Binds the new-chat screen (a swipe-refresh layout around a list, plus a text input) to a
 * NewChatViewModel and a NewChatClickListener. Setters and LiveData callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits under the
 * object lock and refreshes only the views whose inputs changed. The view model's list items and
 * loading flag are observed in local slots 0 and 1, so their changes come back through
 * onFieldChange. The list goes to newChatRecycler together with the click listener, and the
 * loading flag drives the refresh spinner.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.v2.extensions.SwipeRefreshLayoutKt;
import org.velreno.securesms.v2.scenes.new_chat.NewChatAdapterKt;
import org.velreno.securesms.v2.scenes.new_chat.NewChatClickListener;
import org.velreno.securesms.v2.scenes.new_chat.NewChatViewModel;

public class V2FragmentNewChatBindingImpl extends V2FragmentNewChatBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the input layout and edit text are located by id, at binding indices 2 and 3.
        // Indices 0 and 1 (the swipe layout and the list) are reached through the layout's binding
        // tags instead.
        sViewsWithIds.put(R.id.fragment_new_chat_corporation_text_input_layout, 2);
        sViewsWithIds.put(R.id.fragment_new_chat_corporation_edit_text, 3);
    }
    // bit 0: listItems, bit 1: isLoadingList, bit 2: click listener, bit 3: view model, bit 4: invalidate all
    public long mDirtyFlags = -1L;

    public V2FragmentNewChatBindingImpl(DataBindingComponent component, View view) {
        // Four bound views are expected, matching indices 0 to 3 cast in the other constructor.
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, sIncludes, sViewsWithIds));
    }

    public V2FragmentNewChatBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // The 2 is the count of observed LiveData slots: slot 0 for list items and slot 1 for the
        // loading flag, the same ids onFieldChange switches on.
        super(component, view, 2, (TextInputEditText) bindings[3], (TextInputLayout) bindings[2],
                (RecyclerView) bindings[1], (SwipeRefreshLayout) bindings[0]);
        // Clearing the tags removes the markers used to find these two views once they are held in
        // fields.
        fragmentNewChatRecyclerView.setTag(null);
        fragmentNewChatSwipeRefreshLayout.setTag(null);
        setRootTag(view);
        // Marks everything dirty so the first executeBindings fills both views even before any
        // variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing replaces any pending bits. Bit 4 alone is enough
            // because every mask tested in executeBindings (0x1f, 0x1d, 0x1a) includes 16.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // variable ids match those passed to notifyPropertyChanged by the setters
        if (39 == variableId) {
            setNewChatClickListener((NewChatClickListener) variable);
        } else if (44 == variableId) {
            setNewChatViewModel((NewChatViewModel) variable);
        } else {
            // Any other id returns false, telling the caller this layout does not use that
            // variable.
            return false;
        }
        return true;
    }

    @Override
    public void setNewChatClickListener(NewChatClickListener mNewChatClickListener) {
        this.mNewChatClickListener = mNewChatClickListener;
        synchronized (this) {
            // Bit 2 is in the list mask but not the loading mask, so a new listener rebinds only
            // the recycler: 0x1d & 4 = 4, 0x1a & 4 = 0.
            mDirtyFlags |= 4L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    public void setNewChatViewModel(NewChatViewModel mNewChatViewModel) {
        this.mNewChatViewModel = mNewChatViewModel;
        synchronized (this) {
            // Bit 3 is in both masks, so a new view model makes both LiveData values be re-read
            // and re-registered: 0x1d & 8 = 8 and 0x1a & 8 = 8.
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot ids are those given to updateLiveDataRegistration in executeBindings; any other
        // slot is ignored.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangeNewChatViewModelIsLoadingList((MutableLiveData) object, fieldId);
        }
        return onChangeNewChatViewModelListItems((LiveData) object, fieldId);
    }

    public final boolean onChangeNewChatViewModelListItems(LiveData<List<Object>> data, int fieldId) {
        // Only a whole-value change (field id 0) counts; returning true tells the base binding
        // that a rebind is needed.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeNewChatViewModelIsLoadingList(MutableLiveData<Boolean> data, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means a change arriving while views are being
            // updated sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        NewChatClickListener newChatClickListener = this.mNewChatClickListener;
        NewChatViewModel newChatViewModel = this.mNewChatViewModel;
        // 0x1d covers list items, listener, view model and invalidate-all (1 + 4 + 8 + 16).
        long listItemsDirty = 0x1dL & dirtyFlags;
        boolean isLoadingList = false;
        List listItemsValue = null;
        if ((0x1fL & dirtyFlags) != 0L) {
            if (listItemsDirty != 0L) {
                LiveData<List<Object>> listItems;
                if (newChatViewModel != null) {
                    listItems = newChatViewModel.getListItems();
                } else {
                    listItems = null;
                }
                // Re-registering points slot 0 at the current view model's LiveData, so a replaced
                // view model stops driving the list. With no view model it is registered as null.
                updateLiveDataRegistration(0, listItems);
                if (listItems != null) {
                    listItemsValue = listItems.getValue();
                } else {
                    listItemsValue = null;
                }
            } else {
                listItemsValue = null;
            }
            if ((dirtyFlags & 0x1aL) != 0L) {
                LiveData loadingList;
                if (newChatViewModel != null) {
                    loadingList = newChatViewModel.isLoadingList();
                } else {
                    loadingList = null;
                }
                updateLiveDataRegistration(1, loadingList);
                // safeUnbox turns a missing view model or unset value into false, so the spinner
                // is turned off instead of failing on a null Boolean.
                isLoadingList = ViewDataBinding.safeUnbox(loadingList != null ? (Boolean) loadingList.getValue() : null);
            }
        }
        if (listItemsDirty != 0L) {
            // Receives a null list when there is no view model or no value yet. The listener is
            // passed along on every list rebind.
            NewChatAdapterKt.newChatRecycler(fragmentNewChatRecyclerView, listItemsValue, newChatClickListener);
        }
        if ((dirtyFlags & 0x1aL) != 0L) {
            // Example: a loading-flag change sets only bit 1, so 0x1a & 2 = 2 updates the spinner
            // while 0x1d & 2 = 0 leaves the list untouched.
            SwipeRefreshLayoutKt.setRefreshingInNewChat(fragmentNewChatSwipeRefreshLayout, isLoadingList);
        }
    }
}
