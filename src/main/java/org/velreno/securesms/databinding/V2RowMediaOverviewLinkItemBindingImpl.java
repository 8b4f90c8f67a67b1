/*
 * Concrete binding for the link row: it maps seven views by index, records changes in a dirty
 * bitmask guarded by the instance lock, and in executeBindings copies the model's title, site,
 * description, selected flag and attachment thumbnail into the views. setMediaOverviewLinkModel or
 * invalidateAll sets a bit and requests a rebind. The binding library later calls executeBindings,
 * which snapshots and clears the mask, reads the model once, and writes every bound view whenever
 * either bit was set. A null model gives empty texts, with the selection layer, description and
 * site hidden.
 */
package org.velreno.securesms.databinding;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.card.MaterialCardView;

import org.msb.vatan.R;
import org.velreno.securesms.attachments.Attachment;
import org.velreno.securesms.v2.extensions.ImageViewKt;
import org.velreno.securesms.v2.scenes.media_overview_link.MediaOverviewLinkModel;

public class V2RowMediaOverviewLinkItemBindingImpl extends V2RowMediaOverviewLinkItemBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Only the thumbnail card is found by id. Slots 0 to 5 are found by binding tag: 0 root, 1
   * selection layer, 2 thumbnail image, 3 title, 4 description, 5 site.
   */
  @Nullable
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.row_media_overview_link_item_thumbnail, 6);
  }

  @NonNull
  public final ConstraintLayout mboundView0;

  @NonNull
  public final RelativeLayout mboundView1;

  @NonNull
  public final ImageView mboundView2;

  /**
   * All bits stay set until the constructor's invalidateAll replaces them with 0x2; bit 0x1 marks
   * a new model.
   */
  public long mDirtyFlags = -1L;

  public V2RowMediaOverviewLinkItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Seven slots, indexes 0 through 6, matching the casts in the next constructor.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  public V2RowMediaOverviewLinkItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot order differs from parameter order: description is slot 4, site 5, card 6 and title 3.
    super(bindingComponent, root, 0, (TextView) bindings[4], (TextView) bindings[5], (MaterialCardView) bindings[6], (TextView) bindings[3]);
    this.mboundView0 = (ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (RelativeLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (ImageView) bindings[2];
    this.mboundView2.setTag(null);
    // Views located by binding tag get their tag cleared; the card, located by id, is left
    // untouched.
    this.rowMediaOverviewLinkItemDescription.setTag(null);
    this.rowMediaOverviewLinkItemSite.setTag(null);
    this.rowMediaOverviewLinkItemTitle.setTag(null);
    setRootTag(root);
    // Marks everything dirty so the first executeBindings writes all views even if no model is
    // ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 33 is the same id this class passes to notifyPropertyChanged for the model; any other id
    // returns false, so the caller knows the variable does not belong here.
    if (33 == variableId) {
      setMediaOverviewLinkModel((MediaOverviewLinkModel) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setMediaOverviewLinkModel(@Nullable MediaOverviewLinkModel MediaOverviewLinkModel) {
    this.mMediaOverviewLinkModel = MediaOverviewLinkModel;
    // The bit is set under the lock that executeBindings uses to snapshot and clear, so a model
    // set during a pass keeps its bit for the next pass.
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Tells observers of the binding that property 33 changed, then schedules a rebind instead of
    // writing the views now.
    notifyPropertyChanged(33);
    super.requestRebind();
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copying and then zeroing under the lock lets new changes accumulate while the views are
    // written outside it.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Read once into a local so the whole pass uses one model even if the field is replaced
    // meanwhile.
    MediaOverviewLinkModel mediaOverviewLinkModel = mMediaOverviewLinkModel;
    boolean mediaOverviewLinkModelSelected = false;
    boolean uiEmptyDescription = false;
    String mediaOverviewLinkModelDescription = null;
    Attachment mediaOverviewLinkModelAttachment = null;
    boolean uiEmptySite = false;
    Uri mediaOverviewLinkModelAttachmentThumbnailUri = null;
    int uiEmptySiteRowMediaOverviewLinkItemSiteAndroidxDatabindingViewDataBindingGONERowMediaOverviewLinkItemSiteAndroidxDatabindingViewDataBindingVISIBLE = 0;
    int mediaOverviewLinkModelSelectedViewAndroidxDatabindingViewDataBindingVISIBLEViewAndroidxDatabindingViewDataBindingGONE = 0;
    String mediaOverviewLinkModelSite = null;
    int uiEmptyDescriptionRowMediaOverviewLinkItemDescriptionAndroidxDatabindingViewDataBindingGONERowMediaOverviewLinkItemDescriptionAndroidxDatabindingViewDataBindingVISIBLE = 0;
    String mediaOverviewLinkModelTitle = null;

    // 0x3 covers both a new model (0x1) and invalidateAll (0x2); either forces every value to be
    // recomputed.
    if ((dirtyFlags & 0x3L) != 0) {



        // With a null model every value keeps its default: not selected, null texts and a null
        // attachment.
        if (mediaOverviewLinkModel != null) {
            // read mediaOverviewLinkModel.selected
            mediaOverviewLinkModelSelected = mediaOverviewLinkModel.getSelected();
            // read mediaOverviewLinkModel.description
            mediaOverviewLinkModelDescription = mediaOverviewLinkModel.getDescription();
            // read mediaOverviewLinkModel.attachment
            mediaOverviewLinkModelAttachment = mediaOverviewLinkModel.getAttachment();
            // read mediaOverviewLinkModel.site
            mediaOverviewLinkModelSite = mediaOverviewLinkModel.getSite();
            // read mediaOverviewLinkModel.title
            mediaOverviewLinkModelTitle = mediaOverviewLinkModel.getTitle();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Selected true adds 0x8 and false adds 0x4, in the local copy only; mDirtyFlags is
            // not touched.
            if (mediaOverviewLinkModelSelected) {
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }


        // read mediaOverviewLinkModelSelected ? View.VISIBLE : View.GONE
        mediaOverviewLinkModelSelectedViewAndroidxDatabindingViewDataBindingVISIBLEViewAndroidxDatabindingViewDataBindingGONE = ((mediaOverviewLinkModelSelected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        // read TextUtils.isEmpty(mediaOverviewLinkModelDescription)
        uiEmptyDescription = TextUtils.isEmpty(mediaOverviewLinkModelDescription);
        // read TextUtils.isEmpty(mediaOverviewLinkModelSite)
        uiEmptySite = TextUtils.isEmpty(mediaOverviewLinkModelSite);
        // uiEmptyDescription is true for a null or empty description, since TextUtils.isEmpty
        // accepts null: "" gives true and so GONE below, while "Intro text" gives false and
        // VISIBLE.
        if((dirtyFlags & 0x3L) != 0) {
            if(uiEmptyDescription) {
                    dirtyFlags |= 0x20L;
            }
            else {
                    dirtyFlags |= 0x10L;
            }
        }
        // The site follows the same rule: a null model yields a null site, so uiEmptySite is true
        // and the site view is hidden.
        if((dirtyFlags & 0x3L) != 0) {
            if(uiEmptySite) {
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
        // A model without an attachment leaves the thumbnail Uri null, and that null is still
        // passed to setMediaThumbnailInLink.
        if (mediaOverviewLinkModelAttachment != null) {
            // read mediaOverviewLinkModel.attachment.thumbnailUri
            mediaOverviewLinkModelAttachmentThumbnailUri = mediaOverviewLinkModelAttachment.getThumbnailUri();
        }


        // read uiEmptyDescription ? View.GONE : View.VISIBLE
        uiEmptyDescriptionRowMediaOverviewLinkItemDescriptionAndroidxDatabindingViewDataBindingGONERowMediaOverviewLinkItemDescriptionAndroidxDatabindingViewDataBindingVISIBLE = ((uiEmptyDescription) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
        // read uiEmptySite ? View.GONE : View.VISIBLE
        uiEmptySiteRowMediaOverviewLinkItemSiteAndroidxDatabindingViewDataBindingGONERowMediaOverviewLinkItemSiteAndroidxDatabindingViewDataBindingVISIBLE = ((uiEmptySite) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }
    // Writes happen only when the recomputation above ran, so a pass with neither bit set leaves
    // every view as it was.
    if ((dirtyFlags & 0x3L) != 0) {

        // The selection layer is VISIBLE only while the model reports selected; otherwise it is
        // GONE and takes no space.
        this.mboundView1.setVisibility(mediaOverviewLinkModelSelectedViewAndroidxDatabindingViewDataBindingVISIBLEViewAndroidxDatabindingViewDataBindingGONE);
        // Passes the Uri, possibly null, to the extension that puts the thumbnail into the image
        // view.
        ImageViewKt.setMediaThumbnailInLink(this.mboundView2, mediaOverviewLinkModelAttachmentThumbnailUri);
        this.rowMediaOverviewLinkItemDescription.setVisibility(uiEmptyDescriptionRowMediaOverviewLinkItemDescriptionAndroidxDatabindingViewDataBindingGONERowMediaOverviewLinkItemDescriptionAndroidxDatabindingViewDataBindingVISIBLE);
        // The text is set even while the view is hidden, so a null description clears any text
        // left from an earlier model.
        TextViewBindingAdapter.setText(this.rowMediaOverviewLinkItemDescription, mediaOverviewLinkModelDescription);
        this.rowMediaOverviewLinkItemSite.setVisibility(uiEmptySiteRowMediaOverviewLinkItemSiteAndroidxDatabindingViewDataBindingGONERowMediaOverviewLinkItemSiteAndroidxDatabindingViewDataBindingVISIBLE);
        TextViewBindingAdapter.setText(this.rowMediaOverviewLinkItemSite, mediaOverviewLinkModelSite);
        // The title's visibility is never changed here; only its text follows the model.
        TextViewBindingAdapter.setText(this.rowMediaOverviewLinkItemTitle, mediaOverviewLinkModelTitle);
    }
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are tracked (local field count 0), so changes inside the model never
    // cause a rebind on their own; only setMediaOverviewLinkModel or invalidateAll does.
    return false;
  }

  /* flag mapping
        flag 0 (0x1L): mediaOverviewLinkModel
        flag 1 (0x2L): null
    flag mapping end*/
}
