/*
 * The contact selection's toolbar: a search field that filters the list as the user types.
 */
package org.velreno.securesms.contacts;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import org.msb.vatan.R;

/**
 * Inflates its layout into itself, so the search field is a child of this toolbar and the
 * constructor can look it up right away.
 */
public class ContactFilterToolbar extends Toolbar {

  private final EditText            searchText;
  /**
   * May be null; the text watcher checks for it, so edits made before a listener is set, or after
   * it is cleared with null, go nowhere.
   */
  private       OnFilterChangedListener listener;

  public ContactFilterToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    inflate(context, R.layout.contact_filter_toolbar, this);
    searchText = findViewById(R.id.contact_filter_toolbar_search_text);
    searchText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        // Passes the whole current text as a String, not just the change, so the listener always
        // gets the full filter.
        if (listener != null) listener.onFilterChanged(s.toString());
      }
    });
  }

  public void setOnFilterChangedListener(@Nullable OnFilterChangedListener listener) {
    this.listener = listener;
  }

  public boolean isSearchTextEmpty() {
    return searchText.getText().length() == 0;
  }

  public void clear() {
    // Setting the text fires afterTextChanged, so the listener receives an empty filter; the list
    // fragment treats an empty filter as "show every contact".
    searchText.setText("");
  }

  public interface OnFilterChangedListener {
    void onFilterChanged(@NonNull String filter);
  }
}
