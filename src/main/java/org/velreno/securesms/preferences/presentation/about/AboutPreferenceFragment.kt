/*
 * Shows the About settings screen as Compose UI inside a fragment, driven by AboutViewModel. The
 * view model's state decides what AboutScreen renders and which one dialog, if any, is open, while
 * its toast command stream is shown through a single tracked Toast. The title of the host
 * MainActivity's toolbar is set on resume and cleared on pause, and the app icon is loaded off the
 * main thread.
 */
package org.velreno.securesms.preferences.presentation.about

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.msb.vatan.R
import org.velreno.securesms.components.compose.theme.AppComposeTheme
import org.velreno.securesms.logging.Log
import org.velreno.securesms.v2.scenes.main.presentation.MainActivity

class AboutPreferenceFragment : Fragment() {

  private val viewModel: AboutViewModel by viewModels()

  /** Toast currently shown from the view model's toast commands; cancelled when replaced or when the view is destroyed */
  private var currentToast: Toast? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val context = requireContext()
    return ComposeView(context).apply {
      // The composition is disposed when the view tree's lifecycle is destroyed, so each
      // onCreateView builds a fresh one.
      setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
      setContent { AppComposeTheme { AboutContent() } }
    }
  }

  override fun onResume() {
    // The cast requires the host activity to be MainActivity, or a ClassCastException is thrown.
    super.onResume()
    (requireActivity() as MainActivity).setToolbarTitleForFragment(
      getString(R.string.preferences__about),
      true
    )
  }

  override fun onPause() {
    super.onPause()
    (requireActivity() as MainActivity).setToolbarTitleForFragment(null, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Cancelling here keeps a toast from outliving the view that launched it.
    currentToast?.cancel()
    currentToast = null
  }

  @Composable
  private fun AboutContent() {
    val context = LocalContext.current
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, the collector starts once and runs until AboutContent leaves composition;
    // each command cancels the previous toast first, so at most one is visible, and Cancel just
    // clears it.
    LaunchedEffect(Unit) {
      viewModel.toastCommands.collect { command ->
        currentToast?.cancel()
        currentToast = when (command) {
          is ToastCommand.Show -> Toast.makeText(context, command.message, command.duration).also {
            it.show()
          }
          ToastCommand.Cancel -> null
        }
      }
    }

    // Starting at null lets the screen render without the icon until the IO load finishes; a
    // failed lookup leaves it null.
    val appIcon = produceState<ImageBitmap?>(initialValue = null) {
      value = withContext(Dispatchers.IO) {
        context.loadAppIcon()
      }
    }.value

    AboutScreen(
      state = state.uiState,
      appIcon = appIcon,
      onRowClick = viewModel::onRowClick
    )

    // Show dialogs based on state
    when (val dialog = state.openDialog) {
      is AboutDialog.Html -> HtmlDocumentDialog(
        url = dialog.url,
        onDismiss = viewModel::onDismissDialog
      )
      is AboutDialog.VersionChanges -> VersionChangesDialog(
        versionName = state.uiState.versionName,
        changes = dialog.changes,
        onDismiss = viewModel::onDismissDialog
      )
      AboutDialog.DebugPassword -> DebugPasswordDialog(
        onConfirm = viewModel::onDebugPasswordConfirm,
        onDismiss = viewModel::onDismissDialog
      )
      // No dialog is open, so nothing extra is drawn.
      null -> {
      }
    }
  }

  private companion object {
    fun Context.loadAppIcon(): ImageBitmap? {
      return try {
        val drawable = packageManager.getApplicationIcon(packageName)
        // The icon is always rasterised at 256 by 256 pixels, whatever the drawable's own size.
        drawable.toBitmap(256, 256).asImageBitmap()
      } catch (e: PackageManager.NameNotFoundException) {
        // Only a missing package is caught: it is logged as a warning and no icon is shown.
        Log.w("AboutPreferenceFragment", e)
        null
      }
    }
  }
}
