/*
 * Renders the linked-devices screen and wires it to DeviceListViewModel, whose state flow drives
 * all the UI and whose effects flow drives navigation and toasts. DeviceListRoute collects state
 * and effects, forwards help clicks and lifecycle resumes to the model, and tells the host whether
 * help is available. DeviceListScreen lays out a status card, a spinner or the device cards from
 * the loaded rows. DeviceListDialogs picks at most one alert from state, with load failure taking
 * priority, plus an independent unlinking progress dialog. DeviceVideo plays a theme-matched raw
 * video in a TextureView sized to the video's aspect ratio.
 */
package org.velreno.securesms.linkdevices

import android.content.Context
import android.view.TextureView
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.video.VideoSize
import kotlinx.coroutines.flow.Flow
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.DialogAction
import org.velreno.securesms.components.compose.FilledButton
import org.velreno.securesms.components.compose.SettingsCardSurface
import org.velreno.securesms.components.compose.SettingsRowDescription
import org.velreno.securesms.components.compose.SettingsRowTitle
import org.velreno.securesms.util.DateUtils
import org.velreno.securesms.util.ThemeUtil

@Composable
fun DeviceListRoute(
  helpClicks: Flow<Unit>,
  onHelpAvailableChange: (Boolean) -> Unit,
  onOpenScan: () -> Unit,
  onOpenManualCode: () -> Unit,
  onClose: () -> Unit,
  model: DeviceListViewModel = viewModel()
) {
  val state by model.state.collectAsState()
  val context = LocalContext.current

  // Refresh runs on every resume, including the first, so the list reloads each time the user
  // returns to the screen.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refresh() }
  // Each emission of helpClicks is forwarded to the model for as long as the route stays in
  // composition.
  LaunchedEffect(Unit) { helpClicks.collect { model.onHelpClick() } }
  // Keyed on hasDevices, so the host is told again each time the value flips, not just once.
  LaunchedEffect(state.hasDevices) { onHelpAvailableChange(state.hasDevices) }
  DisposableEffect(Unit) {
    // Reports false when the route leaves composition, so an earlier true does not outlast the
    // screen.
    onDispose { onHelpAvailableChange(false) }
  }

  // Effects are collected once; each one maps to a host callback, except UnlinkFailed, which shows
  // a long network-failed toast.
  LaunchedEffect(Unit) {
    model.effects.collect { effect ->
      when (effect) {
        DeviceListEffect.OpenScan -> onOpenScan()
        DeviceListEffect.OpenManualCode -> onOpenManualCode()
        DeviceListEffect.Close -> onClose()
        DeviceListEffect.UnlinkFailed -> Toast.makeText(context, R.string.DeviceListActivity_network_failed, Toast.LENGTH_LONG).show()
      }
    }
  }

  DeviceListScreen(state, model::onConnectClick, model::onUnlinkClick)
  DeviceListDialogs(state, model)
}

@Composable
fun DeviceListScreen(
  state: DeviceListUiState,
  onConnectClick: () -> Unit,
  onUnlinkClick: (DeviceRow) -> Unit
) {
  // Null unless content is Loaded. It serves both as the list source and as the loaded flag given
  // to StatusCard.
  val rows = (state.content as? DeviceListContent.Loaded)?.rows

  Column(
    modifier = Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState()),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Spacer(Modifier.height(12.dp))
    // While Loading or Failed, rows is null, so the status card shows only the video, with no text
    // or button.
    StatusCard(loaded = rows != null, hasDevices = state.hasDevices, onConnectClick = onConnectClick)
    // The spinner appears only for Loading. A Failed state shows neither spinner nor rows and is
    // left to DeviceListDialogs.
    if (state.content is DeviceListContent.Loading) {
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .padding(top = 48.dp),
        contentAlignment = Alignment.Center
      ) {
        CircularProgressIndicator(modifier = Modifier.testTag("linked_devices_loading"))
      }
    }
    // Each device card gets a 12dp gap above it. An empty loaded list leaves only the status card
    // and the bottom spacer.
    rows?.forEach { row ->
      Spacer(Modifier.height(12.dp))
      DeviceCard(row = row, onUnlinkClick = { onUnlinkClick(row) })
    }
    Spacer(Modifier.height(24.dp))
  }
}

@Composable
fun StatusCard(loaded: Boolean, hasDevices: Boolean, onConnectClick: () -> Unit) {
  SettingsCardSurface {
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .padding(16.dp),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      DeviceVideo(modifier = Modifier.size(160.dp))
      // The info text and button wait for a load to finish. The text switches between the
      // disconnect and connect messages on hasDevices.
      if (loaded) {
        Spacer(Modifier.height(8.dp))
        Text(
          text = stringResource(
            if (hasDevices) R.string.DeviceListFragment__disconnect_device_info
            else R.string.DeviceListFragment__connect_device_info
          ),
          modifier = Modifier.testTag("linked_devices_info"),
          color = MaterialTheme.colorScheme.onSurface,
          fontSize = 16.sp,
          textAlign = TextAlign.Center
        )
        // The connect button is offered only when no device is linked, so a linked account sees
        // only the disconnect info.
        if (!hasDevices) {
          Spacer(Modifier.height(16.dp))
          FilledButton(
            text = stringResource(R.string.DeviceListFragment__connect_device),
            onClick = onConnectClick,
            modifier = Modifier
              .fillMaxWidth()
              .testTag("linked_devices_connect_button")
          )
        }
      }
    }
  }
}

@Composable
fun DeviceCard(
  row: DeviceRow,
  onUnlinkClick: () -> Unit
) {
  val context = LocalContext.current
  // The first locale of the current configuration is used to format both dates on the card.
  val locale = LocalConfiguration.current.locales[0]

  // The tag is built from the row id, so tests can address each device's card and its unlink
  // button separately.
  SettingsCardSurface(
    modifier = Modifier.testTag(LinkedDevicesTestTags.device(row.id))
  ) {
    Row(
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 16.dp, vertical = 14.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically
    ) {
      Icon(
        painter = painterResource(R.drawable.ic_desktop),
        contentDescription = null,
        tint = MaterialTheme.colorScheme.onSurfaceVariant
      )
      Spacer(Modifier.width(16.dp))
      // weight(1f) gives the text column the width left after the icon and spacer, so a long name
      // ellipsizes on one line instead of pushing the row.
      Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start
      ) {
        // A null name falls back to the unnamed string, the same fallback the unlink confirmation
        // uses.
        SettingsRowTitle(
          text = row.name ?: stringResource(R.string.DeviceListItem_unnamed_os),
          maxLines = 1,
          overflow = TextOverflow.Ellipsis
        )
        SettingsRowDescription(
          text = stringResource(
            R.string.DeviceListItem_linked_s,
            DateUtils.getDayPrecisionTimeSpanString(context, locale, row.created)
          )
        )
        // The last-active line is dropped entirely when lastSeen is null; the linked line is
        // always shown.
        if (row.lastSeen != null) {
          SettingsRowDescription(
            text = stringResource(
              R.string.DeviceListItem_last_active_s,
              DateUtils.getDayPrecisionTimeSpanString(context, locale, row.lastSeen)
            )
          )
        }
      }
    }
    // Placed after the Row inside the card, so the red disconnect button spans the card's width
    // below the device details. Its top padding is zero because the row already has bottom
    // padding.
    FilledButton(
      text = stringResource(R.string.DeviceListFragment__disconnect_device),
      onClick = onUnlinkClick,
      modifier = Modifier
        .fillMaxWidth()
        .padding(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 16.dp)
        .testTag(LinkedDevicesTestTags.unlink(row.id)),
      containerColor = colorResource(R.color.core_red_highlight)
    )
  }
}

@Composable
fun DeviceListDialogs(state: DeviceListUiState, model: DeviceListViewModel) {
  // The unlinking progress dialog depends only on state.unlinking, so it can show at the same time
  // as any alert below.
  if (state.unlinking) {
    LinkedDevicesProgressDialog(
      message = stringResource(R.string.DeviceListActivity_unlinking_device_no_ellipsis),
      accessibilityLabel = stringResource(R.string.DeviceListActivity_unlinking_device),
      testTag = "linked_devices_unlink_progress"
    )
  }

  // A failed load replaces any other pending dialog.
  if (state.content is DeviceListContent.Failed) {
    // Cancel and outside dismissal both call onLoadFailedDismiss, while Try again calls refresh.
    AppAlertDialog(
      title = stringResource(R.string.DeviceListActivity_network_connection_failed),
      testTag = "linked_devices_load_failed_dialog",
      onDismissRequest = model::onLoadFailedDismiss,
      confirmAction = DialogAction(
        text = stringResource(R.string.DeviceListActivity_try_again),
        testTag = "linked_devices_load_failed_retry",
        onClick = model::refresh
      ),
      dismissAction = DialogAction(
        text = stringResource(android.R.string.cancel),
        testTag = "linked_devices_load_failed_cancel",
        onClick = model::onLoadFailedDismiss
      )
    )
    // state.dialog is not cleared here. It is only skipped while content stays Failed.
    return
  }

  when (val dialog = state.dialog) {
    // A null dialog means no alert is shown.
    null -> Unit

    is DeviceListDialog.ConfirmUnlink -> AppAlertDialog(
      title = stringResource(
        R.string.DeviceListActivity_unlink_s,
        dialog.row.name ?: stringResource(R.string.DeviceListItem_unnamed_os)
      ),
      testTag = "linked_devices_unlink_dialog",
      onDismissRequest = model::onDismissDialog,
      confirmAction = DialogAction(
        text = stringResource(android.R.string.ok),
        testTag = "linked_devices_unlink_confirm",
        onClick = model::onConfirmUnlink
      ),
      dismissAction = DialogAction(
        text = stringResource(android.R.string.cancel),
        testTag = "linked_devices_unlink_cancel",
        onClick = model::onDismissDialog
      ),
      text = {
        Text(stringResource(R.string.DeviceListActivity_unlink_device_description))
      }
    )

    // Help has only a confirm action, and both it and outside dismissal close the dialog the same
    // way.
    DeviceListDialog.Help -> AppAlertDialog(
      title = stringResource(R.string.DeviceActivity_help_popup_title),
      testTag = "linked_devices_help_dialog",
      onDismissRequest = model::onDismissDialog,
      confirmAction = DialogAction(
        text = stringResource(R.string.ok),
        testTag = "linked_devices_help_ok",
        onClick = model::onDismissDialog
      ),
      text = {
        Text(stringResource(R.string.DeviceActivity_help_popup_text))
      }
    )

    // Both buttons are choices: the confirm slot picks QR and the dismiss slot picks manual code.
    // Only dismissing outside the dialog calls onDismissDialog.
    DeviceListDialog.LinkMethod -> AppAlertDialog(
      title = stringResource(R.string.DeviceActivity_which_method_would_you_like_connect_device),
      testTag = "linked_devices_method_dialog",
      onDismissRequest = model::onDismissDialog,
      confirmAction = DialogAction(
        text = stringResource(R.string.DeviceActivity_link_type_qr),
        testTag = "linked_devices_method_qr",
        onClick = model::onMethodQr
      ),
      dismissAction = DialogAction(
        text = stringResource(R.string.DeviceActivity_link_type_code),
        testTag = "linked_devices_method_code",
        onClick = model::onMethodCode
      )
    )
  }
}

@Composable
fun DeviceVideo(modifier: Modifier = Modifier) {
  val context = LocalContext.current
  // The player is remembered, so it is built once per composition of this video and released only
  // in the effect's onDispose.
  val player = remember { ExoPlayer.Builder(context).build() }
  // Starts square (1.0) until the player reports a real video size.
  var videoAspectRatio by remember { mutableFloatStateOf(1.0f) }

  // Keyed on the remembered player, so listener setup, media loading and release happen once per
  // player.
  DisposableEffect(player) {
    val listener = object : Player.Listener {
      override fun onVideoSizeChanged(videoSize: VideoSize) {
        // Example: a 1920x1080 frame gives 1.78. If it carries an unapplied rotation of 90 or 270,
        // the ratio is inverted to 0.5625 so the view matches the displayed orientation. A zero
        // width or height gives 1 to avoid dividing by zero.
        videoAspectRatio =
          if (videoSize.height != 0 && videoSize.width != 0) {
            val videoAspectRatio = videoSize.width.toFloat() / videoSize.height
            if (videoSize.unappliedRotationDegrees == 90 || videoSize.unappliedRotationDegrees == 270) {
              1f / videoAspectRatio
            } else {
              videoAspectRatio
            }
          } else {
            1f
          }
      }
    }
    player.addListener(listener)

    // The light or dark clip is chosen once when the effect starts, so a theme change while the
    // view stays composed does not swap the clip.
    val uri = RawResourceDataSource.buildRawResourceUri(if (ThemeUtil.isDarkTheme(context)) R.raw.device_dark else R.raw.device_light)
    player.setMediaItem(MediaItem.fromUri(uri))
    player.prepare()
    // With playWhenReady set, playback starts on its own as soon as prepare finishes buffering.
    player.playWhenReady = true

    // The listener is removed before release, so no size callback reaches the state after the
    // player is gone.
    onDispose {
      player.removeListener(listener)
      player.release()
    }
  }

  Box(
    modifier = modifier,
    contentAlignment = Alignment.Center
  ) {
    // The factory binds the new TextureView to the player, and onRelease unbinds that same view,
    // so a recreated view never leaves the player drawing into a discarded one.
    AndroidView(
      factory = { context ->
        TextureView(context).apply {
          player.setVideoTextureView(this)
        }
      },
      modifier = Modifier
        .aspectRatio(videoAspectRatio)
        .clearAndSetSemantics { },
      onRelease = { textureView ->
        player.clearVideoTextureView(textureView)
      }
    )
  }
}
