/*
 * Sends a SYNC update for the given channel id through a new outgoing message processor, with no
 * participant lists.
 */
package org.velreno.securesms.ptt.presentation.settings

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor

fun syncPTTChannel(channelId: String) {
    PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(),
        PTTActionType.SYNC,
        pttId = channelId)

}
