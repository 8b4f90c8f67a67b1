package org.prisanex.call.addparticipiant

import android.content.Context
import android.content.Intent

/**
 * The app's contact picker for adding people to a call.
 */
interface AddParticipantProvider {

    /** Opens the picker; [participants] are those already in the call. */
    fun getAddParticipantActivityIntent(context: Context, participants: ArrayList<String>): Intent
}
