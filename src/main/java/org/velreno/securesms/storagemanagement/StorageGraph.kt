/*
 * Draws a rounded, full-width bar in a Compose canvas showing each storage category's share of the
 * total bytes. Colors are resolved on every composition, and the draw lambda is remembered against
 * the breakdown, total and colors, so it is rebuilt only when one of them changes. A null
 * breakdown or a zero total paints the whole bar in the empty color.
 */
package org.velreno.securesms.storagemanagement

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp

import org.msb.vatan.R

val GraphHeight = 28.dp

/**
 * The thin proportional graph at the top of the Storage details screen.
 *
 * One full-width bar divided into chunks colored by category and proportional to that category's
 * size. Each segment's span is derived from the *cumulative running total* and the final segment
 * snaps to the full width, so rounding can never leave a gap.
 */
@Composable
fun StorageGraph(
  breakdown: StorageBreakdown?,
  modifier: Modifier = Modifier
) {
  val emptyColor = colorResource(R.color.storage_color_empty)
  // Category colors, indexed by the category ordinal.
  val categoryColors: List<Color> = StorageCategory.entries.map { colorResource(it.colorRes) }

  // A null breakdown counts as zero bytes, which sends drawing to the empty branch before any
  // division by the total.
  val total = breakdown?.totalBytes ?: 0L

  val drawScope: DrawScope.() -> Unit = remember(breakdown, total, emptyColor, categoryColors) {
    {
      if (breakdown == null || total == 0L) {
        drawRect(emptyColor)
      } else {
        var left = 0f
        breakdown.segments.forEachIndexed { index, segment ->
          val right = if (index == breakdown.segments.lastIndex) {
            size.width // snap the tail so the bar fills edge to edge
          } else {
            // Width is proportional to bytes: on a 300px bar, a segment of 25 out of 100 bytes
            // starting at 60 ends at 135.
            left + size.width * segment.sizeBytes.toFloat() / total.toFloat()
          }
          drawRect(
            color = categoryColors[segment.category.ordinal],
            topLeft = Offset(left, 0f),
            size = Size(right - left, size.height)
          )
          // The next segment starts exactly where this one ended, so segments never overlap or
          // leave space between them.
          left = right
        }
      }
    }
  }

  Canvas(
    modifier = modifier
      .fillMaxWidth()
      .height(GraphHeight)
      .clip(RoundedCornerShape(50)),
    onDraw = drawScope
  )
}
