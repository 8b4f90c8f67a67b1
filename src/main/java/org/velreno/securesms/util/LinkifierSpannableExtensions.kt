/*
 * Merges links found by Linkifier with URLSpans already on the text, keeping one span per overlap.
 * Only detected links that survive are added. Existing spans and detected links both become Region
 * entries, which are sorted, pruned pair by pair, then applied. The no-argument overload uses the
 * same defaults.
 */
package org.velreno.securesms.util

import android.text.Spannable
import android.text.style.URLSpan

/**
 * Finds links detected from [Linkifier] and creates their corresponding [spanFactory]. Overlapping
 * links and existing [URLSpan]s are resolved in favor of the longer one.
 */
fun Spannable.addDetectedLinks(
  filter: (Linkifier.DetectedLink) -> Boolean = { true },
  spanFactory: (Linkifier.DetectedLink) -> Any = { URLSpan(it.url) },
): Boolean {
  var changed = false

  val detectedSpans = Linkifier.findLinks(this).filter(filter).toMutableList()

  if (detectedSpans.isEmpty()) {
    // With nothing detected, existing spans are left untouched.
    return false
  }

  val regions =
    getSpans(0, length, URLSpan::class.java)
      .map { span -> Region(getSpanStart(span), getSpanEnd(span), span, null) }
      .toMutableList()

  regions += detectedSpans.map { span -> Region(span.start, span.end, null, span) }

  // Sorted by start, with longer regions first on ties, so (0,10) comes before (0,5).
  regions.sortWith(compareBy({ it.start }, { -(it.end - it.start) }))

  var i = 0
  while (i < regions.size - 1) {
    val outerRegion = regions[i]
    val innerRegion = regions[i + 1]

    // Only adjacent pairs are compared. They overlap when the inner region starts inside the outer
    // one.
    if (outerRegion.start <= innerRegion.start && outerRegion.end > innerRegion.start) {
      val outerLength = outerRegion.end - outerRegion.start
      val innerLength = innerRegion.end - innerRegion.start

      val indexToRemove =
        if (innerRegion.end <= outerRegion.end || outerLength > innerLength) {
          i + 1
        } else if (outerLength < innerLength) {
          i
        } else {
          -1
        }

      if (indexToRemove >= 0) {
        // A losing existing URLSpan is also removed from the text itself.
        regions[indexToRemove].existingSpan?.let { removeSpan(it) }

        regions.removeAt(indexToRemove)
        // i is not advanced, so the element now at i is rechecked against its new neighbour.
        continue
      }
    }
    i++
  }

  // Only regions from detected links get new spans. Surviving existing spans stay as they were.
  regions
    .mapNotNull { region -> region.detected?.let { span -> region to span } }
    .forEach { (region, span) ->
      setSpan(spanFactory(span), region.detected!!.start, region.detected.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      changed = true
    }

  return changed
}

/** Finds links detected from [Linkifier] and creates basic [URLSpan] */
fun Spannable.addDetectedLinks(): Boolean = addDetectedLinks({ true }, { URLSpan(it.url) })
