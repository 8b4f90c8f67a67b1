package org.velreno.securesms.exam

/**
 * A class holding an editable exam question.
 */
data class EditableQuestion(
    var text: String = "",
    val options: MutableList<EditableOption> = mutableListOf(EditableOption(), EditableOption()),
    var correctIndex: Int = -1
)
