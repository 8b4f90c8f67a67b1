/*
 * Which picker TimePickerFragment shows.
 */
package org.velreno.securesms.conversation.scheduledmessage

enum class PickerType {
    TIME_PICKER,
    DATE_PICKER
}
