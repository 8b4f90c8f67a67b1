/*
 * Shows the device-link prompt and turns each link result from DeviceLinkViewModel into a toast
 * and a navigation callback. DeviceLinkRoute connects the stateless DeviceLinkScreen button to the
 * model's onLinkClick. It overlays a progress dialog while the model's linking flag is true and
 * collects one-shot results from the model's effects flow. The model clears linking before it
 * emits a result, so the dialog is already hidden when the toast appears.
 */
package org.velreno.securesms.linkdevices

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import org.msb.vatan.R
import org.velreno.securesms.components.compose.FilledButton
import org.velreno.securesms.components.compose.SettingsCardSurface

@Composable
fun DeviceLinkRoute(
    onLinked: () -> Unit,
    onFailed: () -> Unit,
    model: DeviceLinkViewModel = viewModel(),
) {
    val linking by model.linking.collectAsState()
    val context = LocalContext.current

    // Keyed on Unit, so the collector starts once when the route enters composition and
    // recomposition does not restart it. It is cancelled when the route leaves composition, and
    // results sent in the meantime wait in the model's channel buffer.
    LaunchedEffect(Unit) {
        model.effects.collect { result ->
            val message = when (result) {
                LinkResult.SUCCESS -> R.string.DeviceProvisioningActivity_content_progress_success
                LinkResult.NO_DEVICE -> R.string.DeviceProvisioningActivity_content_progress_no_device
                LinkResult.NETWORK_ERROR -> R.string.DeviceProvisioningActivity_content_progress_network_error
                LinkResult.KEY_ERROR -> R.string.DeviceProvisioningActivity_content_progress_key_error
                LinkResult.LIMIT_EXCEEDED -> R.string.DeviceProvisioningActivity_sorry_you_have_too_many_devices_linked_already
                LinkResult.BAD_CODE -> R.string.DeviceActivity_sorry_this_is_not_a_valid_device_link_qr_code
            }
            // Success gets a short toast and every failure gets a long one.
            Toast.makeText(
                context,
                message,
                if (result == LinkResult.SUCCESS) Toast.LENGTH_SHORT else Toast.LENGTH_LONG,
            ).show()
            // Each result fires exactly one of the two callbacks, after the toast has been shown.
            if (result == LinkResult.SUCCESS) onLinked() else onFailed()
        }
    }

    // The screen holds no state. The click goes straight to the model, which ignores further taps
    // while a link attempt is running.
    DeviceLinkScreen(onLinkClick = model::onLinkClick)

    // Visible only while linking is true. The model sets the flag before the request starts and
    // clears it before sending the result.
    if (linking) {
        LinkedDevicesProgressDialog(
            title = stringResource(R.string.DeviceProvisioningActivity_content_progress_title),
            message = stringResource(R.string.DeviceProvisioningActivity_content_progress_content),
            testTag = "linked_devices_link_progress",
        )
    }
}

@Composable
fun DeviceLinkScreen(onLinkClick: () -> Unit) {
    // Vertical scrolling keeps the centered content reachable when the icon, card and button are
    // taller than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_devices_white),
            contentDescription = null,
            tint = colorResource(R.color.gray27),
        )
        Spacer(modifier = Modifier.height(24.dp))
        SettingsCardSurface(
            modifier = Modifier.testTag("linked_devices_link_card"),
        ) {
            Column(modifier = Modifier.padding(24.dp)) {
                // The card repeats the title and content strings that the progress dialog shows
                // during linking.
                Headline1Text(stringResource(R.string.DeviceProvisioningActivity_content_progress_title))
                Spacer(modifier = Modifier.height(12.dp))
                Body1Text(stringResource(R.string.DeviceProvisioningActivity_content_progress_content))
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        // Stretched to full width with 12dp side padding; the test tag lets UI tests find and tap
        // it.
        FilledButton(
            text = stringResource(R.string.device_link_fragment__link_device),
            onClick = onLinkClick,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp)
                .testTag("linked_devices_link_button"),
            icon = R.drawable.ic_check_white_24dp,
        )
    }
}
