/*
 * The reaction pills under a message: one pill per emoji (canonical form) with how many reacted,
 * most used first; past three kinds, the first two and a "+n" pill for the rest. Pills sit on the
 * message's side (end for outgoing).
 */
package org.velreno.securesms.v2.reactions

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import org.velreno.securesms.components.emoji.EmojiUtil
import org.velreno.securesms.database.model.ReactionRecordModel
import org.velreno.securesms.databinding.V2BaseReactionsPillBinding
import org.velreno.securesms.recipients.Recipient

class ReactionsConversationView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  init {
    orientation = HORIZONTAL
  }

  fun setReactions(reactions: List<ReactionRecordModel>, messageId: Long, outgoing: Boolean) {
    clear()
    gravity = if (outgoing) Gravity.END else Gravity.START
    tag = messageId
    val inflater = LayoutInflater.from(context)
    pills(reactions).forEach { pill ->
      val binding = V2BaseReactionsPillBinding.inflate(inflater, this, true)
      binding.setReactionModel(pill)
      binding.executePendingBindings()
    }
  }

  fun clear() {
    removeAllViews()
  }

  companion object {
    private const val MAX_PILLS = 3

    fun pills(reactions: List<ReactionRecordModel>): List<ReactionModel> {
      val self = Recipient.self().address
      val byEmoji = reactions.groupBy { EmojiUtil.getCanonicalRepresentation(it.emoji) }
        .map { (base, group) -> ReactionModel(base, group.first().emoji, group.size, group.any { it.author == self }) }
        .sortedWith(compareByDescending<ReactionModel> { it.count }.thenByDescending { it.userWasSender })
      if (byEmoji.size <= MAX_PILLS) return byEmoji
      val rest = byEmoji.drop(MAX_PILLS - 1)
      return byEmoji.take(MAX_PILLS - 1) + ReactionModel(null, null, rest.sumOf { it.count }, rest.any { it.userWasSender })
    }
  }
}
