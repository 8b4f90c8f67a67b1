/*
 * Checks that the manifest's launcher intent resolves to MainActivity under the ApplicationContext
 * application. The test builds that activity by the intent's class name and asserts that it shows
 * some text. A recursive walker collects the non-blank texts of visible views only; a view that is
 * not VISIBLE is skipped together with its whole subtree.
 */
package org.velreno.securesms.v2.scenes.main

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.ApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

/**
 * The app's start: the launcher activity of the manifest, under the app's own Application, and the
 * texts its screen shows. Run it with `mvn -B -q test -Dtest=StartTest`.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

  @Test
  fun theLauncherOpensTheMainScreen() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is ApplicationContext)
    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(MainActivity::class.java.name, launch.component!!.className)

    @Suppress("UNCHECKED_CAST")
    val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
    val texts = visibleTexts(activity.window.decorView)
    // Prints the collected texts to the test output.
    println("Visible on start: $texts")
    assertTrue(texts.isNotEmpty())
  }

  private fun visibleTexts(view: View): List<String> = when {
    // Checked before any recursion, so a hidden layout hides the TextViews it contains.
    view.visibility != View.VISIBLE -> emptyList()
    // Buttons and other TextView subclasses count here too; null or blank text adds nothing.
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
  }
}
