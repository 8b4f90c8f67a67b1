/*
 * Walks the user through approving identities that are pending approval. show loads the current
 * records and, if none wait, only logs and optionally shows the hint toast. Otherwise showNext
 * reloads the records on a background executor, builds the dialog texts and switches to the main
 * thread. There it shows the unverified dialog first, and that dialog's callback calls showNext
 * again, so the approved records drop out and the untrusted dialog comes next. The untrusted
 * dialog's callback ends the chain with the done toast.
 */
package org.velreno.securesms.crypto.kw2

import android.app.Activity
import android.widget.Toast
import org.msb.vatan.R
import org.velreno.securesms.components.identity.UntrustedSendDialog
import org.velreno.securesms.components.identity.UnverifiedSendDialog
import org.velreno.securesms.database.Address
import org.velreno.securesms.database.DatabaseFactory
import org.velreno.securesms.database.identity.IdentityRecordList
import org.velreno.securesms.logging.Log
import org.velreno.securesms.util.IdentityUtil
import org.velreno.securesms.util.Util
import org.velreno.securesms.util.concurrent.SignalExecutors

/**
 * Prompts the user to approve changed identities with the [UnverifiedSendDialog] /
 * [UntrustedSendDialog] pair, one after another, until nothing waits for approval.
 */
internal object Kw2ApprovalPrompt {

    @JvmStatic
    fun show(activity: Activity, numbers: List<String>, hint: String?) {
        // This load runs its database reads on the calling thread, unlike the one inside showNext.
        val state = load(activity, numbers)
        if (state.isEmpty) {
            Log.w("Kw2ApprovalPrompt", "No record of ${numbers.size} contact(s) waits for approval any more")
            // The toast is posted to the main thread because show can be called from any thread.
            if (hint != null) Util.runOnMain { Toast.makeText(activity, hint, Toast.LENGTH_LONG).show() }
            return
        }
        showNext(activity, numbers)
    }

    fun load(activity: Activity, numbers: List<String>): State {
        val identityDatabase = DatabaseFactory.getIdentityDatabase(activity)
        val records = IdentityRecordList()
        numbers.forEach { numeric ->
            val address = Address.fromExternal(activity, numeric)
            records.add(identityDatabase.getIdentity(address))
        }
        return State(records)
    }

    fun showNext(activity: Activity, numbers: List<String>) {
        // All reads and description building happen on the bounded executor; only showing the
        // dialogs happens on the main thread.
        SignalExecutors.BOUNDED.execute {
            val state = load(activity, numbers)
            val list = state.list
            val unverifiedRecords = list.unverifiedRecords
            val untrustedRecords = list.getUntrustedRecords(true)
            val unverifiedDescription =
                IdentityUtil.getUnverifiedSendDialogDescription(activity, list.getUnverifiedRecipients(activity))
            val untrustedDescription =
                IdentityUtil.getUntrustedSendDialogDescription(activity, list.getUntrustedRecipients(activity, true))

            Util.runOnMain {
                // Loading is asynchronous, so the activity may have closed meanwhile, and no
                // dialog is attached to it then.
                if (activity.isFinishing || activity.isDestroyed) return@runOnMain
                when {
                    unverifiedRecords.isNotEmpty() && unverifiedDescription != null ->
                        UnverifiedSendDialog(activity, unverifiedDescription, unverifiedRecords) {
                            // This recursion reloads from the database each round, so the chain
                            // stops once nothing unverified remains.
                            showNext(activity, numbers)
                        }.show()
                    untrustedRecords.isNotEmpty() && untrustedDescription != null ->
                        UntrustedSendDialog(activity, untrustedDescription, untrustedRecords) {
                            // The untrusted step does not reload; it goes straight to the final
                            // toast.
                            done(activity)
                        }.show()
                    else -> done(activity)
                }
            }
        }
    }

    fun done(activity: Activity) {
        Toast.makeText(activity, R.string.kw2_approved_repeat, Toast.LENGTH_LONG).show()
    }

    class State(val list: IdentityRecordList) {
        /**
         * Uses the same two record lists that showNext uses to pick a dialog, so show proceeds
         * only when showNext has something to offer.
         */
        val isEmpty: Boolean get() = list.unverifiedRecords.isEmpty() && list.getUntrustedRecords(true).isEmpty()
    }
}
