/*
 * Builds the Intent that opens ConferenceAddParticipantActivity, carrying the current participant
 * list in a Bundle under "group_call_participants" and a selection cap of 16 as a separate extra.
 */
package org.velreno.securesms.call

import android.content.Context
import android.content.Intent
import android.os.Bundle
import org.prisanex.call.addparticipiant.AddParticipantProvider
import org.velreno.securesms.conferencecall.ui.addparticipant.ConferenceAddParticipantActivity

class AddParticipantProviderImpl: AddParticipantProvider {
    override fun getAddParticipantActivityIntent(context: Context, participants: ArrayList<String>): Intent {
        val intent = Intent(context, ConferenceAddParticipantActivity::class.java)

        // Prepare the bundle with data
        val bundle = Bundle().apply {
            putStringArrayList("group_call_participants", participants)
        }
        // putExtras merges the bundle's entries into the same extras, so the activity reads both
        // keys from the intent.
        intent.putExtra("selection_limit", 16)
        // Add the bundle to the intent
        intent.putExtras(bundle)
        return intent
    }
}
