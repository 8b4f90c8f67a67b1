package org.prisanex.call

import kotlinx.coroutines.flow.FlowCollector
import org.prisanex.call.ActiveCallRoom.updateGlobalCallState

internal object CallStateCollector : FlowCollector<Triple<Boolean, Boolean, Boolean>> {
    override suspend fun emit(triple: Triple<Boolean, Boolean, Boolean>) {
        // Muted is the inverse of mic enabled; camera and screen share map directly.
        updateGlobalCallState { state ->
            state.withMuteState(!triple.first)
                .withVideoState(triple.second)
                .withScreencastState(triple.third)
        }
    }
}
