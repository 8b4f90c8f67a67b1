/*
 * Holds a scheduled message: id, destination, body and scheduled time.
 */
package org.velreno.securesms.database.model

data class ScheduleMessageRecord(
    val uuid: String,
    val destination: String,
    val body: String,
    val scheduledTime: Long
)
