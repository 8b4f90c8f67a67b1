/*
 * Holds one poll or task as plain values; every field has a default, so an empty instance can be
 * built with no arguments.
 */
package org.velreno.securesms.poll

data class PollModel(
    val uuid: String = "",
    val address: String = "",
    val question: String = "",
    val optionsObject: String = "",
    val isMultiSelect: Boolean = false,
    val historyCount: Int = 0,
    val isTask: Boolean = false,
    val assignedAddresses: List<String> = listOf(),
    val dueDate: Long = 0L,
    val description: String = "",
    val onlyone: Boolean = false
)
