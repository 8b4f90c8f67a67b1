/*
 * Lets the user pick several contacts and hands their ids back to the calling activity. onCreate
 * turns on multi-select through intent extras before the base class sets up, then shows the fab.
 * The fab calls handleSelectedContacts, which returns the selection with RESULT_OK. Back cancels
 * only when the search field is empty; otherwise it goes to the base class.
 */
package org.velreno.securesms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.msb.vatan.R;
import org.velreno.securesms.contacts.ContactSelectionActivity;
import org.velreno.securesms.util.TransitionAnimationsManager;

public class PushContactSelectionActivity extends ContactSelectionActivity {

  @SuppressLint("RestrictedApi")
  @Override
  public void onCreate(Bundle savedInstanceState, boolean isFromFab) {

    // Both extras are put on the intent before super.onCreate, so they are already present when
    // the base class starts.
    getIntent().putExtra("multi_select", true);
    getIntent().putExtra("show_selected", true);

    // The base class gets a new bundle holding only group_type, not savedInstanceState.
    Bundle newBundle = new Bundle();
    newBundle.putBoolean("group_type", true);
    super.onCreate(newBundle, isFromFab);

    TransitionAnimationsManager.setTransitionAnimationsToDefaultAnimations(this);

    getFab().setVisibility(View.VISIBLE);
    getFab().setOnClickListener(v -> handleSelectedContacts());
    // 80dp converted to pixels, so the list is not hidden behind the fab
    final int bottomPaddingPx = (int) (80 * getResources().getDisplayMetrics().density + 0.5F);
    getContactsFragment().getRecyclerView().setPadding(0, 0, 0, bottomPaddingPx);

    Drawable backArrowDrawable = ContextCompat.getDrawable(PushContactSelectionActivity.this, R.drawable.ic_arrow_back_white_24dp);
    // mutate() gives this drawable its own state, so the white filter does not change other users
    // of the same resource.
    backArrowDrawable.mutate().setColorFilter(ContextCompat.getColor(PushContactSelectionActivity.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
    getToolbar().setNavigationIcon(backArrowDrawable);
    getToolbar().setNavigationOnClickListener(v -> onBackPressed());
  }

  public final void handleSelectedContacts() {
    Intent intent = getIntent();
    final List<String> memberRecipientIds = contactsFragment.getSelectedContacts();
    // Copied into an ArrayList because putStringArrayListExtra takes that type.
    final ArrayList<String> members = new ArrayList<>(memberRecipientIds);

    intent.putStringArrayListExtra("contacts", members);
    intent.putExtra("update_group_contact_control", "group_update_control_message");

    // The result is the intent that started this activity, now carrying the contacts and control
    // extras.
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  public void onBackPressed() {
    if (getToolbar().isSearchTextEmpty()) {
      setResult(Activity.RESULT_CANCELED, getIntent());
      finish();
    } else {
      super.onBackPressed();
    }
  }
}
