/*
 * A read-only text field that opens a menu of options; picking one reports it through
 * onValueChange. The field shows value, so it changes when the caller writes the pick back.
 */
package org.velreno.securesms.components.compose

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * The field keeps no choice of its own: it shows value, and a pick only calls onValueChange.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDropdownField(
  value: String,
  options: List<String>,
  onValueChange: (String) -> Unit,
  label: String,
  tag: String,
  optionTag: String,
  modifier: Modifier = Modifier
) {
  // Only whether the menu is open is remembered here, and it is lost when the field leaves
  // composition.
  var expanded by remember { mutableStateOf(false) }

  ExposedDropdownMenuBox(
    expanded = expanded,
    onExpandedChange = { expanded = it },
    modifier = modifier
  ) {
    OutlinedTextField(
      value = value,
      onValueChange = {},
      readOnly = true,
      singleLine = true,
      label = { Text(label) },
      trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
      modifier = Modifier
        .menuAnchor(MenuAnchorType.PrimaryNotEditable)
        .testTag(tag)
    )

    // Dismissing by tapping outside closes the menu without reporting a value.
    ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
      options.forEachIndexed { index, option ->
        DropdownMenuItem(
          text = { Text(option) },
          onClick = {
            expanded = false
            onValueChange(option)
          },
          modifier = Modifier.testTag("${optionTag}_$index")
        )
      }
    }
  }
}
