/*
 * Binds the search screen to a SearchViewModel and a SearchClickListener, observing three LiveData
 * values in slots 0 to 2: whether to show the no-results message, the result list, and the search
 * text. Setters and LiveData callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears those bits, then recomputes and applies only the groups whose
 * mask overlaps them: the message container and list visibilities, the no-results text, and the
 * list contents. The list contents are passed to searchRecycler with the listener. After a
 * visibility pass the message container and the list are never both visible.
 */
package org.velreno.securesms.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.v2.scenes.search.SearchAdapterKt;
import org.velreno.securesms.v2.scenes.search.SearchClickListener;
import org.velreno.securesms.v2.scenes.search.SearchViewModel;

public class V2FragmentSearchBindingImpl extends V2FragmentSearchBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, all four bound views are found through their layout binding tags.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    // bit 0: result message visibility, bit 1: list items, bit 2: search text,
    // bit 3: click listener, bit 4: view model, bit 5: invalidate all
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final RelativeLayout mboundView2;
    /**
     * Shows the no-results string built from the current search text.
     */
    @NonNull
    public final TextView mboundView3;

    public V2FragmentSearchBindingImpl(DataBindingComponent component, View view) {
        // Four views are expected: indices 0 and 1 go to the base class, 2 and 3 are kept here.
        this(component, view, ViewDataBinding.mapBindings(component, view, 4, sIncludes, sViewsWithIds));
    }

    public V2FragmentSearchBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Three LiveData slots are observed, matching the ids handled in onFieldChange.
        super(component, view, 3, (LinearLayout) bindings[0], (RecyclerView) bindings[1]);
        mboundView2 = (RelativeLayout) bindings[2];
        mboundView2.setTag(null);
        mboundView3 = (TextView) bindings[3];
        mboundView3.setTag(null);
        searchMainLayout.setTag(null);
        searchRecyclerView.setTag(null);
        setRootTag(view);
        // Starts with everything dirty so the first pass sets visibility, text and list.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 5 alone suffices because each of the masks 0x31, 0x34 and 0x3a tested in
            // executeBindings contains 32.
            mDirtyFlags = 32L;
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
        if (56 == variableId) {
            setSearchClickListener((SearchClickListener) variable);
        } else if (58 == variableId) {
            setSearchViewModel((SearchViewModel) variable);
        } else {
            // Any other id returns false, telling the caller this layout does not use that
            // variable.
            return false;
        }
        return true;
    }

    @Override
    public void setSearchClickListener(SearchClickListener mSearchClickListener) {
        this.mSearchClickListener = mSearchClickListener;
        synchronized (this) {
            // Bit 3 appears only in the list mask (0x3a & 8 = 8, 0x31 & 8 = 0, 0x34 & 8 = 0), so a
            // new listener rebinds the list but leaves visibility and text alone.
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(56);
        super.requestRebind();
    }

    @Override
    public void setSearchViewModel(SearchViewModel mSearchViewModel) {
        this.mSearchViewModel = mSearchViewModel;
        synchronized (this) {
            // Bit 4 is in all three masks, so a new view model makes all three LiveData values be
            // re-read and re-registered.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(58);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the visibility flag, 1 the list and 2 the search text, the same order used by
        // updateLiveDataRegistration.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                if (localFieldId != 2) {
                    return false;
                }
                return onChangeSearchViewModelSearchText((MutableLiveData) object, fieldId);
            }
            return onChangeSearchViewModelSearchListItems((LiveData) object, fieldId);
        }
        return onChangeSearchViewModelSearchResultMessageVisibility((MutableLiveData) object, fieldId);
    }

    public final boolean onChangeSearchViewModelSearchResultMessageVisibility(MutableLiveData<Boolean> data, int fieldId) {
        // Only a whole-value change (field id 0) marks the bit; returning true asks the base
        // binding for a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeSearchViewModelSearchListItems(LiveData<List<Object>> data, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 2L;
                return true;
            }
        }
        return false;
    }

    public final boolean onChangeSearchViewModelSearchText(MutableLiveData<String> data, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4L;
                return true;
            }
        }
        return false;
    }

    @Override
    public void executeBindings() {
        int messageVisibility = 0;
        long dirtyFlags;
        synchronized (this) {
            // Copy-and-clear under the lock keeps changes that arrive mid-pass for the next pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        SearchClickListener searchClickListener = this.mSearchClickListener;
        SearchViewModel searchViewModel = this.mSearchViewModel;
        String noResultsText = null;
        int recyclerVisibility;
        List searchListItemsValue;
        if ((0x3fL & dirtyFlags) != 0L) {
            long visibilityDirty = dirtyFlags & 0x31L;
            if (visibilityDirty != 0L) {
                LiveData searchResultMessageVisibility;
                if (searchViewModel != null) {
                    searchResultMessageVisibility = searchViewModel.getSearchResultMessageVisibility();
                } else {
                    searchResultMessageVisibility = null;
                }
                // Re-registering moves slot 0 to the current view model's LiveData; without a view
                // model it is registered as null.
                updateLiveDataRegistration(0, searchResultMessageVisibility);
                // A missing view model or unset value unboxes to false, which shows the list and
                // hides the message.
                boolean showMessage = ViewDataBinding.safeUnbox(searchResultMessageVisibility != null
                        ? (Boolean) searchResultMessageVisibility.getValue() : null);
                if (visibilityDirty != 0L) {
                    dirtyFlags |= showMessage ? 640L : 320L;
                }
                // the message and the result list are shown alternately
                recyclerVisibility = 8;
                // Example: showMessage true gives 0 (VISIBLE) for the message and 8 (GONE) for the
                // list; false gives the reverse.
                messageVisibility = showMessage ? 0 : 8;
                if (!showMessage) {
                    recyclerVisibility = 0;
                }
            } else {
                // These defaults are not applied, since the visibility block below runs only when
                // a 0x31 bit is set.
                recyclerVisibility = 0;
                messageVisibility = 0;
            }
            if ((dirtyFlags & 0x3aL) != 0L) {
                LiveData<List<Object>> searchListItems;
                if (searchViewModel != null) {
                    searchListItems = searchViewModel.getSearchListItems();
                } else {
                    searchListItems = null;
                }
                updateLiveDataRegistration(1, searchListItems);
                if (searchListItems != null) {
                    searchListItemsValue = searchListItems.getValue();
                } else {
                    searchListItemsValue = null;
                }
            } else {
                searchListItemsValue = null;
            }
            // Example: a search-text change sets bit 2, so 0x34 & 4 = 4 rebuilds the text while
            // 0x31 & 4 and 0x3a & 4 are both 0.
            if ((dirtyFlags & 0x34L) != 0L) {
                LiveData searchText;
                if (searchViewModel != null) {
                    searchText = searchViewModel.getSearchText();
                } else {
                    searchText = null;
                }
                updateLiveDataRegistration(2, searchText);
                if (searchText != null) {
                    noResultsText = (String) searchText.getValue();
                }
                // The search text, or null when there is none, is the format argument of the
                // no-results string, read from the text view's own resources.
                noResultsText = mboundView3.getResources().getString(R.string.SearchFragment_no_results, noResultsText);
            }
        } else {
            // Reached when none of the six tracked bits is set; then none of the apply steps below
            // runs.
            noResultsText = null;
            searchListItemsValue = null;
            recyclerVisibility = 0;
        }
        if ((dirtyFlags & 0x31L) != 0L) {
            // Both visibilities are applied together so the message and the list switch in the
            // same pass.
            mboundView2.setVisibility(messageVisibility);
            searchRecyclerView.setVisibility(recyclerVisibility);
        }
        if ((dirtyFlags & 0x34L) != 0L) {
            TextViewBindingAdapter.setText(mboundView3, noResultsText);
        }
        if ((dirtyFlags & 0x3aL) != 0L) {
            // Rebinds on a list, listener or view model change, and may receive a null list when
            // there is no view model or no value yet.
            SearchAdapterKt.searchRecycler(searchRecyclerView, searchListItemsValue, searchClickListener);
        }
    }
}
