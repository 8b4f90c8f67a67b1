/*
 * Sends a REMOVED_ADMINS channel update revoking admin rights from one participant.
 */
package org.velreno.securesms.ptt.presentation.settings

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.ptt.model.PTTActionType
import org.velreno.securesms.ptt.network.PTTOutgoingMessageProcessor

fun removeAdmin(removedAdminId: String,
                model: PTTSettingsViewModel) {
                    // The channel id is read from the settings LiveData's current value, so it is
                    // null while no value is set.
                    PTTOutgoingMessageProcessor().processUpdateMessage(ApplicationDependencies.getApplication(),
                        PTTActionType.REMOVED_ADMINS,
                        pttId = model.settingsLiveData.value?.channelId,
                        participantTobeRevokeAdmin = listOf(removedAdminId))
}
