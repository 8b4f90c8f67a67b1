/*
 * Holds one immutable snapshot of backup choices and progress: five content-kind flags, selected
 * addresses, chat and message counts, a status code and two flags. Updates replace it with a copy.
 */
package org.velreno.securesms.htmlBackup

data class HtmlBackupState(
    val isMessage: Boolean = false,
    val isImage: Boolean = false,
    val isVideo: Boolean = false,
    val isAudio: Boolean = false,
    val isDocument: Boolean = false,
    val address: List<String> = emptyList(),
    val chatsName: String = "",
    val totalChatsCount: Int = 0,
    val exportedChatsCount: Int = 0,
    val totalMessagesCount: Int = 0,
    val exportedMessagesCount: Int = 0,
    val status: Int = 0,
    val eventData: Boolean = false,
    val onNextClicked: Boolean = false
)
