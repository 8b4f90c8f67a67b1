/*
 * The list rows' typing dots: animated while someone types in the conversation.
 */
package org.velreno.securesms.v2.extensions

import org.velreno.securesms.components.typing.TypingIndicatorView

fun isShowingTypingAnimation(view: TypingIndicatorView, isTyping: Boolean) {
    if (isTyping) view.startAnimation() else view.stopAnimation()
}
