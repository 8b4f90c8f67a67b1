/*
 * Finds the web links in a text: each with its range and the url it opens (http:// added when the
 * text names no scheme).
 */
package org.velreno.securesms.util

import android.util.Patterns

object Linkifier {

    data class DetectedLink(val url: String, val start: Int, val end: Int)

    fun findLinks(text: CharSequence): List<DetectedLink> {
        val links = ArrayList<DetectedLink>()
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find()) {
            val found = matcher.group()
            val url = if (found.contains("://")) found else "http://$found"
            links += DetectedLink(url, matcher.start(), matcher.end())
        }
        return links
    }
}
