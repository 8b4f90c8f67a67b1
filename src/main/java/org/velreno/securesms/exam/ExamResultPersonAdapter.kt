/*
 * Shows one RecyclerView row per person in an exam's results. Each row always shows the avatar and
 * name; the timestamp and score appear only when present. Every avatar reports taps through
 * onAvatarClick, but only rows with a score react to row taps through onClick. Items are matched
 * by address, so a changed score for the same address rebinds that row rather than replacing it.
 */
package org.velreno.securesms.exam

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.components.AvatarImageView

class ExamResultPersonAdapter(
  private val onClick: (ExamResultPerson) -> Unit,
  private val onAvatarClick: (ExamResultPerson) -> Unit
) : ListAdapter<ExamResultPerson, ExamResultPersonAdapter.ViewHolder>(DIFF) {

  companion object {
    private val DIFF = object : DiffUtil.ItemCallback<ExamResultPerson>() {
      // Identity is the address; content equality is the data class equality over every field,
      // recipient included.
      override fun areItemsTheSame(oldItem: ExamResultPerson, newItem: ExamResultPerson): Boolean =
        oldItem.address == newItem.address

      override fun areContentsTheSame(oldItem: ExamResultPerson, newItem: ExamResultPerson): Boolean =
        oldItem == newItem
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val v = LayoutInflater.from(parent.context).inflate(R.layout.row_exam_result_person, parent, false)
    return ViewHolder(v)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(getItem(position), onClick, onAvatarClick)
  }

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatar: AvatarImageView = itemView.findViewById(R.id.row_exam_result_person_avatar)
    private val name: TextView = itemView.findViewById(R.id.row_exam_result_person_name)
    private val timestamp: TextView = itemView.findViewById(R.id.row_exam_result_person_timestamp)
    private val scoreView: TextView = itemView.findViewById(R.id.row_exam_result_person_score)
    private val chevron: View = itemView.findViewById(R.id.row_exam_result_person_chevron)

    /**
     * Each branch sets every visibility, listener, clickability and background that the other
     * branch changes, because a recycled holder keeps whatever its previous item left behind.
     */
    fun bind(
      item: ExamResultPerson,
      onClick: (ExamResultPerson) -> Unit,
      onAvatarClick: (ExamResultPerson) -> Unit
    ) {
      val ctx = itemView.context

      avatar.setAvatarWithSelfProfileImage(item.recipient, true)
      avatar.setOnClickListener { onAvatarClick(item) }

      name.text = item.name

      // Timestamp only when present
      if (!item.timestamp.isNullOrEmpty()) {
        timestamp.visibility = View.VISIBLE
        timestamp.text = item.timestamp
      } else {
        timestamp.visibility = View.GONE
      }

      // Score + chevron + click only when a score exists
      val s = item.score
      if (s != null) {
        scoreView.visibility = View.VISIBLE
        // With 7 of 10 questions correct, the format string receives 7 and 10 as its two
        // arguments.
        scoreView.text = ctx.getString(R.string.ExamResultsActivity__score_format, s.correctCount, s.totalCount)
        chevron.visibility = View.VISIBLE
        itemView.isClickable = true
        itemView.setOnClickListener { onClick(item) }
        // Resolves the theme's selectable background attribute to a resource id so a scored row
        // shows touch feedback.
        val touchFeedback = TypedValue()
        ctx.theme.resolveAttribute(android.R.attr.selectableItemBackground, touchFeedback, true)
        itemView.setBackgroundResource(touchFeedback.resourceId)
      } else {
        scoreView.visibility = View.GONE
        chevron.visibility = View.GONE
        itemView.isClickable = false
        itemView.setOnClickListener(null)
        // Clears the touch-feedback background this holder may carry from a scored item it showed
        // before.
        itemView.background = null
      }
    }
  }
}
