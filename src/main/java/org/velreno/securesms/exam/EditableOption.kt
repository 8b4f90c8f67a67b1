package org.velreno.securesms.exam

/**
 * An option of a question being edited in ExamCreateActivity.
 */
data class EditableOption(
    var text: String = ""
)
