package org.velreno.securesms.v2.scenes.media_overview_gallery

import android.content.Context
import java.util.Locale
import org.velreno.securesms.v2.scenes.media_overview.MediaOverviewModel

/**
 * A thread's pictures and videos in gallery order, grouped under the day each was sent (its
 * relativeDate), or in one group when they are sorted by size.
 */
class BucketedThreadMedia(
    private val context: Context,
    private val locale: Locale,
    private val isSizeBased: Boolean
) {
    private val items = ArrayList<MediaOverviewModel>()

    val mediaItems: List<MediaOverviewModel>
        get() = items

    fun add(item: MediaOverviewModel) {
        items.add(item)
    }

    /** The same grouping over [list], such as the items after a selection changed. */
    fun newInstance(list: List<MediaOverviewModel>): BucketedThreadMedia =
        BucketedThreadMedia(context, locale, isSizeBased).also { it.items.addAll(list) }

    /** Each day's header followed by its items; without headers when sorted by size. */
    fun getSections(): List<Any> {
        if (isSizeBased) return items.toList()
        val sections = ArrayList<Any>()
        var header: String? = null
        for (item in items) {
            if (item.relativeDate != header) {
                header = item.relativeDate
                sections.add(item.relativeDate)
            }
            sections.add(item)
        }
        return sections
    }
}
