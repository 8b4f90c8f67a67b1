/*
 * The manual code screen of the linked-devices flow: shows the account's current code and its
 * password (typed on the new device), makes a new pair on request, and hands the link the new
 * device sends back to the host while the screen is resumed.
 */
package org.velreno.securesms.linkdevices

import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import org.msb.vatan.R
import org.velreno.securesms.components.compose.FilledButton
import org.velreno.securesms.components.compose.SettingsCardSurface

/**
 * Binds the view model's state and one-shot effects to the manual code card and its button; the
 * host receives each linked device's link through onDeviceLinked.
 */
@Composable
fun DeviceManualCodeRoute(
  onDeviceLinked: (String) -> Unit,
  model: DeviceManualCodeViewModel = viewModel()
) {
  // Each new state triggers recomposition, so the code, password and button spinner follow the
  // view model.
  val state by model.state.collectAsState()
  val context = LocalContext.current

  // Each resume and pause is forwarded to the view model, so its resume-time work runs only while
  // the screen is in front.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.onResumed() }
  LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) { model.onPaused() }
  // Keyed on Unit, the collector starts once when the route enters composition and is cancelled
  // when it leaves, so each effect is handled once.
  LaunchedEffect(Unit) {
    model.effects.collect { effect ->
      when (effect) {
        is DeviceManualCodeEffect.OpenLink -> onDeviceLinked(effect.link)
        // A failed code creation is reported with the network-failure message.
        DeviceManualCodeEffect.CreateFailed -> Toast.makeText(context, R.string.DeviceListActivity_network_failed, Toast.LENGTH_LONG).show()
      }
    }
  }

  Column(modifier = Modifier.fillMaxSize().padding(vertical = 24.dp)) {
    SettingsCardSurface(modifier = Modifier.testTag("linked_devices_manual_code")) {
      Column(modifier = Modifier.padding(24.dp)) {
        Headline1Text(stringResource(R.string.DeviceManualCode__title))
        Spacer(modifier = Modifier.height(12.dp))
        Body1Text(stringResource(R.string.DeviceManualCode__description))
        // The code and password appear only once manualCode is non-null; before that the card
        // shows only the title and description.
        state.manualCode?.let { code ->
          Spacer(modifier = Modifier.height(12.dp))
          Headline1Text(stringResource(R.string.DeviceManualCode__code_s, code.code))
          Headline1Text(stringResource(R.string.DeviceManualCode__password_s, code.password))
        }
      }
    }
    Spacer(modifier = Modifier.height(24.dp))
    // While state.creating is true the button shows its loading state; each click goes straight to
    // onCreateClick.
    FilledButton(
      text = stringResource(R.string.DeviceManualCode__create_code),
      onClick = model::onCreateClick,
      modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).testTag("linked_devices_create_code"),
      loading = state.creating
    )
  }
}
