/*
 * Shows a row of numbered items, one per position, and highlights the current one. update replaces
 * the count and the current index, then redraws every row. Tapping an item passes its zero-based
 * position to onClick.
 */
package org.velreno.securesms.exam

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.databinding.RowExamCreateStripItemBinding

class ExamCreateStripAdapter(
    private val onClick: (Int) -> Unit
) : RecyclerView.Adapter<ExamCreateStripAdapter.ViewHolder>() {

    private var count: Int = 0
    private var current: Int = 0

    @SuppressLint("NotifyDataSetChanged")
    fun update(count: Int, current: Int) {
        this.count = count
        this.current = current
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val item = RowExamCreateStripItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(item)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.item.examCreateStripItemNumber) {
            // Labels are one-based, so position 0 shows "1".
            text = (position + 1).toString()
            val isCurrent = position == current
            // The current item is activated and drawn in white, and the others get back the colour
            // captured when their holder was created.
            isActivated = isCurrent
            setTextColor(
                if (isCurrent) {
                    ContextCompat.getColor(context, R.color.white)
                } else {
                    holder.defaultTextColor
                }
            )
            // The listener captures the position at bind time, and because update redraws all
            // rows, those positions are refreshed.
            setOnClickListener { onClick(position) }
        }
    }

    override fun getItemCount(): Int = count

    inner class ViewHolder(val item: RowExamCreateStripItemBinding) :
        RecyclerView.ViewHolder(item.root) {
        /**
         * Captured right after inflation, before any bind recolours the text, so a recycled holder
         * can restore its original colour.
         */
        val defaultTextColor = item.examCreateStripItemNumber.currentTextColor
    }
}
