/*
 * Pairs a text range with either an existing URLSpan or a detected link.
 */
package org.velreno.securesms.util

import android.text.style.URLSpan

data class Region(val start: Int, val end: Int, val existingSpan: URLSpan?, val detected: Linkifier.DetectedLink?)
