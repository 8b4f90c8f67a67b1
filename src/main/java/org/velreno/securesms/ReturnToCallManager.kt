/*
 * Turns ActiveCallRoom.callState into LiveData for a return-to-call display: one stream carries
 * the duration text, and the other carries whether a call is live, the recipient for its first
 * participant, and whether it is a conference. Each method call builds a new LiveData from the
 * same flow.
 */
package org.velreno.securesms

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map

import org.prisanex.call.ActiveCallRoom
import org.velreno.securesms.database.Address
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.recipients.Recipient

class ReturnToCallManager {

    companion object {
        /**
         * A null state maps to a null duration.
         */
        fun getCallTime(): LiveData<String?> {
            return ActiveCallRoom.callState.asLiveData().map { state ->
                state?.duration
            }
        }

        /**
         * A call counts as active only when connectedAt is set and finishedAt is not, so calls not
         * yet connected or already ended are inactive. The recipient is built only when the first
         * participant has a non-empty number, and a null state yields false, null and false.
         */
        fun getAnyActiveCall(): LiveData<ActiveCallInfo> {
            return ActiveCallRoom.callState.asLiveData()
                .map { state ->
                    ActiveCallInfo(
                        (state?.connectedAt != null && state.finishedAt == null),
                        if (state?.participants != null && state.participants.isNotEmpty() && state.participants[0].number.isNotEmpty())
                            Recipient.from(
                                ApplicationDependencies.getApplication(),
                                Address.fromSerialized(state.participants[0].number),
                                false
                            )
                        else null,
                        state?.isConference ?: false
                    )
                }
        }
    }
}
