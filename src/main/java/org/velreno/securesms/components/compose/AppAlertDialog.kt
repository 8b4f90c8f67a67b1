/*
 * Builds a Material 3 alert dialog from a title, optional body content and up to two text-button
 * actions, using fixed paddings and a title size that overrides the theme's headline.
 * AppAlertDialog lays the title, body and action row in a padded column on the standard dialog
 * surface, and DialogActionButton renders each DialogAction as a tagged text button. Test tags are
 * exposed as resource IDs so that UI automation can locate the dialog and its buttons.
 */
package org.velreno.securesms.components.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialogDefaults
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

/**
 * Spacing used only inside AppAlertDialog, so changing a value changes every dialog built with it.
 */
private val DialogHorizontalPadding = 24.dp
private val DialogTopPadding = 18.dp
private val DialogBottomPadding = 8.dp
private val TitleBottomPadding = 10.dp
private val TextBottomPadding = 8.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppAlertDialog(
  title: String,
  testTag: String,
  onDismissRequest: () -> Unit,
  confirmAction: DialogAction? = null,
  dismissAction: DialogAction? = null,
  properties: DialogProperties = DialogProperties(),
  text: (@Composable () -> Unit)? = null
) {
  BasicAlertDialog(
    onDismissRequest = onDismissRequest,
    modifier = Modifier
      .semantics {
        // Exposes testTag values as resource IDs to tools outside Compose for this node and its
        // descendants, which also covers the button tags.
        testTagsAsResourceId = true
      }
      .testTag(testTag),
    properties = properties
  ) {
    Surface(
      shape = AlertDialogDefaults.shape,
      color = AlertDialogDefaults.containerColor,
      tonalElevation = AlertDialogDefaults.TonalElevation
    ) {
      Column(
        modifier = Modifier.padding(
          start = DialogHorizontalPadding,
          top = DialogTopPadding,
          end = DialogHorizontalPadding,
          bottom = DialogBottomPadding
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
      ) {
        // The explicit fontSize, lineHeight and fontWeight take precedence over the matching
        // values in headlineSmall.
        Text(
          text = title,
          modifier = Modifier.padding(bottom = TitleBottomPadding),
          style = MaterialTheme.typography.headlineSmall,
          fontSize = 18.sp,
          lineHeight = 22.sp,
          fontWeight = FontWeight.Medium,
          color = AlertDialogDefaults.titleContentColor
        )

        text?.let {
          CompositionLocalProvider(LocalContentColor provides AlertDialogDefaults.textContentColor) {
            ProvideTextStyle(value = MaterialTheme.typography.bodyMedium) {
              // weight with fill = false lets a tall body shrink so the title and buttons stay
              // visible, while a short body keeps its natural height.
              Box(
                modifier = Modifier
                  .weight(weight = 1f, fill = false)
                  .padding(bottom = TextBottomPadding),
                propagateMinConstraints = false,
                contentAlignment = Alignment.TopStart
              ) {
                text()
              }
            }
          }
        }

        // With no actions the row is left out entirely, so no empty space sits under the body.
        if (confirmAction != null || dismissAction != null) {
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            verticalAlignment = Alignment.Top
          ) {
            // Dismiss comes before confirm; with spacedBy(8.dp, Alignment.End) both sit
            // right-aligned 8dp apart, with confirm at the far end.
            if (dismissAction != null) {
              DialogActionButton(dismissAction)
            }
            if (confirmAction != null) {
              DialogActionButton(confirmAction)
            }
          }
        }
      }
    }
  }
}

@Composable
private fun DialogActionButton(action: DialogAction) {
  // The button never calls onDismissRequest, so closing the dialog after a click is up to the
  // action's onClick.
  TextButton(
    onClick = action.onClick,
    modifier = Modifier.testTag(action.testTag)
  ) {
    Text(text = action.text)
  }
}
