package org.velreno.securesms.testing

import android.content.Intent
import android.os.Looper
import android.view.Window
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.assertTrue
import org.msb.vatan.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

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
}
