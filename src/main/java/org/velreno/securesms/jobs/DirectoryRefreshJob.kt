/*
 * Refreshes one contact's directory entry from the service: whether the number is registered and
 * the name the organisation's directory gives it.
 */
package org.velreno.securesms.jobs

import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.RecipientDatabase
import org.velreno.securesms.dependencies.ApplicationDependencies
import org.velreno.securesms.jobmanager.Data
import org.velreno.securesms.jobmanager.Job
import org.velreno.securesms.recipients.Recipient
import org.whispersystems.signalservice.api.push.exceptions.PushNetworkException
import org.whispersystems.signalservice.internal.push.NumbersList

/**
 * Only the serialized address is stored; the recipient is looked up again in onRun, so a restored
 * job works from that string alone.
 */
class DirectoryRefreshJob private constructor(parameters: Job.Parameters, private val address: String) : BaseJob(parameters) {

    /**
     * Jobs for all contacts share one queue, each allowed up to three attempts.
     */
    constructor(recipient: Recipient) : this(Job.Parameters.Builder().setQueue("DirectoryRefreshJob").setMaxAttempts(3).build(),
                                             recipient.address.serialize())

    override fun serialize(): Data = Data.Builder().putString(KEY_ADDRESS, address).build()

    override fun getFactoryKey(): String = KEY

    override fun onRun() {
        val recipient = Recipient.from(context, Address.fromSerialized(address), false)
        // The request names one number, and the reply entry is taken only when its number equals
        // the address string exactly; an entry in any other form counts as no entry.
        val info = ApplicationDependencies.getSignalServiceAccountManager().getAccountInfoList(NumbersList(listOf(address)))
            .accountInfoList.firstOrNull { it.number == address }
        val recipients = DatabaseFactory.getRecipientDatabase(context)
        // No matching entry marks the contact NOT_REGISTERED and leaves its display name as it
        // was.
        if (info == null) {
            recipients.setRegistered(recipient, RecipientDatabase.RegisteredState.NOT_REGISTERED)
            return
        }
        recipients.setRegistered(recipient, RecipientDatabase.RegisteredState.REGISTERED)
        // Missing parts are dropped before joining: name "Ana" with no lastname gives "Ana", and
        // with neither the result is "", so the display name is not touched.
        val name = listOfNotNull(info.name, info.lastname).joinToString(" ").trim()
        if (name.isNotEmpty()) recipients.setSystemDisplayName(recipient, name)
    }

    /**
     * Only PushNetworkException retries, within the three attempts; any other exception fails the
     * job and onFailure does nothing, so the stored state stays.
     */
    override fun onShouldRetry(e: Exception): Boolean = e is PushNetworkException

    override fun onFailure() {}

    class Factory : Job.Factory<DirectoryRefreshJob> {
        override fun create(parameters: Job.Parameters, data: Data): DirectoryRefreshJob = DirectoryRefreshJob(parameters, data.getString(KEY_ADDRESS)!!)
    }

    companion object {
        const val KEY = "DirectoryRefreshJob"
        private const val KEY_ADDRESS = "address"
    }
}
