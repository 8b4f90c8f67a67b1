/*
 * Builds the dialog for choosing which media types download automatically on one network, and up
 * to what size. MediaDownloadDialog keeps an editable draft of the settings and renders one
 * MediaDownloadRow per MediaType. Each checkbox or slider change is folded back into that draft.
 * Only OK hands the draft to onConfirm; Cancel and outside dismissal call onDismiss and drop it.
 * Rows hold no state of their own and only report changes, while sizeLabelColor picks the colour
 * of each row's size label.
 */
package org.velreno.securesms.preferences.presentation.datastorage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt
import org.msb.vatan.R
import org.velreno.securesms.components.compose.AppAlertDialog
import org.velreno.securesms.components.compose.DialogAction
import org.velreno.securesms.v2.base.FlavorsValue

@Composable
fun MediaDownloadDialog(
  network: MediaDownloadNetwork,
  initialSettings: MediaDownloadSettings,
  onConfirm: (MediaDownloadSettings) -> Unit,
  onDismiss: () -> Unit
) {
  // Keyed on network and initialSettings, so new inputs reset the draft and discard unconfirmed
  // edits. Otherwise the draft survives recomposition while the dialog stays open.
  val draft = remember(network, initialSettings) { mutableStateOf(initialSettings) }

  AppAlertDialog(
    title = stringResource(network.labelRes()),
    testTag = "media_download_dialog",
    onDismissRequest = onDismiss,
    confirmAction = DialogAction(
      text = stringResource(R.string.ok),
      testTag = "media_download_ok",
      onClick = { onConfirm(draft.value) }
    ),
    dismissAction = DialogAction(
      text = stringResource(R.string.cancel),
      testTag = "media_download_cancel",
      onClick = onDismiss
    )
  ) {
    Column(
      modifier = Modifier.verticalScroll(rememberScrollState()),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start
    ) {
      // Rows follow the declaration order of MediaType.entries. Every callback replaces the whole
      // draft with the result of withType or withLimit, so all rows recompose from the new value.
      for (type in MediaType.entries) {
        val allowed = draft.value.isAllowed(type)
        val limit = draft.value.limitFor(type)
        MediaDownloadRow(
          type = type,
          allowed = allowed,
          limitBytes = limit,
          onAllowedChange = { checked ->
            draft.value = draft.value.withType(type, checked)
          },
          onLimitChange = { bytes ->
            draft.value = draft.value.withLimit(type, bytes)
          }
        )
      }
    }
  }
}

@Composable
fun MediaDownloadRow(
  type: MediaType,
  allowed: Boolean,
  limitBytes: Int,
  onAllowedChange: (Boolean) -> Unit,
  onLimitChange: (Int) -> Unit
) {
  // The lowercased enum name makes each test tag unique per type, for example
  // media_download_checkbox_ followed by that name.
  val tag = type.name.lowercase()
  Column(modifier = Modifier.padding(vertical = 4.dp)) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      Checkbox(
        checked = allowed,
        onCheckedChange = onAllowedChange,
        modifier = Modifier.testTag("media_download_checkbox_$tag")
      )
      Spacer(modifier = Modifier.width(4.dp))
      Text(
        text = stringResource(type.labelRes()),
        fontSize = 16.sp,
        color = MaterialTheme.colorScheme.onSurface
      )
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
      // A continuous slider from 0 to 200, since steps = 0 gives no tick marks. Each move is
      // rounded to the nearest Int before it is reported, so 37.6 becomes 38. When the type is not
      // allowed, the slider is disabled but still shows the stored limit.
      Slider(
        value = limitBytes.toFloat(),
        onValueChange = { onLimitChange(it.roundToInt()) },
        valueRange = 0f..200f,
        steps = 0,
        enabled = allowed,
        modifier = Modifier
          .weight(1f)
          .testTag("media_download_slider_$tag")
      )
      Spacer(modifier = Modifier.width(8.dp))
      // Shows the same Int the slider holds, formatted by formatMiBAsDecimalMB, so the label
      // tracks every drag.
      Text(
        text = formatMiBAsDecimalMB(limitBytes),
        fontSize = 14.sp,
        color = sizeLabelColor(),
        modifier = Modifier.testTag("media_download_limit_$tag")
      )
    }
  }
}

// Colour of the size label next to each slider, depending on the build flavour.
@Composable
fun sizeLabelColor(): Color {
  // Uses onSurface when the flavour check matches, so the label looks like the row text; otherwise
  // primary makes it stand out.
  return if (FlavorsValue.equals("vatan")) {
    MaterialTheme.colorScheme.onSurface
  } else {
    MaterialTheme.colorScheme.primary
  }
}
