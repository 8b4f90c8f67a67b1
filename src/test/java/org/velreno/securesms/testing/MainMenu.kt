package org.velreno.securesms.testing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertTrue
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity
import java.time.Duration

/** The app's start as the user meets it: MainActivity from the launcher, and an item of its chats menu chosen. */
object MainMenu {

  /** Launches the main screen, chooses the (visible) menu item [itemId] and returns the intent it started. */
  fun choose(itemId: Int): Intent {
    val app = RuntimeEnvironment.getApplication()
    val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    shadowOf(Looper.getMainLooper()).idle()
    val item = main.findViewById<Toolbar>(R.id.activity_main_toolbar).menu.findItem(itemId)
    assertTrue(item.isVisible)
    main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)
    return shadowOf(main).nextStartedActivity
  }

  private fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? =
    fm.fragments.firstNotNullOfOrNull { if (type.isInstance(it) && it.view != null) type.cast(it) else find(it.childFragmentManager, type) }

  /** The fragment of [type] the main screen shows, once it shows one (within ten seconds). */
  fun <T : Fragment> shown(activity: MainActivity, type: Class<T>): T {
    val end = System.currentTimeMillis() + 10_000
    while (find(activity.supportFragmentManager, type) == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
      Thread.sleep(20)
    }
    return find(activity.supportFragmentManager, type)!!
  }

  /** The texts [view] shows, visible ones only, in drawing order. */
  fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
  }
}
