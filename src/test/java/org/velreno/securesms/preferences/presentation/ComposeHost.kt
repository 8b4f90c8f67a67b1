/*
 * Test host for the Compose settings screens: shows a composable in an activity under Robolectric,
 * finds nodes by test tag across every Compose window (dialogs included), reads their text and
 * clicks them, and waits for the view models' background work.
 */
package org.velreno.securesms.preferences.presentation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object ComposeHost {
  private val roots = mutableListOf<ViewRootForTest>()

  fun show(content: @Composable () -> Unit): ComponentActivity {
    val activity = start(ComponentActivity::class.java)
    activity.setContent(content = content)
    idle()
    return activity
  }

  fun <T : Activity> start(activityClass: Class<T>, intent: Intent? = null): T {
    roots.clear()
    // The view-model factory keeps the first test's Application; the screen's view models get this test's.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    ViewRootForTest.onViewCreatedCallback = { roots += it }
    val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
    idle()
    return activity
  }

  fun idle() {
    repeat(4) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
  }

  /** Runs the main looper until [condition] holds, for work the view models do on IO threads. */
  fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5_000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(10)
      idle()
    }
  }

  private fun nodes(): List<SemanticsNode> =
    roots.filter { it.view.isAttachedToWindow }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

  fun exists(tag: String): Boolean = nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

  fun node(tag: String): SemanticsNode = nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

  fun textsOnScreen(): List<String> = nodes().flatMap { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } ?: emptyList() }

  /** Every text shown in the tagged node and below it, in order. */
  fun texts(tag: String): List<String> = textsOf(node(tag))

  private fun textsOf(node: SemanticsNode): List<String> =
    (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { textsOf(it) }

  fun isOn(tag: String): Boolean = node(tag).config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On

  /** Clicks the innermost clickable node that shows [text]. */
  fun clickText(text: String) {
    val node = nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null && text in textsOf(it) }.minBy { textsOf(it).size }
    node.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
  }

  fun click(tag: String) {
    val node = node(tag)
    (node.config.getOrNull(SemanticsActions.OnClick) ?: error("$tag takes no clicks")).action!!.invoke()
    idle()
  }
}
