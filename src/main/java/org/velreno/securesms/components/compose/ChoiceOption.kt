/*
 * The rows of a single-choice dialog: a stored value with the label shown for it, and the pair of
 * string-array resources (labels, values) the rows are read from.
 */
package org.velreno.securesms.components.compose

import androidx.annotation.ArrayRes

data class ChoiceOption(
  val value: String,
  val label: String
)

data class ChoiceArrays(
  @ArrayRes val entries: Int,
  @ArrayRes val values: Int
)
