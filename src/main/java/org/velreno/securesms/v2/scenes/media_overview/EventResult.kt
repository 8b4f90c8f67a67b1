package org.velreno.securesms.v2.scenes.media_overview

/**
 * How a save or delete of the selected media ended, for the overview to tell the user.
 */
sealed class EventResult {
    /** Saved; [uri] is where the last item went. */
    class SaveSucceed(val uri: String) : EventResult()

    /** None of the [count] selected items could be saved. */
    class SaveFailed(val count: Int) : EventResult()

    /** The app may not write to shared storage. */
    class SaveWriteFailed : EventResult()

    class DeleteSucceed : EventResult()
}
