/*
 * Holds one participant's display data for a bottom-sheet list, including which device kinds they
 * are connected from.
 */
package org.prisanex.call.ui.components.bottomsheet

import android.graphics.Bitmap
import io.livekit.android.room.participant.ParticipantState
import org.prisanex.call.R

data class ParticipantListModel(
    val name: String,
    val avatar: Bitmap?,
    val state: ParticipantState?,
    val participantId: String,
    val hasMobile: Boolean,
    val hasDesktop: Boolean
) {
    /**
     * Both icon getters return fixed drawables whatever the flags hold.
     */
    val mobileIcon: Int
        get() = R.drawable.ic_call_phone_mobile
    val desktopIcon: Int
        get() = R.drawable.ic_call_desktop

    /**
     * True only when both device flags are set.
     */
    fun hasBothDevices(): Boolean = hasMobile && hasDesktop
}
