/*
 * Holds the stub until the first get() inflates it, then drops the stub and keeps only the view,
 * so later calls return that view; resolved() checks this without inflating.
 */
package org.velreno.securesms.util.views;

import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;

/**
 * A ViewStub that inflates its view on the first get().
 */
public class Stub<T extends View> {

  private ViewStub viewStub;
  private T        view;

  public Stub(@NonNull ViewStub viewStub) {
    this.viewStub = viewStub;
  }

  @SuppressWarnings("unchecked")
  public T get() {
    if (view == null) {
      view     = (T) viewStub.inflate();
      viewStub = null;
    }
    return view;
  }

  public boolean resolved() {
    return view != null;
  }
}
