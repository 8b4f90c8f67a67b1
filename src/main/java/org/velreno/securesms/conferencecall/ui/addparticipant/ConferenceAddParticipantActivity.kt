package org.velreno.securesms.conferencecall.ui.addparticipant

import android.os.Bundle
import org.velreno.securesms.PushContactSelectionActivity

/**
 * Picks contacts to add to a running conference: the push contact picker, leaving out those
 * already in the call ("group_call_participants"), and returning the picks as its "contacts".
 */
class ConferenceAddParticipantActivity : PushContactSelectionActivity() {

    override fun onCreate(savedInstanceState: Bundle?, isFromFab: Boolean) {
        intent.putStringArrayListExtra("group_update_members", intent.getStringArrayListExtra("group_call_participants"))
        super.onCreate(savedInstanceState, isFromFab)
    }
}
