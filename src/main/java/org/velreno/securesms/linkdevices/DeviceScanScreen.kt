/*
 * Builds the camera screen for linking a device by scanning a QR code. DeviceScanRoute ties the
 * screen to DeviceScanViewModel. It checks or requests camera permission and shows the scanner
 * only once the model reports the permission as granted. Each scanned string goes to the model
 * through onQrData, and the model's effects are passed out through onQrFound. DeviceScanScreen
 * lays out the camera area with a scrim on top and a hint below it, and QrScanner wraps a
 * QrScannerView whose camera runs only while it stays in composition.
 */
package org.velreno.securesms.linkdevices

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import org.msb.vatan.R
import org.velreno.securesms.components.ShapeScrim
import org.velreno.securesms.permissions.Permissions
import org.velreno.securesms.qr.QrScannerView

@Composable
fun DeviceScanRoute(
  requestCamera: (() -> Unit, () -> Unit) -> Unit,
  onCameraDenied: () -> Unit,
  onQrFound: (String) -> Unit,
  model: DeviceScanViewModel = viewModel()
) {
  val context = LocalContext.current
  // On every resume, onResumed runs first and then the permission is checked again, so a camera
  // grant made while the screen was away shows the scanner.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
    model.onResumed()
    if (Permissions.hasAll(context, Manifest.permission.CAMERA)) model.onCameraGranted()
  }
  LaunchedEffect(Unit) {
    // Runs once on first composition. If no grant is known yet, requestCamera receives the model's
    // grant callback and the denial callback.
    if (!model.cameraGranted.value) requestCamera(model::onCameraGranted, onCameraDenied)
  }
  LaunchedEffect(Unit) {
    // Collects for as long as this route stays composed, and each emitted string goes to
    // onQrFound.
    model.effects.collect { onQrFound(it) }
  }
  val showScanner = model.cameraGranted.collectAsState().value
  DeviceScanScreen(showScanner = showScanner, onQrData = model::onQrData)
}

@Composable
fun DeviceScanScreen(
  showScanner: Boolean,
  onQrData: (String) -> Unit
) {
  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
    modifier = Modifier.fillMaxSize()
  ) {
    Box(
      modifier = Modifier.fillMaxWidth().weight(1f),
      contentAlignment = Alignment.TopStart
    ) {
      // The scanner exists only while permission is granted. The scrim is drawn after it, so it
      // sits on top.
      if (showScanner) QrScanner(onQrData = onQrData, modifier = Modifier.fillMaxSize())
      AndroidView(
        factory = { context -> ShapeScrim(context) },
        modifier = Modifier.fillMaxSize().clearAndSetSemantics { }
      )
    }
    Column(
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally,
      modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) {
      Icon(
        painter = painterResource(id = R.drawable.ic_devices_white),
        contentDescription = null,
        tint = colorResource(id = R.color.gray27)
      )
      Spacer(modifier = Modifier.height(16.dp))
      Text(
        text = stringResource(id = R.string.device_add_fragment__scan_the_qr_code_displayed_on_the_device_to_link),
        modifier = Modifier.testTag("linked_devices_scan_hint"),
        textAlign = TextAlign.Center,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 14.sp
      )
      Spacer(modifier = Modifier.height(16.dp))
    }
  }
}

@Composable
fun QrScanner(
  onQrData: (String) -> Unit,
  modifier: Modifier = Modifier
) {
  val context = LocalContext.current
  val lifecycleOwner = LocalLifecycleOwner.current
  // remember keeps one view across recompositions, so start runs only once, with the lifecycle
  // owner current at that time.
  val view = remember {
    QrScannerView(context).apply {
      setUseTextureView(true)
      start(lifecycleOwner)
    }
  }

  DisposableEffect(view, lifecycleOwner) {
    val observer = Observer<String> { value -> onQrData(value) }
    // LiveData delivers to a lifecycle-bound observer only while the owner is at least started.
    // onDispose removes the observer and stops the camera when QrScanner leaves composition.
    view.qrData.observe(lifecycleOwner, observer)
    onDispose {
      view.qrData.removeObserver(observer)
      view.stop()
    }
  }

  AndroidView(
    factory = { view },
    modifier = modifier.clearAndSetSemantics { }
  )
}
