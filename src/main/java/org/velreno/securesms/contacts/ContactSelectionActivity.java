/*
 * The base of the contact pickers: a filter toolbar, the contact list with check boxes and a
 * floating button the subclasses wire to hand the selection on. Subclasses put their extras on the
 * intent before calling onCreate.
 */
package org.velreno.securesms.contacts;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.msb.vatan.R;
import org.velreno.securesms.PassphraseRequiredActivity;

public abstract class ContactSelectionActivity extends PassphraseRequiredActivity {

  protected ContactFilterToolbar         toolbar;
  protected ContactSelectionListFragment contactsFragment;
  protected FloatingActionButton         fab;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState, boolean ready) {
    setContentView(R.layout.contact_selection_activity);

    toolbar = findViewById(R.id.contact_selection_toolbar);
    fab     = findViewById(R.id.contact_selection_fab);
    setSupportActionBar(toolbar);
    if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

    contactsFragment = (ContactSelectionListFragment) getSupportFragmentManager().findFragmentById(R.id.contact_selection_list_fragment);

    toolbar.setOnFilterChangedListener(filter -> contactsFragment.setQueryFilter(filter));
  }

  public ContactFilterToolbar getToolbar() {
    return toolbar;
  }

  public ContactSelectionListFragment getContactsFragment() {
    return contactsFragment;
  }

  public FloatingActionButton getFab() {
    return fab;
  }
}
