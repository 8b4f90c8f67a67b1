package org.velreno.securesms.v2.scenes.media_overview

/**
 * The rows of a media overview list: ordered by date, each run of items is headed by the day it
 * falls under (its relativeDate); ordered by size, the items stand alone.
 */
fun withDateHeaders(items: List<MediaOverviewModel>?, isSizeBased: Boolean): List<Any> {
    if (items == null) return emptyList()
    if (isSizeBased) return items
    val rows = ArrayList<Any>(items.size + 8)
    var header: String? = null
    for (item in items) {
        if (item.relativeDate != header) {
            header = item.relativeDate
            rows.add(item.relativeDate)
        }
        rows.add(item)
    }
    return rows
}
