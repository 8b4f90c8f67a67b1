package org.velreno.securesms

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.msb.vatan.R
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Every layout the app's data binding mapper names inflates into its binding: its tags, ids and
 * view types match what the layout's BindingImpl maps.
 */
@RunWith(RobolectricTestRunner::class)
class DataBinderMapperImplTest {

  @Test
  fun everyMappedLayoutInflatesIntoItsBinding() {
    val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    val inflater = LayoutInflater.from(context)
    val layouts = DataBinderMapperImpl.INTERNAL_LAYOUT_ID_LOOKUP
    for (i in 0 until layouts.size()) {
      val layoutId = layouts.keyAt(i)
      val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, FrameLayout(context), false)
      assertNotNull(context.resources.getResourceEntryName(layoutId), binding)
    }
  }
}
