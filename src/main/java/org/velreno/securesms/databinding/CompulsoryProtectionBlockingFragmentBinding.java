/*
 * Declares the typed view fields of the compulsory_protection_blocking_fragment layout for the
 * data binding library: a progress button, two text views and a toolbar. The static inflate
 * methods ask ViewDataBinding to inflate the layout detached. The concrete subclass fills these
 * fields through the constructor.
 */
package org.velreno.securesms.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dd.CircularProgressButton;

import org.msb.vatan.R;

public abstract class CompulsoryProtectionBlockingFragmentBinding extends ViewDataBinding {
  @NonNull
  public final CircularProgressButton createPin;

  @NonNull
  public final TextView pinDescription;

  @NonNull
  public final TextView pinTitle;

  @NonNull
  public final Toolbar pinToolbar;

  /**
   * _localFieldCount is passed unchanged to ViewDataBinding as the number of observed fields that
   * the subclass tracks.
   */
  public CompulsoryProtectionBlockingFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CircularProgressButton createPin, TextView pinDescription,
      TextView pinTitle, Toolbar pinToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.createPin = createPin;
    this.pinDescription = pinDescription;
    this.pinTitle = pinTitle;
    this.pinToolbar = pinToolbar;
  }

  @NonNull
  public static CompulsoryProtectionBlockingFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Uses the process-wide default component from DataBindingUtil, which is null if none was set.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CompulsoryProtectionBlockingFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Always inflates with no parent and no attaching, so callers must add the returned root to a
    // hierarchy themselves.
    return ViewDataBinding.<CompulsoryProtectionBlockingFragmentBinding>inflateInternal(inflater, R.layout.compulsory_protection_blocking_fragment, null, false, bindingComponent);
  }
}
