/*
 * Ends the current push-to-talk room, logging any exception instead of letting it reach the
 * caller.
 */
package org.velreno.securesms.ptt.presentation.settings

import org.velreno.securesms.logging.Log
import org.velreno.securesms.ptt.presentation.call.PTTCurrentRoom

fun endCurrentRoom() {

    try {

        PTTCurrentRoom.endCurrentRoom()

    }catch (e: Exception){
        Log.e("PTTSettingsViewModel",e)
    }
}
