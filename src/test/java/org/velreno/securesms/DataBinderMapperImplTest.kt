/*
 * Checks the app's data binding mapper under Robolectric. One test walks every layout id in the
 * mapper's lookup table and inflates each one with an AppTheme-wrapped context. The other sets a
 * variable on the tab item binding and reads the bound text view. Both inflate against a throwaway
 * FrameLayout parent without attaching to it, so layout params resolve but nothing is added to a
 * view tree.
 */
package org.velreno.securesms

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.BR
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.databinding.V2BaseMainTabLayoutItemBinding

/**
 * Every layout the app's data binding mapper names inflates into its binding: its tags, ids and
 * view types match what the layout's BindingImpl maps.
 */
@RunWith(RobolectricTestRunner::class)
class DataBinderMapperImplTest {

  @Test
  fun everyMappedLayoutInflatesIntoItsBinding() {
    // Wrapping the application in AppTheme gives inflation the app's theme attributes instead of
    // the application's default theme.
    val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    val inflater = LayoutInflater.from(context)
    val layouts = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP
    // The lookup is walked by index and keyAt gives the layout resource id, so an empty lookup
    // passes without inflating anything.
    for (i in 0 until layouts.size()) {
      val layoutId = layouts.keyAt(i)
      val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, FrameLayout(context), false)
      // The resource entry name is the failure message, so a null binding reports which layout
      // failed.
      assertNotNull(context.resources.getResourceEntryName(layoutId), binding)
    }
  }

  @Test
  fun aTabsBadgeNumberSetByItsVariableIdIsShown() {
    val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    val binding = DataBindingUtil.inflate<V2BaseMainTabLayoutItemBinding>(LayoutInflater.from(context), R.layout.v2_base_main_tab_layout_item,
                                                                           FrameLayout(context), false)
    // setVariable returns true only when the binding declares that variable id, so a BR id the
    // layout does not use fails here.
    assertTrue(binding.setVariable(BR.badgeNumber, 3))
    // Bindings apply changes lazily, and this forces them now so the text view is updated before
    // the assertions.
    binding.executePendingBindings()
    assertEquals("3", binding.baseMainTabLayoutItemBadgedTextView.text.toString())
    assertEquals(View.VISIBLE, binding.baseMainTabLayoutItemBadgedTextView.visibility)
  }
}
