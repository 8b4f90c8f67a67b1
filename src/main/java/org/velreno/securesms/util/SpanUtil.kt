/*
 * Styles a piece of text with a span over all of it.
 */
package org.velreno.securesms.util

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/**
 * Kotlin object whose two helpers each wrap the text in a new SpannableString with one span over
 * its whole length.
 */
object SpanUtil {

    /**
     * JvmStatic lets Java callers write SpanUtil.color(...) without going through INSTANCE.
     */
    @JvmStatic
    fun color(color: Int, sequence: CharSequence): CharSequence {
        val spannable = SpannableString(sequence)
        // The span runs from 0 to the full length. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
        // later at either end unstyled.
        spannable.setSpan(ForegroundColorSpan(color), 0, sequence.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    @JvmStatic
    fun bold(sequence: CharSequence): CharSequence {
        val spannable = SpannableString(sequence)
        spannable.setSpan(StyleSpan(Typeface.BOLD), 0, sequence.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
