/*
 * Fetches the envelopes waiting on the service for this device and hands them to PushReceivedJob's
 * receive path (decrypt, store, acknowledge). Queued when the app starts or comes to the foreground,
 * and when the service pushes to this device; each run tells the service this install's push token.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.jobmanager.impl.NetworkConstraint
import org.velreno.securesms.util.TextSecurePreferences
import org.whispersystems.libsignal.util.guava.Optional
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException

class PushNotificationReceiveJob private constructor(parameters: Job.Parameters) : PushReceivedJob(parameters) {

    constructor() : this(Job.Parameters.Builder().setQueue("__notification_received").setMaxAttempts(3)
                             .addConstraint(NetworkConstraint.KEY).build())

    override fun serialize(): Data = Data.EMPTY

    override fun getFactoryKey(): String = KEY

    override fun onRun() {
        ApplicationDependencies.getSignalServiceAccountManager().setGcmId(Optional.fromNullable(TextSecurePreferences.getFcmToken(context)))
        processEnvelopes(ApplicationDependencies.getSignalServiceMessageReceiver().retrieveMessages(), false)
    }

    override fun onShouldRetry(e: Exception): Boolean = e is PushNetworkException

    override fun onFailure() {}

    class Factory : Job.Factory<PushNotificationReceiveJob> {
        override fun create(parameters: Job.Parameters, data: Data): PushNotificationReceiveJob = PushNotificationReceiveJob(parameters)
    }

    companion object {
        const val KEY = "PushNotificationReceiveJob"
    }
}
