/*
 * Builds a Compose single-choice dialog, plus helpers that turn two string-array resources into
 * value and label rows. choiceOptions builds the rows once for each pair of arrays and
 * configuration. labelOf maps a stored value back to its label, and AppSingleChoiceDialog draws
 * the rows as radio buttons inside AppAlertDialog. The caller owns the selected value and must
 * update it from onSelect; choosing a row does not close the dialog by itself.
 */
package org.velreno.securesms.components.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import org.msb.vatan.R

/**
 * Resolves a string-array pair into a list of labeled rows; memoized on (arrays, configuration) so
 * the arrays are read once rather than on every recomposition. Labels and values align by position;
 * a value without a matching entry uses itself as its label.
 */
@Composable
fun choiceOptions(arrays: ChoiceArrays): List<ChoiceOption> {
  val resources = LocalContext.current.resources
  val configuration = LocalConfiguration.current
  // Keying on configuration re-reads the arrays after a configuration change such as a new locale,
  // so the labels follow it.
  return remember(arrays, configuration) {
    val entries = resources.getStringArray(arrays.entries)
    val values = resources.getStringArray(arrays.values)
    // Rows come from values, so extra entries are dropped. With 3 values and 2 entries, the third
    // row uses its own value as its label.
    values.mapIndexed { index, value -> ChoiceOption(value, entries.getOrElse(index) { value }) }
  }
}

/**
 * If the value appears more than once, the first row's label is used. An absent value gives an
 * empty string.
 */
fun List<ChoiceOption>.labelOf(value: String): String =
  firstOrNull { it.value == value }?.label ?: ""

/**
 * Compose single-choice picker built on [AppAlertDialog]. Tapping a row reports the row's value
 * through [onSelect]; the cancel action and dismiss requests fire [onDismiss].
 *
 * @param selected the currently selected value (highlighted).
 * @param testTagPrefix root for stable test tags: `<prefix>_choice_dialog`, `..._option_<value>`.
 */
@Composable
fun AppSingleChoiceDialog(
  title: String,
  options: List<ChoiceOption>,
  selected: String,
  testTagPrefix: String,
  onSelect: (String) -> Unit,
  onDismiss: () -> Unit
) {
  AppAlertDialog(
    title = title,
    testTag = "${testTagPrefix}_choice_dialog",
    onDismissRequest = onDismiss,
    dismissAction = DialogAction(stringResource(R.string.cancel), "${testTagPrefix}_choice_dialog_cancel", onDismiss)
  ) {
    // Scrolling lets long lists fit inside the dialog.
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
      options.forEach { option ->
        val isSelected = option.value == selected
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .testTag("${testTagPrefix}_option_${option.value}")
            .selectable(
              selected = isSelected,
              role = Role.RadioButton,
              onClick = {
                onSelect(option.value)
              }
            )
            .padding(vertical = 8.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {
          // A null onClick leaves the click to the row's selectable modifier, so the whole row is
          // one tap target.
          RadioButton(selected = isSelected, onClick = null)
          Spacer(modifier = Modifier.width(12.dp))
          Text(text = option.label, color = MaterialTheme.colorScheme.onSurface, fontSize = 16.sp)
        }
      }
    }
  }
}
