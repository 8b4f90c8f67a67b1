/*
 * Draws a numbered strip with one cell per question and reports taps by zero-based position.
 * Before results exist, cells use the default background, with activated marking the current
 * question and selected marking questions in the marked set. Once updateResults is called, every
 * cell is drawn as a circle in gray, green or red from its QuestionResult, and the current one
 * gets a thicker primary-colour stroke. Both update methods redraw the whole strip.
 */
package org.velreno.securesms.exam

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.databinding.RowExamSolveStripItemBinding

class ExamSolveStripAdapter(
  private val questionCount: Int,
  private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ExamSolveStripAdapter.ViewHolder>() {

  private var markedSet: Set<Int> = emptySet()
  private var current: Int = 0
  /**
   * Null until updateResults, and looked up by zero-based position in onBindViewHolder.
   */
  private var results: Map<Int, QuestionResult>? = null

  fun update(markedSet: Set<Int>, current: Int) {
    this.markedSet = markedSet
    this.current = current
    notifyDataSetChanged()
  }

  fun updateResults(results: Map<Int, QuestionResult>, current: Int) {
    this.results = results
    this.current = current
    notifyDataSetChanged()
  }

  inner class ViewHolder(val item: RowExamSolveStripItemBinding) : RecyclerView.ViewHolder(item.root)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val binding = RowExamSolveStripItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    return ViewHolder(binding)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val tv = holder.item.examSolveStripItemNumber
    // Positions are zero-based but labels are one-based, so position 0 shows "1".
    tv.text = (position + 1).toString()
    tv.setOnClickListener { onClick(position) }

    val res = results
    if (res != null) {
      // A position with no map entry yields null and is drawn gray, like a blank answer.
      bindResultCell(tv, res[position], position == current)
    } else {
      // Restore the default strip item drawable
      tv.background = ContextCompat.getDrawable(
        tv.context,
        R.drawable.exam_solve_strip_item_background
      )
      tv.isActivated = position == current
      tv.isSelected = markedSet.contains(position)
    }
  }

  override fun getItemCount(): Int = questionCount

  // --- Result cell styling ---

  private fun bindResultCell(tv: TextView, result: QuestionResult?, isCurrent: Boolean) {
    val context = tv.context
    val density = context.resources.displayMetrics.density

    val color = when {
      result == null || result.isBlank -> ContextCompat.getColor(context, R.color.gray50) // gray
      result.isCorrect                 -> ContextCompat.getColor(context, R.color.green)  // green
      else                             -> ContextCompat.getColor(context, R.color.red)    // red
    }

    // Build background: circle with soft fill + stroke
    val drawable = GradientDrawable()
    drawable.shape = GradientDrawable.OVAL
    drawable.setColor(ColorUtils.setAlphaComponent(color, 46)) // ~18% — soft fill
    // One dp converted to pixels and truncated, so density 2.75 gives a 2-pixel stroke.
    val strokeWidth = (1f * density).toInt()
    drawable.setStroke(strokeWidth, ColorUtils.setAlphaComponent(color, 128)) // 50% stroke

    tv.setTextColor(color)

    // Active cell: thicker stroke
    if (isCurrent) {
      // Three dp at density 2.75 is 8.25 and truncates to 8 pixels; this call replaces the
      // half-transparent stroke set above.
      val activeStroke = (3f * density).toInt()
      drawable.setStroke(activeStroke, ContextCompat.getColor(context, R.color.signal_primary))
    }

    tv.background = drawable
  }
}
