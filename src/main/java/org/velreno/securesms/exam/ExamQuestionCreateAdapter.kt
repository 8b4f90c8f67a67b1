/*
 * Keeps the editor's questions in one list that the pages, the host's callbacks and getQuestions
 * all share, so what is typed into a page lands straight in the objects the host reads back. Each
 * page's holder writes typed text into its bound question and calls onChanged. The option rows are
 * rebuilt from the question's option list after every add, delete or pick of the correct answer.
 * Removing a question renumbers the pages after it and reports the page to show next through
 * onQuestionRemoved.
 */
package org.velreno.securesms.exam

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.msb.vatan.R
import org.velreno.securesms.databinding.RowExamOptionCreateBinding
import org.velreno.securesms.databinding.RowExamQuestionCreateBinding

/**
 * The pages of the exam editor, one question each: its text, its options (A, B, ...) with the
 * correct one picked by its radio button. Starts with one empty question; a new one can be added
 * once the last has text, up to MAX_QUESTIONS. A question keeps at least two options and holds at
 * most MAX_OPTIONS.
 */
class ExamQuestionCreateAdapter : RecyclerView.Adapter<ExamQuestionCreateAdapter.ViewHolder>() {

  /**
   * Never empty: it starts with one question, and removeQuestion refuses to drop the last one.
   */
  private val questions = mutableListOf(EditableQuestion())
  private var onChanged: () -> Unit = {}
  private var onQuestionRemoved: (Int) -> Unit = {}

  fun setOnChanged(listener: () -> Unit) {
    onChanged = listener
  }

  fun setOnQuestionRemoved(listener: (Int) -> Unit) {
    onQuestionRemoved = listener
  }

  fun getQuestions(): List<EditableQuestion> = questions

  /**
   * The last question must have non-blank text, so empty pages cannot pile up; once there are 50
   * questions, no more can be added.
   */
  fun canAddQuestion(): Boolean = questions.size < MAX_QUESTIONS && questions.last().text.isNotBlank()

  fun addQuestion() {
    questions.add(EditableQuestion())
    notifyItemInserted(questions.size - 1)
    onChanged()
  }

  private fun removeQuestion(position: Int) {
    // The range check also turns away a stale position such as RecyclerView's NO_POSITION (-1),
    // which a click on a page already being removed can pass in.
    if (questions.size <= 1 || position !in questions.indices) return
    questions.removeAt(position)
    notifyItemRemoved(position)
    // The numbers of the following pages change.
    notifyItemRangeChanged(position, questions.size - position)
    onChanged()
    // The page to show next is the one that took the removed page's place, or the new last page.
    // For example, removing index 2 of three questions leaves two, so index 1 is reported.
    onQuestionRemoved(position.coerceAtMost(questions.size - 1))
  }

  override fun getItemCount(): Int = questions.size

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    return ViewHolder(RowExamQuestionCreateBinding.inflate(LayoutInflater.from(parent.context), parent, false))
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(questions[position])
  }

  inner class ViewHolder(val item: RowExamQuestionCreateBinding) : RecyclerView.ViewHolder(item.root) {

    /**
     * The listeners are set up once in init and read this at event time, so they follow whichever
     * question was bound last.
     */
    private var question: EditableQuestion? = null

    init {
      item.examQuestionText.addTextChangedListener(afterChanged { text ->
        question?.let {
          it.text = text
          onChanged()
        }
      })
      item.examQuestionDelete.setOnClickListener { removeQuestion(bindingAdapterPosition) }
      item.examQuestionAddOption.setOnClickListener {
        question?.let {
          if (it.options.size < MAX_OPTIONS) {
            it.options.add(EditableOption())
            bindOptions(it)
          }
        }
      }
    }

    fun bind(question: EditableQuestion) {
      // Cleared before setText because otherwise the watcher added in init would copy the incoming
      // text into the previously bound question and call onChanged.
      this.question = null
      val context = item.root.context
      // The number comes from the adapter position counted from 1, which is why removeQuestion
      // rebinds every page after a removed one.
      item.examQuestionNumber.text = context.getString(R.string.ExamCreateActivity__question) + " " + (bindingAdapterPosition + 1)
      item.examQuestionText.setText(question.text)
      // The delete button is hidden when there is only one question, matching removeQuestion's
      // refusal to go below one.
      item.examQuestionDelete.visibility = if (questions.size > 1) View.VISIBLE else View.GONE
      this.question = question
      bindOptions(question)
    }

    private fun bindOptions(question: EditableQuestion) {
      val container = item.examQuestionOptionsContainer
      // Rows are rebuilt from scratch each time, so each row's letter, index, radio state and
      // delete visibility match the current option list; the old rows' watchers go with their
      // views.
      container.removeAllViews()
      val inflater = LayoutInflater.from(container.context)
      question.options.forEachIndexed { index, option ->
        val row = RowExamOptionCreateBinding.inflate(inflater, container, false)
        row.examOptionLetter.text = ('A' + index).toString()
        row.examOptionText.setText(option.text)
        // This writes only to the option object; unlike question text, it does not call onChanged.
        row.examOptionText.addTextChangedListener(afterChanged { option.text = it })
        // A correctIndex of -1 leaves every radio unchecked.
        row.examOptionRadio.isChecked = question.correctIndex == index
        row.examOptionRadio.setOnClickListener {
          question.correctIndex = index
          bindOptions(question)
        }
        // Delete is offered only while there are more than two options, so a question keeps at
        // least MIN_OPTIONS.
        row.examOptionDelete.visibility = if (question.options.size > MIN_OPTIONS) View.VISIBLE else View.GONE
        row.examOptionDelete.setOnClickListener {
          question.options.removeAt(index)
          // The correct option follows its row; removing it leaves none picked.
          question.correctIndex = when {
            question.correctIndex == index -> -1
            // For example, with options A, B, C and C (index 2) correct, deleting A makes the
            // index 1, which is the same option now lettered B.
            question.correctIndex > index -> question.correctIndex - 1
            else -> question.correctIndex
          }
          bindOptions(question)
        }
        container.addView(row.root)
      }
      item.examQuestionAddOption.visibility = if (question.options.size < MAX_OPTIONS) View.VISIBLE else View.GONE
    }
  }

  /**
   * Builds a watcher that reports only the final text, with a null Editable passed on as an empty
   * string.
   */
  private fun afterChanged(onText: (String) -> Unit) = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = onText(s?.toString() ?: "")
  }

  companion object {
    const val MAX_QUESTIONS = 50
    const val MIN_OPTIONS = 2
    const val MAX_OPTIONS = 6
  }
}
