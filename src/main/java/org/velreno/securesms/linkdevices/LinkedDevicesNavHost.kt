/*
 * Hosts a Compose navigation graph for linking devices inside a full-screen surface and wires each
 * screen's callbacks either to navigation or to the caller's callbacks. The list opens the scanner
 * only after the caller grants camera access. The scan and manual code screens both lead to the
 * link route with their string. Back steps through the stack and ends the flow through onFinish
 * once nothing is left to pop.
 */
package org.velreno.securesms.linkdevices

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.flow.Flow

/**
 * Linked-devices flow container. Routes:
 *
 * - `list` — [DeviceListRoute]: device list with entry points to scanning or entering a code.
 * - `scan` — [DeviceScanRoute]: QR scanner.
 * - `manual_code` — [DeviceManualCodeRoute]: manual code entry.
 * - `link/{data}` — [DeviceLinkRoute]: links the device for the given data.
 *
 * Starts on the scan route when [startOnScan] is set, otherwise on the list.
 */
@Composable
fun LinkedDevicesNavHost(
  startOnScan: Boolean,
  helpClicks: Flow<Unit>,
  onHelpAvailableChange: (Boolean) -> Unit,
  requestCamera: (onGranted: () -> Unit, onDenied: () -> Unit) -> Unit,
  onFinish: () -> Unit
) {
  // The controller is remembered across recompositions, and every callback below shares this one
  // instance.
  val navController = rememberNavController()

  // Pops the back stack, or finishes the flow when there is nothing left to pop.
  val goBack: () -> Unit = {
    if (navController.previousBackStackEntry == null) {
      // When the host starts on scan, its back stack has no previous entry, so back from the
      // scanner ends the flow instead of leaving an empty host.
      onFinish()
    } else {
      navController.popBackStack()
    }
  }

  // launchSingleTop stops a second link entry from stacking if this fires again while the link
  // route is already on top.
  val onDeviceLinked: (String) -> Unit = { link ->
    navController.navigate(LinkedDevicesRoutes.link(link)) { launchSingleTop = true }
  }

  Surface(
    modifier = Modifier
      .fillMaxSize()
      .semantics { testTagsAsResourceId = true },
    color = MaterialTheme.colorScheme.background
  ) {
    NavHost(
      navController = navController,
      startDestination = if (startOnScan) "scan" else "list"
    ) {
      composable("list") {
        // The denial callback passed to requestCamera does nothing, so the list stays on screen.
        DeviceListRoute(
          helpClicks = helpClicks,
          onHelpAvailableChange = onHelpAvailableChange,
          onOpenScan = {
            requestCamera(
              { navController.navigate("scan") { launchSingleTop = true } },
              {}
            )
          },
          onOpenManualCode = {
            navController.navigate("manual_code") { launchSingleTop = true }
          },
          onClose = onFinish
        )
      }
      composable("scan") {
        DeviceScanRoute(
          requestCamera = requestCamera,
          onCameraDenied = goBack,
          onQrFound = onDeviceLinked
        )
      }
      composable("manual_code") {
        DeviceManualCodeRoute(onDeviceLinked)
      }
      // The data path segment is declared as a string argument of this entry, and DeviceLinkRoute
      // gets only the finish and back callbacks.
      composable(
        route = "link/{data}",
        arguments = listOf(navArgument("data") { type = NavType.StringType })
      ) {
        DeviceLinkRoute(
          onLinked = onFinish,
          onFailed = goBack
        )
      }
    }
  }
}
