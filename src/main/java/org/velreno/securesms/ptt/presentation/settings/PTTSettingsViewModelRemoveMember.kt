/*
 * Sends a REMOVED_MEMBERS channel update removing one participant from the channel.
 */
package org.velreno.securesms.ptt.presentation.settings

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor

fun removeMember(removedMemberId: String,
                 model: PTTSettingsViewModel) {
                    // As with admin removal, the channel id comes from the settings LiveData's
                    // current value and is null while none is set.
                    PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(),
                        PTTActionType.REMOVED_MEMBERS,
                        pttId = model.settingsLiveData.value?.channelId,
                        participantTobeRemove = listOf(removedMemberId))
}
